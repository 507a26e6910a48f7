/*
 * Shows one image from a URL passed in the launching intent, full screen and zoomable, and lets a
 * logged-in user save it to the device or set it as wallpaper. Glide loads the image in onCreate,
 * and a URL containing ".gif" is loaded as an animation with full disk caching. The save and
 * wallpaper buttons both go through checkLogin first; if the user is not logged in, a yes/no popup
 * opens and onActivityResult sends a "yes" on to LoginActivity. Saving builds a file name and
 * hands the URL and that name to the DownloadPhotoFromURL AsyncTask, which streams the bytes on a
 * background thread and reports the outcome with a toast on the UI thread. Each save increments a
 * stored counter, and every fourth save also loads and shows an interstitial ad.
 */
package com.branorix.fandom.view.activity;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.view.popup.PopupSelection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoviewActivity extends BaseActivity {
	public final static String TAG = "PhotoviewActivity";
	/**
	 * Intent extra key for the image URL; the caller must supply it because onCreate reads it and
	 * calls contains on it at once.
	 */
	public final static String PHOTOVIEW_IMAGE_URL     = "PhotoviewImage";


	PhotoView photoView;
	Button btnBack;
	Button btnSave;
	Button btnBackground;
	/**
	 * Set once in onCreate and read again by saveImage to pick the file extension and the download
	 * source.
	 */
	String image_url;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photoview);

		initView();
		setBtnClickListener();
		image_url = getIntent().getStringExtra(PhotoviewActivity.PHOTOVIEW_IMAGE_URL);

		// This check is case-sensitive, so a URL with ".GIF" takes the static branch here, even
		// though saveImage still names that file ".gif".
		if(image_url.contains(".gif")) {
			GlideApp.with(this)
					.asGif()
					.load(image_url)
					.transition(DrawableTransitionOptions.withCrossFade())
					.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
					.into(photoView);
		} else {
			GlideApp.with(this)
					.load(image_url)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(photoView);
		}
	}


	/**
	 * Returns true when the "login_state" preference is true. Otherwise it opens the login popup
	 * under request code 1005 and returns false so the caller skips its action; nothing in the
	 * shown code reruns that action after a login.
	 */
	public boolean checkLogin(){
		if(!MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false)){
			moveToPopupActivity(getString(R.string.popup_login), getString(R.string.popup_login_guide),
					getString(R.string.yes), getString(R.string.no), 1005);
			return false;
		} else {
			return true;
		}
	}


	@Override
	public void finish() {
		super.finish();
		// The exit animation fades this screen out, and 0 means the screen underneath gets no
		// enter animation.
		overridePendingTransition(0, R.anim.fade_out);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The whole view tree, from the decor view down, is passed to RecycleUtils only after the
		// base class has finished its teardown.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}



	private void initView(){
		btnBack = (Button)findViewById(R.id.btnBack);
		btnSave = (Button)findViewById(R.id.btnSave);
		btnBackground = (Button)findViewById(R.id.btnBackground);
		photoView = (PhotoView)findViewById(R.id.photoView);
	}


	private void setBtnClickListener(){
		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports RESULT_OK to the caller, the same result the back key gives in
				// onKeyDown.
				setResult(RESULT_OK);
				finish();
			}
		});


		btnSave.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PhotoviewActivity.this.checkLogin()) {
					// The counter persists across launches, starting from 0. Saves number 3, 7, 11
					// and so on give count % 4 == 3 and show an ad. The ad loads while the
					// download started by saveImage is still running.
					int count = MApp.getMAppContext().getDataManager().getPrefInteger("save_count", 0) + 1;
					MApp.getMAppContext().getDataManager().setPrefInteger("save_count", count);

					PhotoviewActivity.this.saveImage();
					if (count % 4 == 3) {
						PhotoviewActivity.this.showInterstitial();
					}
				}
			}
		});


		btnBackground.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(PhotoviewActivity.this.checkLogin()) {
					PhotoviewActivity.this.setBackgroundImage();
				}
			}
		});
	}


	/**
	 * Passes the title, message and two button labels as extras. PopupSelection's answer comes
	 * back through onActivityResult as the "PopupSelectResult" boolean.
	 */
	public void moveToPopupActivity(String title, String contents, String btn_1, String btn_2, int requestCode) {
		Intent intent = new Intent(this, PopupSelection.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("PopupTitle", title);
		intent.putExtra("PopupMessage", contents);
		intent.putExtra("PopupFirstButton", btn_1);
		intent.putExtra("PopupSecondButton", btn_2);

		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}


	public void moveToActivityForResult(Class<?> cls, int requestCode){
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK is dropped. Results for request code 1000, the login
		// screen, reach this method but match no branch.
		if(resultCode != RESULT_OK){
			return;
		}

		if(requestCode == 1005){
			// The default is true, so a RESULT_OK that carries no extra is treated as "yes".
			boolean result = intent.getBooleanExtra("PopupSelectResult", true);
			if(result){
				moveToActivityForResult(LoginActivity.class, 1000);
			}
		}
	}


	public void setBackgroundImage(){
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		// The wallpaper comes from the PhotoView's drawing cache, so it is the image as currently
		// rendered in the view, including any zoom or pan, and not the downloaded file.
		photoView.setDrawingCacheEnabled(true);
		try {
			wallpaperManager.setBitmap(photoView.getDrawingCache());
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the method returns early and no toast appears.
			return;
		}

		Toast.makeText(PhotoviewActivity.this, getString(R.string.profile_set_bg), Toast.LENGTH_SHORT).show();
	}




	public void saveImage(){
		UtilManager.getInstance().makePhotoDir(PhotoviewActivity.this);
		String filename = "";
		// The name is a yyyyMMdd_HHmmss timestamp, an underscore, the key from createSecretKey,
		// and then an extension.
		String filename_time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) ;
		String secret_key = UtilManager.getInstance().createSecretKey();
		filename = filename_time + "_" + secret_key;

		// Both cases of the extension map to a lowercase ".gif", which keeps the later
		// endsWith(".gif") MIME checks consistent. A ".gif" anywhere in the URL counts, including
		// in a query string.
		if(image_url.contains(".gif") || image_url.contains(".GIF")) {
			filename += ".gif";

		} else {
			filename += ".jpg";
		}

		// Array index 0 is the URL and index 1 is the file name, matching sUrl[0] and sUrl[1] in
		// doInBackground.
		new DownloadPhotoFromURL().execute(new String[]{image_url, filename});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key-down and ends the screen the same way the back button does.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					setResult(RESULT_OK);
					finish();
					return true;
				}
			}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Downloads the image off the UI thread. On API 29 and up it goes into MediaStore, and below
	 * that into the app's photo directory. A null result means it completed and "-1" means it was
	 * cancelled or failed.
	 */
	class DownloadPhotoFromURL extends AsyncTask<String, Integer, String> {
		int lengthOfFile = 0;
		int count = 0;
		/**
		 * The streams are fields so that the finally blocks and the cancel paths can reach
		 * whichever ones were opened.
		 */
		InputStream input = null;
		OutputStream output = null;
		File downloadFile;
		String tmpFileName = null;

		public DownloadPhotoFromURL() {

		}

		@Override
		protected String doInBackground(String... sUrl) {
			URL url = null;
			String downloadUrl = sUrl[0];
			String fileName = sUrl[1];

			tmpFileName = fileName;

			// The file sits in the app's photo directory. Below API 29 it is the write target and
			// the path given to the media scanner. On API 29 and up it is only used to delete an
			// older file with the same name.
			if(downloadFile == null) {
				downloadFile = new File(UtilManager.getInstance().getPhotoDir(PhotoviewActivity.this), tmpFileName);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {    //API 29 이상
				UtilManager.ELog("ImageDownload", "[Ver30] ImageDownload:" + tmpFileName);
				Uri imageUri = null;
				ParcelFileDescriptor imageFileDescriptor = null;

				try {
					url = new URL(downloadUrl);
					URLConnection connection = null;
					connection = url.openConnection();
					connection.connect();


					lengthOfFile = connection.getContentLength();

					if(downloadFile.exists() == true)
						downloadFile.delete();

					// openStream opens a new connection for the body, separate from the connection
					// above that was used only to read the content length.
					input = new BufferedInputStream(url.openStream());


					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DISPLAY_NAME, tmpFileName);
					values.put(MediaStore.Images.Media.MIME_TYPE, tmpFileName.endsWith(".gif") ? "image/gif" : "image/jpeg");
					// While IS_PENDING is 1, other apps cannot see the new MediaStore entry.
					values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

					ContentResolver contentResolver = getContentResolver();
					// The entry is inserted into the primary external volume's image collection,
					// and its Uri is then opened for writing through a file descriptor.
					imageUri = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
					imageFileDescriptor = contentResolver.openFileDescriptor(imageUri, "w", null);


					if (imageFileDescriptor != null) {
						long total = 0;
						output = new FileOutputStream(imageFileDescriptor.getFileDescriptor());

						// Each read fills up to 1024 bytes and returns -1 at end of stream, and
						// only the count actually read is written.
						byte data[] = new byte[1024];
						while ((count = input.read(data)) != -1) {
							if (isCancelled()) {
								input.close();
								// Returning "-1" makes onPostExecute show the failure toast, as
								// after a caught exception. A null return shows success.
								return String.valueOf(-1);
							}
							total += count;
							output.write(data, 0, count);
						}
						UtilManager.ELog("ImageDownload", "[Ver30] pdf!=null : Size : " + total);

						//file output
						output.flush();
						//file close
						if (input != null) {
							input.close();
						}
						if (output != null) {
							output.close();
						}
						imageFileDescriptor.close();
						contentResolver.update(imageUri, values, null, null);
					}

					// The values are cleared first so that this update sets only IS_PENDING to 0,
					// which publishes the finished image.
					values.clear();
					values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
					contentResolver.update(imageUri, values, null, null);

				} catch (Exception e) {
					e.printStackTrace();
					// The entry still pending holds no complete image, so it is removed.
					if (imageUri != null) {
						getContentResolver().delete(imageUri, null, null);
					}
					return String.valueOf(-1);
				} finally {
					// Closes what a cancel or an exception left open; closing again is harmless.
					try {
						if (input != null) input.close();
						if (output != null) output.close();
						if (imageFileDescriptor != null) imageFileDescriptor.close();
					} catch (IOException ignored) {
					}
				}
			} else {//API 29 미만

				UtilManager.ELog("ImageDownload", "[Ver < 30] ImageDownload:"+ tmpFileName);

				try {
					url = new URL(downloadUrl);
					URLConnection connection = null;
					connection = url.openConnection();

					connection.connect();


					lengthOfFile = connection.getContentLength();

					if(downloadFile.exists() == true)
						downloadFile.delete();


					input = new BufferedInputStream(url.openStream());
					// FileOutputStream creates the file, or truncates one that already exists.
					output = new FileOutputStream(downloadFile);

					byte data[] = new byte[1024];

					while ((count = input.read(data)) != -1) {
						if (isCancelled()) {
							input.close();
							return String.valueOf(-1);
						}
						output.write(data, 0, count);
					}



					//file output
					output.flush();

				} catch (Exception e) {
					e.printStackTrace();
					return String.valueOf(-1);
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException ignored) {
						}
					}

					if(output != null)
					{
						try {
							output.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
			// This point is reached only when neither branch was cancelled or threw an exception,
			// and null is what onPostExecute treats as success.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so it can show toasts directly.
			if(result == null) {
				//정상적으로 다운로드 완료
				try{ //android 10(api 29) 미만의 기기에선 정상적으로 저장 후 Media에서 scan한 파일을 뷰어에 반영함
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){ // api 29 버전 미만의 경우만 스캔
						// A scan is needed only below API 29, so the gallery finds a file written
						// straight to disk. The MIME type follows the file extension.
						MediaScannerConnection.scanFile(PhotoviewActivity.this, new String[]{downloadFile.toString()}, new String[]{tmpFileName.endsWith(".gif") ? "image/gif" : "image/jpeg"}, null);
					}
				} catch (Exception e){
					e.printStackTrace();

				}
				Toast.makeText(getApplicationContext(), getString(R.string.write_image_save_complete), Toast.LENGTH_SHORT).show();
			} else {
				//다운로드 도중에 cancel되거나 실패한 경우
				Toast.makeText(getApplicationContext(), R.string.write_image_save_failed, Toast.LENGTH_SHORT).show();
			}
		}

	}


	/**
	 * Each call to showInterstitial replaces this field with a new ad object.
	 */
	private InterstitialAd mInterstitialAd;
	public void showInterstitial(){
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
				.addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
				.addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
				.addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
				.build();
		mInterstitialAd.loadAd(adRequest);
		// The ad is shown as soon as it loads. A failed load does nothing, so the user sees
		// neither an ad nor a message.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				mInterstitialAd.show();
			}

			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
			}

			public void onAdClosed() {
				// Code to be executed when the interstitial ad is closed.
			}
		});
	}



}

/*
 * Shows a full-screen lock screen with the current time and date, a rounded image loaded from the
 * server, a "new" badge and an optional adaptive banner. onCreate builds the views, wires the two
 * buttons, may set up the banner, and then calls getLockscreen. That call builds a signed request
 * and enqueues it. Its callback either fills the screen through lockscreenNext or closes the
 * activity through lockscreenErr. The response sets selected_post_id and get_total_num, which the
 * "more" button later saves and passes to MainActivity.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.Lockscreen;
import com.branorix.fandom.model.Response.RLockscreen;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupNotice;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockscreenActivity extends BaseActivity{

	RelativeLayout layoutMore, layoutRelease, layoutLockscreen;
	RelativeLayout layoutAdBottomView;
	TextView textTime, textDate, textMore, textLockRelease;
	ImageView imgFrame, imgNew;

	/**
	 * Kept so onDestroy, lockscreenErr and the image-load failure path can cancel the request
	 * while it is still in flight.
	 */
	Call<RLockscreen> lockscreenCall;

	/**
	 * Post id from the last successful response. It stays 0 until a response arrives and is sent
	 * to MainActivity as "LockscreenPostID".
	 */
	int selected_post_id;
	AdView mAdView;
	/**
	 * Total post count from the response, written to "post_total_num" when the user taps more, so
	 * later lock screens compare against it.
	 */
	int get_total_num = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The show-when-locked and dismiss-keyguard window flags are added before setContentView,
		// and only when the "lockscreen_front" preference is true.
		if((MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front",false))) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}

		setContentView(R.layout.activity_lockscreen);

		initView();
		setBtnClickListener();

		// The banner area is touched only when the stored flag equals 1. With
		// Definition.SCREEN_SHOT set, it is hidden instead of loading an ad.
		if (MApp.getMAppContext().getDataManager().getPrefInteger("banner_view_flag", 0) == 1) {
			if (!Definition.SCREEN_SHOT){
				showAdMob();
			}else {
				layoutAdBottomView = (RelativeLayout) findViewById(R.id.layoutAdBottomView);
				layoutAdBottomView.setVisibility(View.GONE);
			}
		}

		// Runs after initView, because the response callback writes into the views found there.
		getLockscreen();
	}
	public void showAdMob(){
		layoutAdBottomView = (RelativeLayout) findViewById(R.id.layoutAdBottomView);
		mAdView = new AdView(this);
		mAdView.setAdUnitId(getString(R.string.admob_banner));
		layoutAdBottomView.addView(mAdView);

		loadBanner();
	}
	/**
	 * Sizes the banner, then shows its container on load and hides it on failure, so an empty slot
	 * never stays visible.
	 */
	private void loadBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
				.addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
				.addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
				.addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
				.build();

		AdSize adSize = getAdSize();
		mAdView.setAdSize(adSize);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				layoutAdBottomView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				layoutAdBottomView.setVisibility(View.GONE);
			}
		});

		mAdView.loadAd(adRequest);
	}

	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to dp for the adaptive size, truncating the result: 1080 px at density
		// 2.75 gives 392 dp.
		int adWidth = (int) (widthPixels / density);
		return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
	}
	@Override
	protected void onResume() {
		super.onResume();

		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());//24시 형태
		// The date pattern follows the app's configured language: English puts the abbreviated
		// month before the day, Korean uses its own month-day-weekday pattern, and all others put
		// the day first.
		Locale currentLocale = getApplicationContext().getResources().getConfiguration().locale;
		String format;
		if(currentLocale.getLanguage().contentEquals("en")){
			format = "EEEE, MMM d";
		}else if(currentLocale.getLanguage().contentEquals("ko")){

			format = "M월 d일 EE요일";
		}else{
			format = "EEEE, d MMM";
		}
		SimpleDateFormat dateDateFormat = new SimpleDateFormat(format, Locale.getDefault());


		// Formatted on every resume, so the shown clock is fresh each time the screen returns to
		// the foreground.
		Date nowDate = new Date();
		String time = dateTimeFormat.format(nowDate);
		String date = dateDateFormat.format(nowDate);

		textDate.setText(date);
		textTime.setText(time);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling first keeps a late callback from touching views that are being torn down.
		if (lockscreenCall != null) lockscreenCall.cancel();
		if (mAdView != null) mAdView.destroy();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void finish() {
		super.finish();
		// Every close path here goes through finish, so each exit fades out.
		overridePendingTransition(0, R.anim.fade_out);
	}
	private void initView(){
		imgFrame = (ImageView) findViewById(R.id.imgFrame);

		imgNew = (ImageView) findViewById(R.id.imgNew);

		textTime = (TextView) findViewById(R.id.textTime);
		textDate = (TextView) findViewById(R.id.textDate);
		textMore = (TextView)findViewById(R.id.textMore);
		textLockRelease = (TextView)findViewById(R.id.textLockRelease);

		layoutMore = (RelativeLayout) findViewById(R.id.layoutMore);
		layoutRelease = (RelativeLayout) findViewById(R.id.layoutRelease);
		layoutLockscreen = (RelativeLayout)findViewById(R.id.layoutLockscreen);

		MApp.getMAppContext().setNormalFontToView(textTime, textDate, textMore, textLockRelease);

	}
	private void setBtnClickListener(){
		layoutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves the current total before leaving, so the "new" badge is measured from this
				// count next time.
				com.branorix.fandom.MApp.getMAppContext().getDataManager().setPrefInteger("post_total_num",get_total_num);
				moveToActivity();
			}
		});

		layoutRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the lock screen through finish, so it gets the fade-out.
		if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void moveToNoticeActivity(String title, String msg, String closeBtnText, int requestCode){
		Intent intent = new Intent(LockscreenActivity.this, PopupNotice.class);
		// The popup's title, message and close-button label travel as extras, and its result
		// returns with the given requestCode.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("PopupTitle", title);
		intent.putExtra("PopupMessage", msg);
		intent.putExtra("PopupCloseButton", closeBtnText);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToActivity(){
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		// Starts MainActivity in a fresh task that replaces any existing one, then closes this
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("LockscreenPostID", selected_post_id);
		startActivity(intent);
		finish();
	}
	public void getLockscreen() {
		Lockscreen data = new Lockscreen();

		long user_id =  MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0L);
		String random_key = UtilManager.getInstance().createSecretKey();
		// The session key is the MD5 of the stored access key joined with a new random key. Both
		// the random key and the hash are sent.
		String session_key_source = MApp.getMAppContext().getDataManager().getPrefString("access_key", "oKkEZE") + random_key;

		String idol_name = getString(R.string.idol_name);

		data.user_id = user_id;
		data.random_key = random_key;
		data.session_key = UtilManager.getInstance().makeMD5(session_key_source);
		data.idol_name = idol_name;

		int get_flag = MApp.getMAppContext().getDataManager().getPrefInteger("lock_flag",0);
		// lock_flag wraps to 0 once it reaches member_tag_num + 2. With member_tag_num 5, values 0
		// to 6 pass and 7 becomes 0.
		if(get_flag>=Integer.parseInt(getString(R.string.member_tag_num))+2) {
			get_flag = 0;
		}
		data.get_flag = get_flag;
		// Flags of 3 and above look up a string resource named by offset: flag 3 reads post_tag1
		// and flag 4 reads post_tag2.
		if(get_flag>=3){
			Resources res = getResources();
			String resName = "post_tag"+(get_flag-2);
			data.post_tag = getString(res.getIdentifier(resName,"string", getPackageName()));
		}
		getLockscreen(data);
	}
	public void getLockscreen(Lockscreen data) {
		lockscreenCall = RetrofitManager.getInstance().getLockscreen(data);
		lockscreenCall.enqueue(new Callback<RLockscreen>() {
			@Override
			public void onResponse(Call<RLockscreen> call, Response<RLockscreen> response) {
				// HTTP errors and network failures both report type 0, while a non-zero result
				// code reports type 1 with the server message. Every error path closes the screen.
				if (response.isSuccessful()) {
					RLockscreen result = response.body();
					if (result.getResult().code == 0) {
						lockscreenNext(result);
					} else {
						lockscreenErr(1,result.getResult().msg);
					}
				} else {
					lockscreenErr(0, null);
				}
			}

			@Override
			public void onFailure(Call<RLockscreen> call, Throwable t) {
				lockscreenErr(0, null);
			}
		});
	}

	public void lockscreenNext(RLockscreen data) {
		// The post id is stored before the image check, even if the screen then closes.
		selected_post_id = data.getParam().getPost_id();

		if (data.getParam().getImage_url() == null){
			finish();
			return ;
		}else {

			// Ad settings are saved only when ad_view_num is positive, otherwise earlier values
			// stay. The banner flag is read again only in a later onCreate.
			if (data.getParam().getAd_view_num() > 0){
				com.branorix.fandom.MApp.getMAppContext().getDataManager().setPrefInteger("banner_view_flag", data.getParam().getBanner_view_flag());
				com.branorix.fandom.MApp.getMAppContext().getDataManager().setPrefInteger("ad_view_flag", data.getParam().getAd_view_flag());
				com.branorix.fandom.MApp.getMAppContext().getDataManager().setPrefInteger("ad_view_num", data.getParam().getAd_view_num());
			}
			// Replaces every occurrence of "thumb_img" with "media_img" before loading.
			String url = data.getParam().getImage_url().replace("thumb_img", "media_img");

			try {
				// Fits and center-crops the image into imgFrame with 25 px rounded corners. An
				// IllegalArgumentException from the load closes the screen.
				Picasso.with(this)
						.load(url)
						.transform(new RoundedCornersTransformation(25, 0))
						.fit()
						.centerCrop()
						.into(imgFrame);
			}catch(IllegalArgumentException ex){
				if (lockscreenCall != null) lockscreenCall.cancel();
				finish();
				return ;

			}

			get_total_num = data.getParam().getTotal_num();
			// The badge appears only when the total exceeds the saved count by more than 10. Saved
			// 40 with total 51 shows it, and total 50 hides it. With nothing saved, the default -1
			// shows it above 9.
			if ((com.branorix.fandom.MApp.getMAppContext().getDataManager().getPrefInteger("post_total_num", -1)+10) <data.getParam().getTotal_num()){
				imgNew.setVisibility(View.VISIBLE);
			}else {
				imgNew.setVisibility(View.GONE);
			}
			// The content is revealed only after the image load has been started without error.
			layoutLockscreen.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Whatever the type or message, this cancels any pending call and closes the screen.
	 */
	public void lockscreenErr(int type, String msg) {
		if (lockscreenCall != null) lockscreenCall.cancel();
		finish();
	}
}

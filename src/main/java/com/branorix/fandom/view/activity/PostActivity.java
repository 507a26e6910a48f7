/*
 * Shows one post taken from the shared DataManager.postData: its title, comment and like counts,
 * author avatar, and a list of media items fetched from the server. onCreate binds views and
 * listeners, fills the header, sets up a bottom banner ad unless screenshot mode is on, and then
 * requests the media list; a successful response refills the adapter and starts a title-line
 * animation chained into a media-list fade-in. Like, report and media requests each carry a random
 * key plus an MD5 of the stored access key joined with that key, and their callbacks update counts
 * or show toasts. Outcomes go back to the caller through DataManager.postData and a POST_RESULT
 * extra, and child screens are opened with request codes that onActivityResult dispatches on.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.PostAdapter;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MediaData;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.GetMedia;
import com.branorix.fandom.model.Request.Report;
import com.branorix.fandom.model.Request.SetStar;
import com.branorix.fandom.model.Response.RGetMedia;
import com.branorix.fandom.model.Response.RReport;
import com.branorix.fandom.model.Response.RSetStar;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupSelection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostActivity extends BaseActivity
{
	public static final String TAG = "PostActivity";
	/**
	 * Extra key under which the caller receives one of the three codes below, telling it whether
	 * the post should be modified, deleted or refreshed.
	 */
	public static final String POST_RESULT = "PostResult";
	public static final int POST_MODIFY = 0;
	public static final int POST_DELETE = 1;
	public static final int POST_REFRESH = 2;

	Button btnMenu;
	ImageView imgProfile;
	RelativeLayout layoutPost;
	RelativeLayout layoutComment;
	RelativeLayout layoutLike;
	RelativeLayout layoutAdBottomView;
	TextView textTitle;
	TextView textLike;
	TextView textComment;
	TextView textProfile;
	RelativeLayout layoutMenuBar;
	View lineTitle;

	RecyclerView mediaList;
	PostAdapter postAdapter;
	PostData postData;
	LinearLayoutManager linearLayoutManager;
	Call<RGetMedia> getMediaCall;
	Call<RSetStar> setStarCall;
	Call<RReport> reportCall;

	/**
	 * Set when a like succeeds or the comment screen returns OK; postExit then reports
	 * POST_REFRESH instead of RESULT_CANCELED.
	 */
	boolean refresh = false;
	/**
	 * Set by the interstitial's failure callback so that adShow exits at once instead of waiting
	 * for an ad that will not come.
	 */
	boolean load_failed = false;
	/**
	 * Set when adShow is called before the interstitial is ready; onAdLoaded then shows the ad as
	 * soon as it arrives.
	 */
	boolean wait_loading = false;
	private InterstitialAd mInterstitialAd;
	
	AdView mAdView;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		// The post comes from a static field, so the launching screen must set
		// DataManager.postData before starting this activity; the same object is later changed
		// (star count) and written back.
		postData = DataManager.postData;
		
		initView();
		setBtnClickListener();

		textTitle.setText(postData.title);		
		
		// Korean locales get a counter suffix, e.g. 5 comments become "5개" and 3 likes "3명"; other
		// languages show the bare number.
		String locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		if (locale.contentEquals("ko")) {
			String count = postData.comment + "개";
			textComment.setText(count);
			
			count = postData.star + "명";
			textLike.setText(count);			
		}else{

	        String count = String.valueOf(postData.comment);
	        textComment.setText(count);
	        
	        count = String.valueOf(postData.star);
	        textLike.setText(count);
		}
        textProfile.setText(postData.nickname);
		
        GlideApp.with(this)
		.load(postData.profile_url)
		.apply(RequestOptions.bitmapTransform(new CircleCrop()))
        .into(imgProfile);

        // In screenshot mode no AdView is created and the container is hidden, so mAdView stays
        // null and onDestroy must check for it.
        if (!Definition.SCREEN_SHOT)
        {
        	showAdMob();		
        }
        else
        {
    		layoutAdBottomView = findViewById(R.id.layoutAdBottomView);
    		layoutAdBottomView.setVisibility(View.GONE);
        }
        
		// Requested last, after initView has attached the adapter that the response handler fills.
		getMediaData();
	}

	public void showAdMob()
	{
        // The banner view is built in code and added to the container; its unit id and size must
        // be set before loadAd is called.
        layoutAdBottomView = findViewById(R.id.layoutAdBottomView);
        
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.admob_banner_app));
        layoutAdBottomView.addView(mAdView);
        
        loadBanner();		
	}
	
    private void loadBanner()
    {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g., "Use
        // AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this
        // device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
        		.addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
        		.addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
        		.addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
                .build();

        // The adaptive size must be set before loadAd; loading with no size set is not allowed by
        // the ads library.
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        // The container is shown only once a banner has actually loaded and is hidden again if
        // loading fails, so no empty strip stays on screen.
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
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Width in dp, truncated to int, e.g. 1080 px at density 2.625 gives 411.43, which becomes
        // 411.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

	/**
	 * Reads the "login_state" preference, defaulting to logged out; when logged out it opens a
	 * yes/no popup under request code 1005 and returns false so the caller skips its action, and
	 * onActivityResult opens the login screen if the user agrees.
	 */
	public boolean checkLogin()
	{
		boolean sts = MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false);
		if ( sts == false )
		{
			String title = getString(R.string.popup_login);
			String message = getString(R.string.popup_login_guide);
			String first = getString(R.string.yes);
			String second = getString(R.string.no);
			moveToPopupActivity(title, message, first, second, 1005);
			return false;
		}
		return true;
	}

	/**
	 * Clears any pending show request before starting a fresh interstitial load.
	 */
	public void adLoad()
	{		
		wait_loading = false;
		admobLoad();
	}	

	/**
	 * Three outcomes: show the ad now, exit directly when loading already failed, or set
	 * wait_loading so the load callback shows the ad later; in every case where the ad is shown,
	 * closing it leads to postExit.
	 */
	public void adShow()
	{
		if (mInterstitialAd == null) {
			if (load_failed == true)
				postExit();
			else
				wait_loading = true;
			return;
		}
		
        if (mInterstitialAd.isLoaded()) {
        	mInterstitialAd.show();
        } else {
        	if (load_failed == true)  			
        		postExit();
        	else
        		wait_loading = true;
        }
	}

    public void admobLoad()
    {
    	// A new interstitial is created on each call, so load_failed and wait_loading describe
    	// only the latest one.
    	mInterstitialAd = new InterstitialAd(this);
    	mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
    	AdRequest adRequest = new AdRequest.Builder()
        		.addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
        		.addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
        		.addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
        		.addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
        		.build();    	
    	mInterstitialAd.loadAd(adRequest);
    	mInterstitialAd.setAdListener(new AdListener() {
   		 @Override
   		 public void onAdLoaded() {
   			 super.onAdLoaded();
   			 if (wait_loading) mInterstitialAd.show();
   		 }

   		 @Override
   	    public void onAdFailedToLoad(int i) {
   			 load_failed = true;
   	    }
   		 
   		 // Closing the interstitial is what leaves the screen, so the result is set only after the
   		 // ad is gone.
   		 @Override public void onAdClosed() {
   			 postExit();
   		 }
       });
    }

	@Override
	public void finish() {
		// Applies the fade-out transition to every exit path, including postExit and the menu
		// results.
		super.finish();
		
		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cancels pending media and like calls so their callbacks do not run against a destroyed
		// screen.
		setNetworkDestroy();
		if (mAdView != null)
		{
			mAdView.destroy();
		}
		// Releases resources held by the view tree via RecycleUtils before asking for a
		// collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	private void initView()
	{
		btnMenu = (Button)findViewById(R.id.btnMenu);
		textTitle = (TextView)findViewById(R.id.textTitle);
		lineTitle = findViewById(R.id.lineTitle);
		textComment = (TextView)findViewById(R.id.textComment);
		textLike = (TextView)findViewById(R.id.textLike);
		textProfile = (TextView)findViewById(R.id.textProfile);
		layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
		layoutPost = (RelativeLayout)findViewById(R.id.layoutPost);
		layoutComment = (RelativeLayout)findViewById(R.id.layoutComment);
		layoutLike = (RelativeLayout)findViewById(R.id.layoutLike);
		imgProfile = (ImageView)findViewById(R.id.imgProfile);
		
		MApp.getMAppContext().setBoldFontToView(textTitle);
		MApp.getMAppContext().setNormalFontToView(textComment, textLike, textProfile);
		
		mediaList = (RecyclerView)findViewById(R.id.mediaList);
		linearLayoutManager = new LinearLayoutManager(this);
		mediaList.setLayoutManager(linearLayoutManager);
		// Item clicks open a type 2 item's contents in WebviewActivity and a type 1 item's
		// contents in PhotoviewActivity; other types do nothing.
		postAdapter = new PostAdapter(this, new MainListClickListener(){
			@Override public void onItemClick(int position, View v)
			{
				MediaData mediaData = postAdapter.getMediaItem(position);
				// getMediaItem can return null for a position, and such clicks are ignored.
				if (mediaData == null) {
					return;
				}
				
				if ( mediaData.type == 2 ){
					
					moveToWebviewActivity(mediaData.contents);
					
				}else if ( mediaData.type == 1 )	{
					
					moveToPhotoviewActivity(mediaData.contents);
					
				}
			}			
		});
		mediaList.setAdapter(postAdapter);

	}

	private void setBtnClickListener()
	{
		// Liking requires login, while opening comments and profiles does not.
		layoutLike.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				if ( checkLogin() )
					clickLike();
			}
		});
		layoutComment.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				moveToComment();
			}
		});
		imgProfile.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				// The author id is narrowed from long to int before being passed on as the
				// ProfileID extra.
				moveToProfile((int)postData.user_id);
			}
		});
		textProfile.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				moveToProfile((int)postData.user_id);
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v)
			{
				if ( checkLogin() )
				{
					// Compares the stored user id (default -1) with the author: the author's own
					// post opens the menu in its POST_MODIFY form, anyone else's in its
					// POST_DELETE form.
					int user_id = (int)MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
					
					if ( postData.user_id == user_id )
						moveToPopupMenuActivity(POST_MODIFY);
					else
						moveToPopupMenuActivity(POST_DELETE);
				}
			}
		});
	}

	/**
	 * Reached from the back key and from closing an interstitial. With refresh set, the changed
	 * post is written back and the caller gets RESULT_OK with POST_REFRESH; otherwise it gets
	 * RESULT_CANCELED and keeps its own data.
	 */
	public void postExit()
	{
		if ( refresh )
		{
			DataManager.postData = postData;
		
			Intent resultIntent = new Intent();
			resultIntent.putExtra(POST_RESULT, POST_REFRESH);
			setResult(RESULT_OK, resultIntent);
			PostActivity.this.finish();		
		}
		else
		{
			setResult(RESULT_CANCELED);
			PostActivity.this.finish();
		}
	}

	/**
	 * The title line grows first, and only when that animation ends does the media list begin to
	 * fade in.
	 */
	public void startAniTitleView()
	{
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.x_size_up);
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override public void onAnimationStart(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }

			@Override public void onAnimationEnd(Animation animation)
			{
				startAniMediaView();
			}
		});
		lineTitle.startAnimation(anim);
	}

	public void startAniMediaView()
	{
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
		anim.setAnimationListener(new Animation.AnimationListener(){
			@Override public void onAnimationEnd(Animation animation) { }
			@Override public void onAnimationRepeat(Animation animation) { }

			@Override public void onAnimationStart(Animation animation)
			{
				// The list is made visible at the start of the fade so the fade-in itself can be
				// seen.
				mediaList.setVisibility(View.VISIBLE);
			}
		});
		mediaList.startAnimation(anim);
	}

	public void moveToProfile(int user_id)
	{
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("ProfileID", user_id);
		// On an OK return, request code 1023 makes onActivityResult write this post back into
		// DataManager.postData.
		startActivityForResult(intent, 1023);
		overridePendingTransition(R.anim.side_enter_right, 0);
	}

	/**
	 * Used for the login screen with request code 1000, which onActivityResult has no case for, so
	 * its result changes nothing here.
	 */
	public void moveToActivityForResult(Class cls, int requestCode)
	{
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	/**
	 * Shows a two-button popup; its answer comes back as the boolean extra "PopupSelectResult"
	 * under the given request code.
	 */
	public void moveToPopupActivity(String title, String message, String first, String second, int requestCode)
	{
		Intent intent = new Intent(this, PopupSelection.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("PopupTitle", title);
		intent.putExtra("PopupMessage", message);
		intent.putExtra("PopupFirstButton", first);
		intent.putExtra("PopupSecondButton", second);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToPhotoviewActivity(String imageUrl)
	{
		Intent intent = new Intent(this, PhotoviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("PhotoviewImage", imageUrl);
		startActivityForResult(intent, 1014);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void moveToWebviewActivity(String url)
    {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Webview_URL", url);
        // Started without a result, since nothing needs to be read back from the web view.
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
    }

	public void moveToPopupMenuActivity(int select)
	{
		Intent intent = new Intent(this, PopupMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tells the menu which variant to show; the chosen action returns as "PopupPostMenuResult"
        // under request code 1061.
        intent.putExtra("PopupPostMenuSelect", select);
		startActivityForResult(intent, 1061);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToComment()
	{
		// No extras are passed; on an OK return the updated post is read back from
		// DataManager.postData under request code 1013.
		Intent intent = new Intent(this, CommentActivity.class);
		startActivityForResult(intent, 1013);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled, so a cancelled comment screen or popup leaves the
		// counts and data as they were.
		if ( resultCode != RESULT_OK )
			return;

		switch ( requestCode )
		{
		case 1061:
			// A missing extra reads as 0 and is matched against the PopupMenu constants.
			int select = data.getIntExtra("PopupPostMenuResult", 0);
		    switch (select)
		    {
		    case PopupMenu.POPUP_MENU_MODIFY:			
				// Both modify and delete hand the post to the caller through DataManager and close
				// at once, leaving the caller to act on POST_RESULT.
				DataManager.postData = postData;

				Intent resultIntentModify = new Intent();
				resultIntentModify.putExtra(POST_RESULT, POST_MODIFY);
				setResult(RESULT_OK, resultIntentModify);
				PostActivity.this.finish();		
		        break;
		    case PopupMenu.POPUP_MENU_DELETE:
				DataManager.postData = postData;

				Intent resultIntentDelete = new Intent();
				resultIntentDelete.putExtra(POST_RESULT, POST_DELETE);
				setResult(RESULT_OK, resultIntentDelete);
				PostActivity.this.finish();		
		        break;
		    case PopupMenu.POPUP_MENU_REPORT:
		        // A comment id of -1 with report type 0 reports the post itself rather than a
		        // comment.
		        report(-1, 0);      //  post report
		        break;
		    }		
			break;

		case 1005:
			// A missing extra defaults to true and is treated as a yes, which opens the login
			// screen.
			boolean sts = data.getBooleanExtra("PopupSelectResult", true);
			if ( sts )
				moveToActivityForResult(LoginActivity.class, 1000);
			break;

		case 1013:
			// The comment screen may have changed the comment count, so the post object is
			// reloaded, refresh is set, and only the comment label is redrawn.
			postData = DataManager.postData;
			
			refresh = true;

			String locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
			if (locale.contentEquals("ko")) {
				String count = postData.comment + "개";
		        textComment.setText(count);
			} else {
		        String count = String.valueOf(postData.comment);
		        textComment.setText(count);
			}		
			break;

		case 1023:
			DataManager.postData = postData;
			break;
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the key-down event of the back key is consumed, and it goes through postExit so
		// that a result is always set before closing.
		if ( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
		{
			postExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Either call may still be null if it was never started, hence the checks.
	 */
	public void setNetworkDestroy()
	{
		if ( getMediaCall != null )
			getMediaCall.cancel();
		
		if ( setStarCall != null )
			setStarCall.cancel();
	}

	private void getMediaData()
	{
		// Builds a one-time signature: a fresh random key and an MD5 of the stored access key
		// followed by that random key, sent as random_key and session_key.
		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
		String session_key = UtilManager.getInstance().createSecretKey();
		String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "DEFAULT_ACCESS_KEY_PLACEHOLDER");
		String str = access_key + session_key;
		String encrypt_key = UtilManager.getInstance().makeMD5(str);
		
		GetMedia data = new GetMedia();
		data.user_id = user_id;
		data.random_key = session_key;
		data.session_key = encrypt_key;
		data.post_id = postData.post_id;
		data.app_version = UtilManager.getInstance().getAppVersionString(this);

		getMedia(data);
	}
	
	/**
	 * An HTTP success with result code 0 goes to getMediaNext; a nonzero code passes the server
	 * message to getMediaErr with 1; an HTTP or network failure calls it with 0 and no message.
	 */
	public void getMedia(GetMedia data)
	{
		getMediaCall = RetrofitManager.getInstance().getMedia(data);
		getMediaCall.enqueue(new Callback<RGetMedia>(){

            @Override public void onResponse(Call<RGetMedia> call, Response<RGetMedia> response)
            {
                if ( response.isSuccessful() )
                {
                	RGetMedia mData = response.body();
                	
                    if ( mData.getResult().code == 0 )
                    {
                    	getMediaNext(mData);
                    }
                    else
                    {
                    	getMediaErr(1, mData.getResult().msg);
                    }	
                }
                else
                {
                	getMediaErr(0, null);
                }
            }

            @Override public void onFailure(Call<RGetMedia> call, Throwable t)
            {
            	getMediaErr(0, null);
            }
        });
	}
	
	public void getMediaNext(RGetMedia data)
	{
		// The adapter is cleared first so a repeated load replaces the list instead of adding to
		// it.
		postAdapter.clear();
		postAdapter.addMediaList(data.getParam().getMedia_list());
		
		//  trailing item marked with media_id -1
		MediaData mediaData = new MediaData();
		mediaData.media_id = -1;
		postAdapter.addMediaData(mediaData);
		// Notified once after both the list and the trailing item are added, so the view is
		// redrawn a single time.
		postAdapter.notifyDataSetChanged();
				
		// The entry animation starts only after data arrives, so an empty or failed load never
		// reveals the list.
		startAniTitleView();			
	}
	
	public void getMediaErr(int result, String msg)
	{}
	
	/**
	 * Signs the request the same way as getMediaData and asks to star the post, with star_type 0
	 * and value_id set to the post id.
	 */
	private void clickLike()
	{
		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
		String session_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
		String str = access_key + session_key;
		String encrypt_key = UtilManager.getInstance().makeMD5(str);
		
		SetStar data = new SetStar();
		data.user_id = user_id;
		data.random_key = session_key;
		data.session_key = encrypt_key;
		data.star_type = 0;
		data.value_id = postData.post_id;

		setPostStar(data);
	}
	
	public void setPostStar(SetStar data)
	{
		setStarCall = RetrofitManager.getInstance().setPostStar(data);
		setStarCall.enqueue(new Callback<RSetStar>(){

            @Override public void onResponse(Call<RSetStar> call, Response<RSetStar> response)
            {
                if ( response.isSuccessful() )
                {
                	RSetStar mData = response.body();
                	
                    if ( mData.getResult().code == 0 )
                    {
                    	setStarNext(mData);
                    }
                    else
                    {
                    	setStarErr(1, mData.getResult().msg);
                    }	
                }
                else
                {
                	setStarErr(0, null);
                }
            }

            @Override public void onFailure(Call<RSetStar> call, Throwable t)
            {
            	// A call cancelled in onDestroy ends here, and no error is shown for it.
            	if ( call.isCanceled() )
            		return;
            	setStarErr(0, null);
            }
        });
	}
	
	/**
	 * Flag 1 means the like was recorded: the local count goes up, e.g. 7 becomes 8 and shows "8명"
	 * in Korean, the post is written back and refresh is set. Flags 2 and 3 only show a toast, and
	 * any other value changes nothing.
	 */
	public void setStarNext(RSetStar data)
	{
		if ( data.getParam().getComplete_flag() == 1 )
		{
			postData.star++;
			DataManager.postData = postData;
			refresh = true;

			String locale = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
			if (locale.contentEquals("ko")) {
				String count = postData.star + "명";
				textLike.setText(count);
			} else {
		        String count = String.valueOf(postData.star);
		        textLike.setText(count);
			}		

			String message = getString(R.string.write_star_send);
			Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
			toast.show();
		}
		else if ( data.getParam().getComplete_flag() == 2 )
		{
			//  Toast : already
			Toast toast = Toast.makeText(getApplicationContext(), R.string.post_star_alreay, Toast.LENGTH_SHORT);
			toast.show();
		}
		else if ( data.getParam().getComplete_flag() == 3 )
		{
			//  Toast : mine
			Toast toast = Toast.makeText(getApplicationContext(), R.string.post_star_self, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Passes the failure kind (0 for HTTP or network errors, 1 for a server result code with its
	 * message) to the inherited showRequestErr.
	 */
	public void setStarErr(int result, String msg)
	{
		showRequestErr(result, msg);
	}
	
	/**
	 * Signs the request the same way as the other calls and fills in the post id and the given
	 * comment id and report type.
	 */
	private void report(int comment_id, int report_type)
	{
		long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
		String session_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
		String str = access_key + session_key;
		String encrypt_key = UtilManager.getInstance().makeMD5(str);
		
		final Report data = new Report();
		data.user_id = user_id;
		data.random_key = session_key;
		data.session_key = encrypt_key;
		data.post_id = postData.post_id;
		data.comment_id = comment_id;
		data.report_type = report_type;

		report(data);
	}
	
	public void report(Report data)
	{
		reportCall = RetrofitManager.getInstance().report(data);
		// Follows the same success, server-error and transport-error split as the other requests.
		reportCall.enqueue(new Callback<RReport>(){

            @Override public void onResponse(Call<RReport> call, Response<RReport> response)
            {
                if ( response.isSuccessful() )
                {
                	RReport mData = response.body();
                	
                    if ( mData.getResult().code == 0 )
                    {
                    	reportNext(mData);
                    }
                    else
                    {
                    	reportErr(1, mData.getResult().msg);
                    }	
                }
                else
                {
                	reportErr(0, null);
                }
            }

            @Override public void onFailure(Call<RReport> call, Throwable t)
            {
            	reportErr(0, null);
            }
        });
	}
	
	public void reportNext(RReport data)
	{
		// Flag 1 confirms a new report; any other flag is shown as already reported.
		if ( data.getParam().getComplete_flag() == 1 )
		{
			//  Toast : done
			Toast toast = Toast.makeText(getApplicationContext(), R.string.post_report_complete, Toast.LENGTH_SHORT);
			toast.show();
		}
		else
		{
			//  Toast : already
			Toast toast = Toast.makeText(getApplicationContext(), R.string.post_report_already, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Uses the same error display as liking, with 0 for transport failures and 1 for server
	 * messages.
	 */
	public void reportErr(int result, String msg)
	{
		showRequestErr(result, msg);
	}
	
}

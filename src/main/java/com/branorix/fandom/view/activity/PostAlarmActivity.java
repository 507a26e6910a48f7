/*
 * Shows one post whose id arrives in the launching intent. It loads the post over the network,
 * then its media list, and once the media arrive it animates the title line and fades in the list.
 * The loaded PostData is shared through the static DataManager.postData, which both the comment
 * screen and the caller read. The refresh flag records local changes such as a new like or a
 * return from comments, so that postExit reports POST_REFRESH to the caller. A bottom banner ad
 * and an optional interstitial ad run beside this flow, and the interstitial's close event also
 * leads to postExit.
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
import com.branorix.fandom.model.Request.GetPost;
import com.branorix.fandom.model.Request.Report;
import com.branorix.fandom.model.Request.SetStar;
import com.branorix.fandom.model.Response.RGetMedia;
import com.branorix.fandom.model.Response.RGetPost;
import com.branorix.fandom.model.Response.RReport;
import com.branorix.fandom.model.Response.RSetStar;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupSelection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostAlarmActivity extends BaseActivity {
    public static final String TAG = "PostActivity";

    /**
     * Intent extra key for the post id. onCreate reads it with a default of -1 and finishes at
     * once when it is absent.
     */
    public static final String GET_POST_ID = "GetPostID";
    /**
     * Result extra key. Its value is POST_MODIFY or POST_DELETE when set from the popup menu, or
     * POST_REFRESH when set from postExit.
     */
    public static final String POST_RESULT = "PostResult";
    public static final int POST_MODIFY = 0;
    public static final int POST_DELETE = 1;
    public static final int POST_REFRESH = 2;

    Button btnMenu;
    TextView textTitle;
    View lineTitle;

    TextView textComment;
    TextView textLike;

    TextView textProfile;
    ImageView imgProfile;

    RecyclerView mediaList;
    LinearLayoutManager linearLayoutManager;
    PostAdapter postAdapter;

    RelativeLayout layoutMenuBar;
    RelativeLayout layoutPost;
    RelativeLayout layoutComment;
    RelativeLayout layoutLike;

    AdView mAdView;
    private InterstitialAd mInterstitialAd;
    RelativeLayout layoutAdBottomView;

    /**
     * post_id comes only from the intent. postData stays null until the first successful post
     * response, and every click handler returns early while it is null.
     */
    int post_id;
    PostData postData;
    /**
     * Set to true after a successful like or a return from the comment screen, and never reset.
     * postExit reads it to pick the result code.
     */
    boolean refresh = false;

    /**
     * Interstitial coordination flags. wait_loading means adShow was asked before the ad was
     * ready, so onAdLoaded shows it. load_failed lets the next adShow exit directly instead of
     * waiting.
     */
    boolean load_failed = false;
    boolean wait_loading = false;

    /**
     * The calls are kept as fields so that setNetworkDestroy can cancel them. Each callback except
     * report's ignores a failure caused by cancellation.
     */
    Call<RGetMedia> getMediaCall;
    Call<RGetPost> getPostCall;
    Call<RSetStar> setStarCall;
    Call<RReport> reportCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // initView must run before setBtnClickListener, because the listeners attach to views that
        // initView looks up.
        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        post_id = intent.getIntExtra(GET_POST_ID, -1);
        // With no post id, finish and return skip ad setup and the post request entirely.
        if (post_id == -1) {
            finish();
            return;
        }

        // When Definition.SCREEN_SHOT is set, the banner container is hidden and no ad request is
        // made.
        if(Definition.SCREEN_SHOT) {
            layoutAdBottomView = (RelativeLayout) findViewById(R.id.layoutAdBottomView);
            layoutAdBottomView.setVisibility(View.GONE);
        }
        else {
            showAdMob();
        }

        // Starts the load chain: getPost, then getPostNext, then getMediaData, getMedia,
        // getMediaNext, and finally the title and media animations.
        getPostData();
    }

    /**
     * Builds the banner AdView in code and puts it into the bottom container. The size and load
     * happen in loadBanner, which must follow the addView.
     */
    public void showAdMob() {
        layoutAdBottomView = (RelativeLayout) findViewById(R.id.layoutAdBottomView);

        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.admob_banner_app));
        layoutAdBottomView.addView(mAdView);

        loadBanner();
    }

    /**
     * The container's visibility follows the ad result: VISIBLE when the ad loads, GONE when it
     * fails. The ad size is set before loadAd is called.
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

    /**
     * Converts the screen width from pixels to dp for an adaptive banner. For example, 1080 px at
     * density 3.0 gives 360 dp, and that width is passed to
     * getCurrentOrientationBannerAdSizeWithWidth.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    /**
     * Reads login_state with a default of false. When it is false, opens the yes/no popup with
     * request code 1005 and returns false so the caller stops. A positive answer is handled in
     * onActivityResult, which opens LoginActivity.
     */
    public boolean checkLogin() {
        boolean login_state = MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false);
        if(login_state == false) {
            String popup_title 	= getString(R.string.popup_login);
            String popup_msg 	= getString(R.string.popup_login_guide);
            String popup_btn_ok = getString(R.string.yes);
            String popup_btn_no = getString(R.string.no);
            moveToPopupActivity(popup_title, popup_msg, popup_btn_ok, popup_btn_no, 1005);
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the post, media and like calls so their callbacks do not touch views after the
        // activity is destroyed. The report call is not cancelled here.
        setNetworkDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        // After super.onDestroy, the view tree under the decor view is passed to RecycleUtils, and
        // then a garbage collection is requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Clears any pending show request and then starts a fresh interstitial load.
     */
    public void adLoad() {
        wait_loading = false;
        admobLoad();
    }

    /**
     * Shows the interstitial if it is already loaded. If the load has failed, it exits through
     * postExit right away. Otherwise it sets wait_loading, so that onAdLoaded shows the ad once it
     * arrives.
     */
    public void adShow() {
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else if(load_failed == true) {
            postExit();
        }
        else {
            wait_loading = true;
        }
    }

    /**
     * Creates a new InterstitialAd on each call, replacing the previous one in mInterstitialAd, so
     * load state always refers to the latest request.
     */
    public void admobLoad() {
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
                // Shows the ad only if adShow has already asked for it; otherwise the loaded ad
                // waits for adShow.
                if(wait_loading == true) {
                    mInterstitialAd.show();
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only records the failure; nothing exits here. The next adShow call sees the flag
                // and calls postExit.
                load_failed = true;
            }

            @Override
            public void onAdClosed() {
                // Closing the interstitial finishes the screen through postExit, so the refresh
                // result is still delivered.
                postExit();
            }
        });
    }

    private void initView() {
        btnMenu 	= (Button)findViewById(R.id.btnMenu);
        textTitle 	= (TextView)findViewById(R.id.textTitle);
        lineTitle = findViewById(R.id.lineTitle);

        textComment = (TextView)findViewById(R.id.textComment);
        textLike 	= (TextView)findViewById(R.id.textLike);

        textProfile = (TextView)findViewById(R.id.textProfile);

        layoutMenuBar = (RelativeLayout)findViewById(R.id.layoutMenuBar);
        layoutPost = (RelativeLayout)findViewById(R.id.layoutPost);
        layoutComment = (RelativeLayout)findViewById(R.id.layoutComment);
        layoutLike = (RelativeLayout)findViewById(R.id.layoutLike);
        imgProfile = (ImageView)findViewById(R.id.imgProfile);

        // Applies the app's bold font to the title and the normal font to the comment count, like
        // count and nickname.
        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textComment, textLike, textProfile);

        mediaList = (RecyclerView)findViewById(R.id.mediaList);
        linearLayoutManager = new LinearLayoutManager(this);
        mediaList.setLayoutManager(linearLayoutManager);

        // A tap on a media row opens a web view when the item's type is 2, using contents as the
        // URL. It opens the photo viewer when type is 1, using contents as the image. Any other
        // type, or a null item, does nothing.
        postAdapter = new PostAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                MediaData mData = postAdapter.getMediaItem(position);
                if (mData == null) return;

                if(mData.type == 2){
                    moveToWebviewActivity(mData.contents);
                }
                else if(mData.type == 1){
                    moveToPhotoviewActivity(mData.contents);
                }
            }
        });
        mediaList.setAdapter(postAdapter);
    }

    /**
     * All three handlers are inert until postData has been loaded. The like and menu actions also
     * require login, while comments do not.
     */
    private void setBtnClickListener() {
        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postData == null) return;
                if(checkLogin() == false) return;
                clickLike();
            }
        });

        layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postData == null) return;
                moveToComment();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(postData == null) return;
                if(checkLogin() == false) return;
                // The stored user id, default -1, is narrowed to int and compared with the post's
                // author. The menu gets flag 0 for the viewer's own post and 1 otherwise, passed
                // as PopupPostMenuSelect.
                int user_id = (int)MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
                if(postData.user_id == user_id){
                    moveToPopupMenuActivity(0);
                }
                else{
                    moveToPopupMenuActivity(1);
                }
            }
        });
    }

    /**
     * Called from the back key and from the interstitial close. If anything changed, it publishes
     * postData through DataManager and returns RESULT_OK with POST_REFRESH; otherwise it returns
     * RESULT_CANCELED.
     */
    public void postExit() {
        if(refresh == true) {
            DataManager.postData = postData;

            Intent intent = new Intent();
            intent.putExtra(POST_RESULT, POST_REFRESH);
            setResult(RESULT_OK, intent);
            finish();
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * First step of the reveal. The title underline plays x_size_up, and only when that ends does
     * the media list start fading in.
     */
    public void startAniTitleView() {
        Animation animSizeUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.x_size_up);
        animSizeUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAniMediaView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        lineTitle.startAnimation(animSizeUp);
    }

    public void startAniMediaView() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The list is made visible when the fade starts, so it appears together with the
                // animation rather than before it.
                mediaList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mediaList.startAnimation(anim);
    }

    /**
     * The shared pattern for the navigation helpers: CLEAR_TOP and SINGLE_TOP flags, then a
     * fade-in enter transition with no exit animation.
     */
    public void moveToActivityForResult(Class<?> cls, int request) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The four strings go to PopupSelection as extras. The request code routes its answer back
     * through onActivityResult.
     */
    public void moveToPopupActivity(String title, String msg, String btn_ok, String btn_cancel, int request) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", msg);
        intent.putExtra("PopupFirstButton", btn_ok);
        intent.putExtra("PopupSecondButton", btn_cancel);
        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPhotoviewActivity(String photo) {
        Intent intent = new Intent(this, PhotoviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PhotoviewImage", photo);
        startActivityForResult(intent, 1014);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToWebviewActivity(String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("Webview_URL", url);
        // Plain startActivity, so the web view never reports back to this screen.
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupMenuActivity(int post_flag) {
        Intent intent = new Intent(this, PopupMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupPostMenuSelect", post_flag);
        startActivityForResult(intent, 1061);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToComment() {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // CommentActivity receives no extras. The post reaches it through DataManager.postData,
        // set in getPostNext. On return, request 1013 reads that shared object back.
        startActivityForResult(intent, 1013);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped for every request code, including cancelled
        // popups.
        if(resultCode != RESULT_OK) return;

        switch(requestCode) {
            case 1005:
                // When the popup omits PopupSelectResult, the default of true still leads to
                // LoginActivity.
                if(data.getBooleanExtra("PopupSelectResult", true)) {
                    moveToActivityForResult(LoginActivity.class, 1000);
                }
                break;

            case 1013:
                // Takes back the post object the comment screen may have updated, marks refresh,
                // and redraws the comment count. For example, a count of 5 shows "5개" in Korean
                // and "5" in other languages.
                postData = DataManager.postData;
                refresh = true;

                if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") == false) {
                    String comment_count = String.valueOf(postData.comment);
                    textComment.setText(comment_count);
                }
                else {
                    String comment_count = postData.comment + "개";
                    textComment.setText(comment_count);
                }
                break;

            case 1061:
                // MODIFY and DELETE hand postData to the caller through DataManager and finish
                // with the matching POST_RESULT code. REPORT sends a report for this post and
                // stays on the screen.
                switch(data.getIntExtra("PopupPostMenuResult", 0)) {
                    case PopupMenu.POPUP_MENU_MODIFY:
                        DataManager.postData = postData;

                        Intent intent = new Intent();
                        intent.putExtra(POST_RESULT, POST_MODIFY);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                    case PopupMenu.POPUP_MENU_DELETE:
                        DataManager.postData = postData;

                        Intent intent2 = new Intent();
                        intent2.putExtra(POST_RESULT, POST_DELETE);
                        setResult(RESULT_OK, intent2);
                        finish();
                        break;

                    case PopupMenu.POPUP_MENU_REPORT:
                        // Reports the whole post with comment_id -1 and report_type 0.
                        report(-1, 0);
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled. The back key is consumed and sent through postExit, so
        // the result is always set before finishing.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call is null-checked because it exists only after its request has been started.
     */
    public void setNetworkDestroy() {
        if (getPostCall != null)
            getPostCall.cancel();
        if (getMediaCall != null)
            getMediaCall.cancel();
        if (setStarCall != null)
            setStarCall.cancel();
    }

    private void getPostData() {
        // A fresh random key is made per request. The session key is the MD5 of the stored access
        // key joined with that random key, and both are sent with the request.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "YOUR_DEFAULT_ACCESS_KEY");
        String session_value = access_key + random_key;
        String session_key = UtilManager.getInstance().makeMD5(session_value);

        GetPost param = new GetPost();
        param.user_id 		= user_id;
        param.random_key 	= random_key;
        param.session_key 	= session_key;
        param.post_id = post_id;
        getPost(param);
    }

    /**
     * The outcome is routed three ways. Server code 0 goes to getPostNext. Any other code goes to
     * the error path with type 1 and the server message. An unsuccessful HTTP response or a
     * network failure goes to type 0 with no message, while a cancelled call is ignored.
     */
    public void getPost(GetPost param) {
        getPostCall = RetrofitManager.getInstance().getPost(param);
        getPostCall.enqueue(new Callback<RGetPost>() {
            @Override
            public void onResponse(Call<RGetPost> call, Response<RGetPost> response) {
                if(response.isSuccessful()) {
                    RGetPost item = response.body();
                    if(item.getResult().code == 0){
                        getPostNext(item);
                    }
                    else {
                        getPostErr(1, item.getResult().msg);
                    }
                }
                else {
                    getPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetPost> call, Throwable t) {
                if (call.isCanceled()) return;
                getPostErr(0, null);
            }
        });
    }

    public void getPostErr(int errorType, String value) {
        showRequestErr(errorType, value);
    }

    /**
     * The response fields are copied only when postData is still null, so an object already
     * present is kept as it is. The chained assignment then stores the same object in both the
     * field and DataManager.postData.
     */
    public void getPostNext(RGetPost item) {
        if(postData == null) {
            postData = new PostData();
            postData.post_id 	= item.getParam().getPost_id();
            postData.score 		= item.getParam().getScore();
            postData.user_id 	= item.getParam().getUser_id();
            postData.nickname 	= item.getParam().getNickname();
            postData.profile_url 	= item.getParam().getProfile_url();
            postData.title 		= item.getParam().getTitle();
            postData.text 		= item.getParam().getText();
            postData.options 	= item.getParam().getOptions();
            postData.image_url 	= item.getParam().getImage_url();
            postData.image_num 	= item.getParam().getImage_num();
            postData.date 		= item.getParam().getDate();
            postData.tag 		= item.getParam().getTag();
            postData.star 		= item.getParam().getStar();
            postData.comment 	= item.getParam().getComment();
            postData.view_count 	= item.getParam().getView_count();
        }
        postData = DataManager.postData = postData;

        textTitle.setText(postData.title);

        // Counts get Korean unit suffixes only when the locale language is ko. For example, 12
        // stars show as "12명" there and as "12" elsewhere.
        if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") == false) {
            String comment_count = String.valueOf(postData.comment);
            textComment.setText(comment_count);
            String like_count = String.valueOf(postData.star);
            textLike.setText(like_count);
        }
        else {
            String comment_count = postData.comment + "개";
            textComment.setText(comment_count);
            String like_count = postData.star + "명";
            textLike.setText(like_count);
        }

        textProfile.setText(postData.nickname);
        // The profile image is loaded with the application context and cropped to a circle.
        GlideApp.with(getApplicationContext()).load(postData.profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);

        // The media request runs only after the post is in hand, because it needs
        // postData.post_id.
        getMediaData();
    }

    private void getMediaData() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "YOUR_DEFAULT_ACCESS_KEY");
        String session_value = access_key + random_key;
        String session_key = UtilManager.getInstance().makeMD5(session_value);

        GetMedia param = new GetMedia();
        param.user_id 		= user_id;
        param.random_key 	= random_key;
        param.session_key 	= session_key;
        param.post_id = postData.post_id;

        // Unlike the other requests, the media request also carries the app version string.
        param.app_version = UtilManager.getInstance().getAppVersionString(this);
        getMedia(param);
    }

    public void getMedia(GetMedia param) {
        getMediaCall = RetrofitManager.getInstance().getMedia(param);
        getMediaCall.enqueue(new Callback<RGetMedia>() {
            @Override
            public void onResponse(Call<RGetMedia> call, Response<RGetMedia> response) {
                if(response.isSuccessful()) {
                    RGetMedia item = response.body();
                    if(item.getResult().code == 0){
                        getMediaNext(item);
                    }
                    else{
                        getMediaErr(1, item.getResult().msg);
                    }
                }
                else {
                    getMediaErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetMedia> call, Throwable t) {
                if (call.isCanceled()) return;
                getMediaErr(0, null);
            }
        });
    }

    public void getMediaErr(int errorType, String value) {
        showRequestErr(errorType, value);
    }

    public void getMediaNext(RGetMedia item) {
        // The adapter is cleared before the new list is added, so a repeated load does not
        // duplicate rows.
        postAdapter.clear();
        postAdapter.addMediaList(item.getParam().getMedia_list());

        // An extra MediaData with media_id -1 is appended after the server's items, so the adapter
        // always holds one more entry than the response.
        MediaData mediaData = new MediaData();
        mediaData.media_id = -1;
        postAdapter.addMediaData(mediaData);

        postAdapter.notifyDataSetChanged();

        // The reveal animation starts only after the adapter has been filled and notified.
        startAniTitleView();
    }

    /**
     * Sends a like for this post using star_type 0, with value_id set to the post id. The stored
     * user id defaults to -1 here, whereas the load requests default it to 0.
     */
    private void clickLike() {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String session_value = access_key + random_key;
        String session_key = UtilManager.getInstance().makeMD5(session_value);

        SetStar param = new SetStar();
        param.user_id 		= user_id;
        param.random_key 	= random_key;
        param.session_key 	= session_key;
        param.star_type = 0;
        param.value_id = postData.post_id;

        setPostStar(param);
    }

    public void setPostStar(SetStar param) {
        setStarCall = RetrofitManager.getInstance().setPostStar(param);
        setStarCall.enqueue(new Callback<RSetStar>() {
            @Override
            public void onResponse(Call<RSetStar> call, Response<RSetStar> response) {
                if(response.isSuccessful()) {
                    RSetStar item = response.body();
                    if(item.getResult().code == 0) {
                        setStarNext(item);
                    }
                    else {
                        setStarErr(1, item.getResult().msg);
                    }
                }
                else {
                    setStarErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RSetStar> call, Throwable t) {
                if (call.isCanceled()) return;
                setStarErr(0, null);
            }
        });
    }

    public void setStarErr(int errorType, String value) {
        showRequestErr(errorType, value);
    }

    /**
     * A complete_flag of 1 raises the local count by one, publishes the post, marks refresh and
     * shows the sent toast. For example, 12 becomes "13명" in Korean. Flags 2 and 3 only show their
     * toasts. Any other value changes nothing.
     */
    public void setStarNext(RSetStar item) {
        if(item.getParam().getComplete_flag() == 1) {
            postData.star = postData.star + 1;
            DataManager.postData = postData;

            refresh = true;

            if(getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko") == false) {
                String like_count = String.valueOf(postData.star);
                textLike.setText(like_count);
            }
            else {
                String like_count = postData.star + "명";
                textLike.setText(like_count);
            }

            String info = getString(R.string.write_star_send);
            Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
        }
        else if(item.getParam().getComplete_flag() == 2) {
            Toast.makeText(getApplicationContext(), R.string.post_star_alreay, Toast.LENGTH_SHORT).show();
        }
        else if(item.getParam().getComplete_flag() == 3) {
            Toast.makeText(getApplicationContext(), R.string.post_star_self, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the report request with the same random-key and MD5 session scheme as the other
     * requests, keyed to the current post.
     */
    private void report(int comment_id, int report_type) {
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String session_value = access_key + random_key;
        String session_key = UtilManager.getInstance().makeMD5(session_value);

        Report param = new Report();
        param.user_id 		= user_id;
        param.random_key 	= random_key;
        param.session_key 	= session_key;
        param.post_id = postData.post_id;
        param.comment_id = comment_id;
        param.report_type = report_type;

        report(param);
    }

    /**
     * Any network failure here goes to reportErr, even after cancellation, because this callback
     * does not check isCanceled.
     */
    public void report(Report param) {
        reportCall = RetrofitManager.getInstance().report(param);
        reportCall.enqueue(new Callback<RReport>() {
            @Override
            public void onResponse(Call<RReport> call, Response<RReport> response) {
                if(response.isSuccessful()) {
                    RReport item = response.body();
                    if(item.getResult().code == 0) {
                        reportNext(item);
                    }
                    else {
                        reportErr(1, item.getResult().msg);
                    }
                }
                else {
                    reportErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RReport> call, Throwable t) {
                reportErr(0, null);
            }
        });
    }

    public void reportErr(int errorType, String value){
        showRequestErr(errorType, value);
    }

    /**
     * Only a complete_flag of 1 shows the completion toast. Every other value shows the
     * already-reported message.
     */
    public void reportNext(RReport item) {
        if(item.getParam().getComplete_flag() == 1) {
            Toast.makeText(getApplicationContext(), R.string.post_report_complete, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getApplicationContext(), R.string.post_report_already, Toast.LENGTH_SHORT).show();
        }
    }
}

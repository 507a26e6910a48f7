/*
 * Shows one post's attached media, author, comment count and like count, and lets the user like,
 * comment on, scrap, report, delete or move the post. The post comes from the static
 * DataManager.postData, which is read in onCreate and written back whenever the caller or a child
 * screen needs the current state. User actions start other activities with numeric request codes,
 * and onActivityResult dispatches on those codes. Each server call hashes the stored access key
 * plus a fresh random key into a session key, enqueues a Retrofit call, and routes the reply to a
 * matching Next or Err method. The refresh flag and the interstitial flags decide which result
 * postExit hands back to the caller.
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
import com.branorix.fandom.container.list.PhotoAdapter;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.MediaData;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.GetMedia;
import com.branorix.fandom.model.Request.MovePost;
import com.branorix.fandom.model.Request.Report;
import com.branorix.fandom.model.Request.Scrap;
import com.branorix.fandom.model.Request.SetStar;
import com.branorix.fandom.model.Response.RGetMedia;
import com.branorix.fandom.model.Response.RMovePost;
import com.branorix.fandom.model.Response.RReport;
import com.branorix.fandom.model.Response.RScrap;
import com.branorix.fandom.model.Response.RSetStar;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupMenuManager;
import com.branorix.fandom.view.popup.PopupSelection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inherits showRequestErr from its superclass chain, which is used to report media-loading errors.
 * Result codes sent back to the caller are always carried under POST_RESULT.
 */
public class PhotoActivity  extends BaseActivity {
    /**
     * Key for the int extra in the result Intent. This class sets POST_DELETE from the delete
     * menus, POST_REFRESH from postExit and POST_MOVED after a successful move.
     */
    public static final String POST_RESULT = "PostResult";
    public static final int POST_MODIFY = 0;
    public static final int POST_DELETE = 1;
    public static final int POST_REFRESH = 2;
    public static final int POST_MOVED = 3;

    public static final String TAG = "PostActivity";

    Button  btnMenu;
    ImageView imgProfile;

    TextView    textComment;
    TextView    textLike;
    TextView    textProfile;

    RelativeLayout layoutMenuBar;
    RelativeLayout layoutPost;
    RelativeLayout layoutComment;
    RelativeLayout layoutLike;
    RelativeLayout layoutAdBottomView;

    RecyclerView mediaList;
    LinearLayoutManager linearLayoutManager;
    PhotoAdapter postAdapter;

    /**
     * Holds the same object that DataManager.postData pointed to in onCreate, so in-place changes
     * such as star++ are visible through both until either reference is reassigned.
     */
    PostData    postData;
    /**
     * Becomes true after a successful like or after the comment screen returns OK. postExit reads
     * it to choose between POST_REFRESH and RESULT_CANCELED.
     */
    boolean refresh = false;
    /**
     * Calls are kept in fields so they can be cancelled. setNetworkDestroy cancels getMediaCall
     * and setStarCall when the activity is destroyed.
     */
    Call<RGetMedia> getMediaCall;
    Call<RSetStar> setStarCall;

    Call<RReport> reportCall;
    Call<RScrap> scrapCall;
    Call<RMovePost> movePhotoCall;

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    //애드몹 배너  -애드몹 배너를 위한 변수 선언
    AdView mAdView;
    //애드몹 전면 광고 설정
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the interstitial's failure callback. After that, adShow exits straight away instead
     * of waiting for an ad that will not arrive.
     */
    boolean load_failed = false;
    /**
     * Set when adShow runs before the interstitial is ready, so that onAdLoaded shows the ad as
     * soon as it arrives. adLoad clears it.
     */
    boolean wait_loading = false;

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView and the listeners are set up before the null check, so the views always exist.
        // The listeners read postData only when clicked, so finishing early leaves them harmless.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        initView();
        setBtnClickListener();

        if(DataManager.postData == null){
            finish();
            return ;
        }
        postData = DataManager.postData;


        // In a Korean locale the counts get unit suffixes, so 5 comments shows "5개" and 12 likes
        // shows "12명". Every other language shows the bare numbers "5" and "12".
        if (!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
            String comment_num = String.valueOf(postData.comment);
            textComment.setText(comment_num);

            String like_num = String.valueOf(postData.star);
            textLike.setText(like_num);
        }else {
            String comment_num = postData.comment + "개";
            textComment.setText(comment_num);

            String like_num = postData.star + "명";
            textLike.setText(like_num);
        }

        textProfile.setText(postData.nickname);

        GlideApp.with(PhotoActivity.this).load(postData.profile_url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imgProfile);

        // When Definition.SCREEN_SHOT is true, no banner is requested and the bottom ad container
        // is hidden entirely.
        if(!Definition.SCREEN_SHOT){
            showAdMob();
        }else {
            layoutAdBottomView = (RelativeLayout)findViewById(R.id.layoutAdBottomView);
            layoutAdBottomView.setVisibility(View.GONE);
        }

        // Runs last because it reads postData.post_id, which is only assigned after the null check
        // above.
        getMediaData();
    }



    //////////////////////////////////////////////////////////////////////////////////////////////

    //애드몹 광고 모듈
    public void showAdMob(){
        //애드몹 광고 셋팅
        layoutAdBottomView = (RelativeLayout)findViewById(R.id.layoutAdBottomView);
        //배너 광고를 위한 객체
        mAdView = new AdView(this);
        //실제 광고 배포
        mAdView.setAdUnitId(getString(R.string.admob_banner_app));
        //배너 광고를 출력할지 정해주는 부분
        layoutAdBottomView.addView(mAdView);
        // The AdView is added to the container before loading, and the container's visibility is
        // then driven by the load callbacks.
        loadBanner();

    }
    /**
     * Configures the banner's request, size and listener, then starts loading. The container is
     * shown on a successful load and hidden on failure, so a failed ad takes up no space.
     */
    private void loadBanner() {
        //애드몹 광고가 나기 위한 조건 셋팅
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
                .addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
                .addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
                .addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
                .build();

        // The size must be set on the AdView before loadAd is called. The width comes from the
        // current screen width in dp.
        AdSize adSize = getAdSize();
        //배너 광고 사이즈 지정
        mAdView.setAdSize(adSize);
        //배너 광고가 출력될 상황을 설정
        mAdView.setAdListener(new AdListener() {
            //광고가 받아졌을때
            @Override
            public void onAdLoaded() {
                layoutAdBottomView.setVisibility(View.VISIBLE);//광고 뷰를 가시화 처리
            }

            //광고가 실패 했을때
            @Override
            public void onAdFailedToLoad(int errorCode) {
                layoutAdBottomView.setVisibility(View.GONE);
            }
        });

        // Loading starts only after the size and listener are in place, so both load outcomes
        // reach the visibility handlers.
        mAdView.loadAd(adRequest);
    }

    //배너 광고 사이즈 설정
    private AdSize getAdSize() {
        // Get the default display of the window.
        Display display = getWindowManager().getDefaultDisplay();

        // Get the screen width in dp.
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Converts the screen width from pixels to density-independent units. For example, 1080 px
        // at density 3.0 gives 360 dp, and a fractional result is truncated by the int cast below.
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        float adWidth  = adWidthPixels / density;

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, (int) adWidth);
    }


    //로그인 체크
    public boolean checkLogin(){
        // The login_state preference defaults to false when it is absent. In that case the login
        // popup opens with request code 1005, and onActivityResult may then launch LoginActivity.
        // Returning false tells the caller to abort its action.
        boolean login_state = MApp.getMAppContext().getDataManager().getPrefBoolean("login_state", false);
        if(login_state == false){
            moveToPopupActivity(getString(R.string.popup_login), getString(R.string.popup_login_guide), getString(R.string.yes), getString(R.string.no), 1005);
            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    //광고 로드
    public void adLoad(){
        // Clears any pending show request before building a new interstitial, so an older adShow
        // call cannot trigger the new ad.
        wait_loading = false;
        admobLoad();
    }
    //광고 출력
    public void adShow(){
        // Handles three cases. If the ad is loaded, it is shown and onAdClosed later calls
        // postExit. If loading already failed, postExit runs now. If the ad is still loading,
        // wait_loading is set so onAdLoaded shows it.
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else {
            if(load_failed){
                postExit();
            }else {
                wait_loading = true;
            }
        }
    }

    //전면 광고 등록
    public void admobLoad(){
        //전면 광고를 위한 객체 설정
        mInterstitialAd = new InterstitialAd(this);

        // Each admobLoad call replaces mInterstitialAd with a new instance, so only the latest ad
        // and its listener take part in adShow.
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        //여기서 광고에 대한 세부 셋팅을 진행 한다.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
                .addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
                .addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
                .addTestDevice("8158EB8E625F92F2D8459A79A59EA27C")
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            //광고가 로딩되었을때 여기서 호출된다.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the ad only if adShow already asked for it. Otherwise the loaded ad waits
                // for a later adShow call.
                if(wait_loading){
                    mInterstitialAd.show();
                }
            }
            //광고가 실패해서 올라오지 못했을때 여기서 호출된다.
            @Override
            public void onAdFailedToLoad(int errorcode) { //실패 처리
                load_failed = true;
            }
            //광고가 닫혀졌을때 여기서 호출된다.
            @Override
            public void onAdClosed() { //광고가 닫혀졌을때 발생
                // Closing the ad leads to the same exit as the back key, so the caller gets the
                // same result either way.
                postExit();
            }
        });
    }
    //////////////////////////////////////////////////


    @Override
    public void finish() {
        // The fade-out transition is applied after every finish call in this class, including the
        // early finish in onCreate.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling makes Retrofit report the calls through onFailure. The media handler returns
        // early for cancelled calls, so no error is shown after the screen is gone.
        setNetworkDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    // inFlater
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private void initView(){
        // Binds the view fields. This must run before setBtnClickListener, which attaches
        // listeners to these same fields.
        btnMenu = (Button) findViewById(R.id.btnMenu);

        textComment = (TextView) findViewById(R.id.textComment);
        textLike = (TextView) findViewById(R.id.textLike);
        textProfile = (TextView) findViewById(R.id.textProfile);

        layoutMenuBar = (RelativeLayout) findViewById(R.id.layoutMenuBar);

        layoutPost = (RelativeLayout) findViewById(R.id.layoutPost);
        layoutComment = (RelativeLayout) findViewById(R.id.layoutComment);
        layoutLike = (RelativeLayout) findViewById(R.id.layoutLike);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);

        MApp.getMAppContext().setNormalFontToView(textComment, textLike, textProfile);

        // LinearLayoutManager lays out the media items in a single vertical list by default.
        mediaList                = (RecyclerView) findViewById(R.id.mediaList);
        linearLayoutManager   = new LinearLayoutManager(PhotoActivity.this);
        mediaList.setLayoutManager(linearLayoutManager);

        // The click handler looks up the tapped item by position. A null item, and any type other
        // than 1 or 2, is ignored. The item's contents string is passed on as either an image or a
        // URL, depending on its type.
        postAdapter = new PhotoAdapter(PhotoActivity.this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View vClicked) {
                MediaData mediaItem = postAdapter.getMediaItem(position);

                if(mediaItem == null){
                    return;
                }

                // type 2: web link, type 1: image
                if(mediaItem.type == 2){
                    moveToWebviewActivity(mediaItem.contents);
                }else if(mediaItem.type == 1){
                    moveToPhotoviewActivity(mediaItem.contents);
                }
            }
        });
        mediaList.setAdapter(postAdapter);
    }

    private void setBtnClickListener(){
        // Both the profile image and the nickname open the author's profile. The author id is
        // narrowed to int before it is passed as the extra.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToProfile((int) postData.user_id);
            }
        });

        textProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToProfile((int) postData.user_id);
            }
        });

        // Liking requires login. checkLogin opens the login popup itself, so this handler only has
        // to return.
        layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Like 기능 호출 부분
                if(checkLogin() == false)	return;

                clickLike();
            }
        });

        layoutComment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                moveToComment();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login check comes first, so the admin menu also needs a logged-in user. The
                // stored user_id defaults to -1 when absent before it is compared with the post's
                // author.
                if(checkLogin() == false) return;

                int user_id = (int) MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
                // Admin mode always opens the manager menu under request code 1062. Otherwise the
                // regular popup menu returns its choice under request code 1061.
                if(Definition.ADMIN_MODE == true){
                    moveToManagerMenuActivity();
                }else {
                    // 2: menu for the post's author, 3: menu for other users
                    if (postData.user_id == user_id) {
                        moveToPopupMenuActivity(2);
                    } else {
                        moveToPopupMenuActivity(3);
                    }
                }
            }
        });
    }

    /**
     * Reached from the back key and from the interstitial's close or failure. When refresh is set,
     * the current post is published to DataManager and the caller gets RESULT_OK with POST_REFRESH
     * so it can update its copy. Otherwise the caller gets RESULT_CANCELED.
     */
    public void postExit(){
        if(refresh){
            DataManager.postData = postData;
            Intent data = new Intent();
            data.putExtra(POST_RESULT, POST_REFRESH);
            setResult(RESULT_OK, data);
            finish();
        }else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //미디어 리스트 애니메이션 설정함수
    public void startAniMediaView(){
        // The list is made visible when the fade-in starts, so it appears only once media has been
        // loaded. The other two animation callbacks do nothing.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
        anim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {
                mediaList.setVisibility(View.VISIBLE);
            }
        });

        mediaList.startAnimation(anim);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////

    // startActivityForResult

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public void moveToProfile(int userID){
        // Uses request code 1023. When the profile screen returns OK, onActivityResult puts this
        // screen's post back into DataManager.postData.
        Intent moveToProfile = new Intent(this, ProfileActivity.class);
        moveToProfile.putExtra("ProfileID", userID);
        startActivityForResult(moveToProfile, 1023);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    public void moveToPhotoviewActivity(String image){
        Intent moveToPhotoview = new Intent(this, PhotoviewActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of the target activity in
        // the task instead of stacking a second one.
        moveToPhotoview.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        moveToPhotoview.putExtra("PhotoviewImage", image);
        startActivityForResult(moveToPhotoview, 1014);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Started without a request code, so nothing comes back from the web view.
     */
    public void moveToWebviewActivity(String url){
        Intent moveToWebview = new Intent(this, WebviewActivity.class);
        moveToWebview.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        moveToWebview.putExtra("Webview_URL", url);
        startActivity(moveToWebview);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * The menu_type value decides which options the popup offers. The chosen option returns as the
     * int extra "PopupPostMenuResult" under request code 1061.
     */
    public void moveToPopupMenuActivity(int menu_type){
        Intent movePopupMenu = new Intent(this, PopupMenu.class);
        movePopupMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        movePopupMenu.putExtra("PopupPostMenuSelect", menu_type);
        startActivityForResult(movePopupMenu, 1061);
        overridePendingTransition(R.anim.fade_in, 0);
    }


    /**
     * The manager menu gets no extras. Its choice comes back under request code 1062 using the
     * PopupMenuManager constants.
     */
    public void moveToManagerMenuActivity(){
        Intent movePopupMenu = new Intent(this, PopupMenuManager.class);
        movePopupMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(movePopupMenu, 1062);
        overridePendingTransition(R.anim.fade_in, 0);
    }


    /**
     * Generic launcher used for LoginActivity with code 1000. That code has no case in
     * onActivityResult, so the login result causes no action here.
     */
    public void moveToActivityForResult(Class<?> activity, int requestCode){
        Intent intent = new Intent(this, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Shows a two-button dialog with the given texts. The answer returns as the boolean extra
     * "PopupSelectResult" under the given request code.
     */
    public void moveToPopupActivity(String title, String message, String first_button, String second_button, int requestCode){
        Intent movePopupSelection = new Intent(this, PopupSelection.class);
        movePopupSelection.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        movePopupSelection.putExtra("PopupTitle", title);
        movePopupSelection.putExtra("PopupMessage", message);
        movePopupSelection.putExtra("PopupFirstButton", first_button);
        movePopupSelection.putExtra("PopupSecondButton", second_button);

        startActivityForResult(movePopupSelection, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    //코멘트 액티비티로 이동
    public void moveToComment(){
        // CommentActivity receives no extras. When it returns OK under 1013, this screen rereads
        // DataManager.postData to pick up the new comment count.
        Intent moveToComment = new Intent(this, CommentActivity.class);
        startActivityForResult(moveToComment, 1013);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    // onActivityResult

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored, including a cancelled popup, so the data Intent is only
        // read for OK results.
        if(resultCode != RESULT_OK)	return ;

        switch(requestCode){
            case 1023:
                // Puts the post back into the shared static after the profile screen returns, so
                // later screens see this post again.
                DataManager.postData = postData;
                break;
            case 1013:
                // Takes the post object the comment screen left in DataManager and marks the
                // screen for refresh. Only the comment label is redrawn, using the same locale
                // rule as onCreate.
                postData = DataManager.postData;
                refresh = true;

                if (!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                    String comment_num = String.valueOf(postData.comment);
                    textComment.setText(comment_num);
                }else {
                    String comment_num = postData.comment + "개";
                    textComment.setText(comment_num);
                }

                break;
            case 1005:
                // A missing extra defaults to true, which opens the login screen.
                boolean select = data.getBooleanExtra("PopupSelectResult", true);
                if(select){
                    moveToActivityForResult(LoginActivity.class, 1000);
                }
                break;
            case 1061:
                // A missing extra defaults to 0. Delete returns POST_DELETE to the caller and
                // finishes at once without a server call here. Scrap and report start their
                // requests and keep the screen open.
                int menu_result = data.getIntExtra("PopupPostMenuResult", 0);
                switch(menu_result){
                    case PopupMenu.POPUP_MENU_DELETE:
                        DataManager.postData = postData;
                        Intent delete = new Intent();
                        delete.putExtra(POST_RESULT, POST_DELETE);
                        setResult(RESULT_OK, delete);
                        finish();
                        break;
                    case PopupMenu.POPUP_MENU_SCRAP:
                        scrap();
                        break;
                    case PopupMenu.POPUP_MENU_REPORT:
                        // Sends comment_id -1 and report_type 0 along with this post's id.
                        report(-1, 0);
                        break;
                }
                break;
            case 1062:
                int menu_mode = data.getIntExtra("PopupPostMenuResult", 0);
                switch (menu_mode){
                    case PopupMenuManager.POPUP_MENU_DELETE:	//삭제
                        DataManager.postData = postData;
                        Intent delete = new Intent();
                        delete.putExtra(POST_RESULT, POST_DELETE);
                        setResult(RESULT_OK, delete);
                        finish();
                        break;
                    // The four move cases build identical MovePost requests with menu 1 and a
                    // title made of the nickname plus a fixed suffix. They differ only in
                    // sub_menu, which runs from 0 to 3 in case order. The screen closes only when
                    // movePhotoNext runs after success.
                    case PopupMenuManager.POPUP_MENU_MOVE_0:
                        //이동 설정
                        final MovePost debut = new MovePost();
                        debut.post_id = postData.post_id;
                        debut.user_id = postData.user_id;
                        debut.idol_name = getString(R.string.idol_name);
                        debut.post_tag = postData.tag;
                        debut.menu = 1;
                        debut.sub_menu = 0;
                        debut.title = postData.nickname + getString(R.string.move_community_menu_title);
                        movePhoto(debut);
                        break;
                    case PopupMenuManager.POPUP_MENU_MOVE_1:
                        //이동 설정
                        final MovePost month = new MovePost();
                        month.post_id = postData.post_id;
                        month.user_id = postData.user_id;
                        month.idol_name = getString(R.string.idol_name);
                        month.post_tag = postData.tag;
                        month.menu = 1;
                        month.sub_menu = 1;
                        month.title = postData.nickname + getString(R.string.move_community_menu_title);
                        movePhoto(month);
                        break;
                    case PopupMenuManager.POPUP_MENU_MOVE_2:
                        //이동 설정
                        final MovePost free = new MovePost();
                        free.post_id = postData.post_id;
                        free.user_id = postData.user_id;
                        free.idol_name = getString(R.string.idol_name);
                        free.post_tag = postData.tag;
                        free.menu = 1;
                        free.sub_menu = 2;
                        free.title = postData.nickname + getString(R.string.move_community_menu_title);
                        movePhoto(free);
                        break;
                    case PopupMenuManager.POPUP_MENU_MOVE_3:
                        //이동 설정
                        final MovePost anon = new MovePost();
                        anon.post_id = postData.post_id;
                        anon.user_id = postData.user_id;
                        anon.idol_name = getString(R.string.idol_name);
                        anon.post_tag = postData.tag;
                        anon.menu = 1;
                        anon.sub_menu = 3;
                        anon.title = postData.nickname + getString(R.string.move_community_menu_title);
                        movePhoto(anon);
                        break;
                }
                break;
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    // Android Event Override

    //////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_DOWN is handled. Returning true consumes it, so the default
        // back behaviour does not run and postExit chooses the result. All other keys go to the
        // superclass.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        postExit();
                        return true;
                    default:
                        break;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    // http.Get

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    public void setNetworkDestroy(){
        // The null checks are needed because each call field stays null until its first request.
        // setStarCall, for example, stays null until the first like.
        if(getMediaCall != null)
            getMediaCall.cancel();

        if(setStarCall != null)
            setStarCall.cancel();
    }

    private void getMediaData(){
        // Builds the request signature. The hex MD5 of the access key followed by the random key
        // is sent as session_key, together with the random key itself and the user id. The user id
        // defaults to 0 here when the preference is absent.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "oKkEZE");
        String key = access_key + random_key;

        GetMedia param = new GetMedia();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = UtilManager.getInstance().makeMD5(key);
        param.post_id = postData.post_id;
        // Among the requests built in this class, only the media request carries the app version
        // string.
        param.app_version = UtilManager.getInstance().getAppVersionString(this);

        getMedia(param);
    }

    public void getMedia(GetMedia param){
        // Keeps the call in getMediaCall so onDestroy can cancel it. The response is handled
        // through the Next/Err pattern used by every request in this class.
        getMediaCall = RetrofitManager.getInstance().getMedia(param);
        getMediaCall.enqueue(new Callback<RGetMedia>() {
            @Override
            public void onResponse(Call<RGetMedia> call, Response<RGetMedia> response) {
                if(response.isSuccessful()){
                    final RGetMedia result = response.body();
                    // A body with code 0 is success; any other code passes the server message to
                    // the error handler, which shows it.
                    if(result.getResult().code == 0)
                        getMediaNext(result);
                    else
                        getMediaErr(1, result.getResult().msg);
                }else{
                    // An HTTP failure status gives error kind 0 with no message. Kind 1 is
                    // reserved for server-reported errors that come with text.
                    getMediaErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RGetMedia> call, Throwable t) {
                // A call cancelled by setNetworkDestroy ends here silently. Any other transport
                // failure is reported as kind 0.
                if (call.isCanceled()) return;
                getMediaErr(0, null);
            }
        });
    }

    public void getMediaNext(RGetMedia result){
        // Clearing first makes each successful load replace the list instead of appending to it.
        // notifyDataSetChanged redraws the list, and the animation then reveals it.
        postAdapter.clear();
        postAdapter.addMediaList(result.getParam().getMedia_list());
        postAdapter.notifyDataSetChanged();
        startAniMediaView();
    }

    public void getMediaErr(final int nErr, String msg){
        // Passes the error kind and optional server message to the inherited showRequestErr for
        // display.
        showRequestErr(nErr, msg);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    // http.set
    //////////////////////////////////////////////////////////////////////////////////////////////////////
    private void clickLike(){
        // Signs the request the same way as getMediaData, but the user id defaults to -1.
        // star_type 0 combined with value_id set to the post id targets this post.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String key = access_key + random_key;

        SetStar param = new SetStar();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = UtilManager.getInstance().makeMD5(key);
        param.star_type = 0;
        param.value_id = postData.post_id;
        setPostStar(param);
    }

    public void setPostStar(SetStar param){
        // Follows the same response pattern as getMedia. Its onFailure has no cancel check, so a
        // cancelled like also reaches setStarErr.
        setStarCall = RetrofitManager.getInstance().setPostStar(param);
        setStarCall.enqueue(new Callback<RSetStar>() {
            @Override
            public void onResponse(Call<RSetStar> call, Response<RSetStar> response) {
                if(response.isSuccessful()){
                    final RSetStar result = response.body();
                    if(result.getResult().code == 0)
                        setStarNext(result);
                    else
                        setStarErr(1, result.getResult().msg);
                }else{
                    setStarErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RSetStar> call, Throwable t) {
                setStarErr(0, null);
            }
        });
    }

    public void setStarNext(RSetStar result){
        // 1: star sent, 2: already sent, 3: own post
        if(result.getParam().getComplete_flag() == 1){
            // Increments the shared post object, republishes it and sets refresh so postExit
            // returns POST_REFRESH. For example, 4 stars becomes 5, shown as "5명" in Korean and
            // "5" otherwise.
            postData.star++;

            DataManager.postData = postData;
            refresh = true;

            if (!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                String like_num = String.valueOf(postData.star);
                textLike.setText(like_num);
            }else {
                String like_num = postData.star + "명";
                textLike.setText(like_num);
            }

            String message = getString(R.string.write_star_send);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }else if(result.getParam().getComplete_flag() == 2){
            Toast.makeText(getApplicationContext(), R.string.post_star_alreay, Toast.LENGTH_SHORT).show();
        }else if(result.getParam().getComplete_flag() == 3){
            Toast.makeText(getApplicationContext(), R.string.post_star_self, Toast.LENGTH_SHORT).show();
        }
    }

    public void setStarErr(final int nErr, String msg){
    }

    private void report(int comment_id, int report_type){
        // Builds a signed report request for this post with the given comment id and report type,
        // then enqueues it.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String key = access_key + random_key;

        Report param = new Report();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = UtilManager.getInstance().makeMD5(key);
        param.post_id = postData.post_id;
        param.comment_id = comment_id;
        param.report_type = report_type;
        report(param);
    }

    public void report(Report param){
        // Follows the same three-way Next/Err pattern as the other requests.
        reportCall = RetrofitManager.getInstance().report(param);
        reportCall.enqueue(new Callback<RReport>() {
            @Override
            public void onResponse(Call<RReport> call, Response<RReport> response) {
                if(response.isSuccessful()){
                    final RReport result = response.body();
                    if(result.getResult().code == 0)
                        reportNext(result);
                    else
                        reportErr(1, result.getResult().msg);
                }else{
                    reportErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RReport> call, Throwable t) {
                reportErr(0, null);
            }
        });
    }

    public void reportNext(RReport result){
        // Flag 1 shows the report-complete toast. Any other flag shows the already-reported toast.
        if(result.getParam().getComplete_flag() == 1){
            Toast.makeText(getApplicationContext(), R.string.post_report_complete, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getApplicationContext(), R.string.post_report_already, Toast.LENGTH_SHORT).show();
        }
    }

    public void reportErr(final int nErr, String msg){

    }

    public void scrap(){
        // The signed scrap request also carries the idol_name string resource along with the post
        // id.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String key = access_key + random_key;

        Scrap param = new Scrap();
        param.user_id = user_id;
        param.random_key = random_key;
        param.session_key = UtilManager.getInstance().makeMD5(key);
        param.idol_name = getString(R.string.idol_name);
        param.post_id = postData.post_id;
        scrap(param);
    }

    public void scrap(Scrap param){
        // Follows the same three-way Next/Err pattern as the other requests.
        scrapCall = RetrofitManager.getInstance().scrap(param);
        scrapCall.enqueue(new Callback<RScrap>() {
            @Override
            public void onResponse(Call<RScrap> call, Response<RScrap> response) {
                if(response.isSuccessful()){
                    final RScrap result = response.body();
                    if(result.getResult().code == 0)
                        scrapNext(result);
                    else
                        scrapErr(1, result.getResult().msg);
                }else{
                    scrapErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RScrap> call, Throwable t) {
                scrapErr(0, null);
            }
        });
    }

    public void scrapNext(RScrap result){
        // Flag 1 shows the scrap-complete toast. Any other flag shows the scrap-cancel message.
        if(result.getParam().getComplete_flag() == 1){
            Toast.makeText(this, R.string.post_scrap_complete, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, R.string.post_scrap_cancel, Toast.LENGTH_SHORT).show();
        }
    }

    public void scrapErr(final int nErr, String msg){

    }

    public void movePhoto(MovePost param){
        // Enqueues the move request built by one of the four manager-menu cases. The screen stays
        // open until a successful reply arrives.
        movePhotoCall = RetrofitManager.getInstance().movePost(param);
        movePhotoCall.enqueue(new Callback<RMovePost>() {
            @Override
            public void onResponse(Call<RMovePost> call, Response<RMovePost> response) {
                if(response.isSuccessful()){
                    final RMovePost result = response.body();
                    if(result.getResult().code == 0)
                        movePhotoNext(result);
                    else
                        movePhotoErr(1, result.getResult().msg);
                }else{
                    movePhotoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RMovePost> call, Throwable t) {
                movePhotoErr(0, null);
            }
        });
    }

    public void movePhotoNext(RMovePost result){
        // Publishes the post, returns POST_MOVED with RESULT_OK and closes, so the caller can act
        // on the moved post.
        DataManager.postData = postData;
        Intent movePost = new Intent();
        movePost.putExtra(POST_RESULT, POST_MOVED);
        setResult(RESULT_OK, movePost);
        finish();
    }

    public void movePhotoErr(final int nErr, String msg){

    }

}

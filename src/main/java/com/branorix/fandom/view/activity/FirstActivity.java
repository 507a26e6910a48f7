/*
 * Shows a full-screen card with a clock, one post's image, its comment and heart counts and the
 * poster's profile, and can be shown over the keyguard. onCreate binds the views, wires the clicks
 * and calls getLockscreen, which builds a signed request and enqueues it; the callback either
 * fills and reveals the card through lockscreenNext or closes the screen through lockscreenErr.
 * While the activity is resumed, a one-thread scheduler ticks about once a second and posts to a
 * main-thread Handler that redraws the time and may try to load a banner. onStop tears the ticker
 * down and onDestroy cancels the pending request. Tapping the post opens MainActivity with that
 * post's id, and the menu button opens a settings popup whose OK result reloads the post.
 */
package com.branorix.fandom.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.Lockscreen;
import com.branorix.fandom.model.Response.RLockscreen;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupSettingFirst;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirstActivity extends BaseActivity {
    AdView mAdView;

    ImageView imgFrame, imgProfile, imgNew;
    RelativeLayout layoutMore, layoutMenu;
    RelativeLayout layoutLockscreen, layoutAdBottomView;
    TextView textTime, textDate, textMore, textComment, textHeart, textProfile;
    Button btnLockMenu, btnClose;
    /**
     * Both are filled from the last response: selected_post_id is passed to MainActivity, and
     * get_total_num is saved as "post_total_num" on tap so the next display can decide whether to
     * show the new badge.
     */
    int selected_post_id, get_total_num = 0;
    /**
     * The latest request is kept so onDestroy and both error paths can cancel it.
     */
    Call<RLockscreen> lockscreenCall;
    /**
     * Gates the banner attempt in setCurrentTime. It becomes true when loadAd runs or a banner
     * loads, and is reset by stopCount and by a failed load, so each resume gets one new attempt.
     */
    boolean isAdLoad = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean showLocked = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
        if (showLocked) {
            // FLAG_SHOW_WHEN_LOCKED lets the window appear above the lock screen, and
            // FLAG_DISMISS_KEYGUARD dismisses a non-secure keyguard. Both apply only when the
            // "lockscreen_front" preference is on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.activity_firstscreen);

        initView();

        setBtnClickListener();

        // The card layout is made visible only in lockscreenNext, after a successful response has
        // filled it.
        getLockscreen();

    }

    /**
     * Called only from loadAd, after mAdView has been created and added to layoutAdBottomView. The
     * listener shows the container on load and hides it on failure.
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
                isAdLoad = true;
                layoutAdBottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isAdLoad = false;
                layoutAdBottomView.setVisibility(View.GONE);
            }
        });
        mAdView.loadAd(adRequest);
    }

    /**
     * Builds an adaptive banner sized to the screen width in dp. For example, 1080 px at density
     * 3.0 gives a width of 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    /**
     * Counts opens in the "open_num" preference and creates the banner only past 50. For example,
     * a stored 50 is not above 50, so it becomes 51 and the container stays hidden; the next call
     * sees 51 and creates the AdView. isAdLoad is set first so the ticker does not call this again
     * during the same resume. mAdView stays non-null afterwards, so the banner is created at most
     * once per activity instance.
     */
    public void loadAd() {
        isAdLoad = true;
        int open_num = MApp.getMAppContext().getDataManager().getPrefInteger("open_num", 0);

        // The banner is only shown once the screen has been opened more than 50 times
        if (open_num > 50) {
            if (mAdView == null) {
                mAdView = new AdView(this);
                mAdView.setAdUnitId(getString(R.string.admob_banner));
                layoutAdBottomView.addView(mAdView);

                loadBanner();
            }
        } else {
            open_num++;
            MApp.getMAppContext().getDataManager().setPrefInteger("open_num", open_num);
            layoutAdBottomView.setVisibility(View.GONE);
        }

    }

    public void setCurrentTime() {
        // "H:mm" is a 24-hour time with no leading zero on the hour, such as 9:05.
        SimpleDateFormat sdfTime = new SimpleDateFormat("H:mm", Locale.getDefault());
        String strTime = "EEEE, d MMM";

        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        // The date pattern is chosen by the system language but formatted with the default locale.
        // Korean gets its own pattern, English gives "Monday, Mar 3", and any other language gives
        // "Monday, 3 Mar".
        if (systemLocale.getLanguage().contentEquals("ko")) {
            strTime = "M월 d일 EE요일";
        } else if (systemLocale.getLanguage().contentEquals("en")) {
            strTime = "EEEE, MMM d";
        }

        SimpleDateFormat sdfDate = new SimpleDateFormat(strTime, Locale.getDefault());
        Date currentTime = new Date();
        String formattedTime = sdfTime.format(currentTime);
        String formattedDate = sdfDate.format(currentTime);
        textDate.setText(formattedDate);
        textTime.setText(formattedTime);

        // A banner is requested only while the screen is interactive, not while the display is
        // off.
        if (!isAdLoad) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if(pm != null && pm.isInteractive()) {
                loadAd();
            }
        }

    }

    Handler handler;
    Runnable runnable;
    ScheduledExecutorService counter;

    /**
     * Each piece is created only when it is null, so a second onResume without an onStop does not
     * start a second executor. The first tick comes after one second, so the time text is not set
     * before then.
     */
    private void startCount() {

        if (handler == null) {
            // The no-argument Handler binds to the Looper of the thread that creates it, here the
            // main thread, so setCurrentTime can touch the views.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    setCurrentTime();
                }
            };
        }

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // This runs on the executor thread, so it only posts a message and then
                    // reschedules itself, giving a cadence of about one second.
                    handler.sendEmptyMessage(0);
                    counter.schedule(runnable, 1, TimeUnit.SECONDS);
                }
            };
        }

        if (counter == null) {
            counter = new ScheduledThreadPoolExecutor(1);
            counter.schedule(runnable, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * shutdownNow cancels the pending tick. Nulling the fields lets startCount rebuild everything
     * on the next resume, and resetting isAdLoad allows a new banner attempt there.
     */
    private void stopCount() {
        isAdLoad = false;

        if (counter != null) {
            counter.shutdownNow();
            counter = null;
        }

        if (handler != null) {
            handler = null;
            runnable = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        UtilManager.ELog("FirstActivity", "onStop");

        stopCount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (lockscreenCall != null)
            lockscreenCall.cancel();

        // Releases the resources held by the whole view tree once the activity is destroyed.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // The fade-out exit applies to every way of closing: back, the close button, a tap-through
        // and the error paths.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        imgFrame = (ImageView) findViewById(R.id.imgFrame);
        imgNew = (ImageView) findViewById(R.id.imgNew);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);

        textTime = (TextView) findViewById(R.id.textTime);
        textDate = (TextView) findViewById(R.id.textDate);
        textMore = (TextView) findViewById(R.id.textMore);
        textComment = (TextView) findViewById(R.id.textComment);
        textHeart = (TextView) findViewById(R.id.textHeart);
        textProfile = (TextView) findViewById(R.id.textProfile);

        btnLockMenu = (Button) findViewById(R.id.btnLockMenu);
        btnClose = (Button) findViewById(R.id.btnClose);

        layoutLockscreen = (RelativeLayout) findViewById(R.id.layoutLockscreen);
        layoutMore = (RelativeLayout) findViewById(R.id.layoutMore);
        layoutMenu = (RelativeLayout) findViewById(R.id.layoutMenu);
        layoutAdBottomView = (RelativeLayout) findViewById(R.id.layoutAdBottomView);

        MApp.getMAppContext().setNormalFontToView(textTime, textDate, textMore, textComment, textHeart, textProfile);

    }

    private void setBtnClickListener() {
        btnLockMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMenuActivity();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the current total here is what the badge check in lockscreenNext compares
                // against next time.
                MApp.getMAppContext().getDataManager().setPrefInteger("post_total_num", get_total_num);
                moveToActivity();
            }
        });

        layoutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MApp.getMAppContext().getDataManager().setPrefInteger("post_total_num", get_total_num);
                moveToActivity();
            }
        });
    }

    /**
     * Back is routed through finish so the fade-out transition applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are acted on. Request 1023 is the settings popup from
        // moveToMenuActivity, and its OK reloads the post because settings such as "lock_flag" may
        // have changed.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 1023) {
            getLockscreen();
        }
    }


    /**
     * The caller picks the request code. Its result reaches onActivityResult, where only 1023
     * triggers any action.
     */
    public void moveToNoticeActivity(String title, String message, String confirm, int request) {
        Intent intent = new Intent(FirstActivity.this, PopupNotice.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupCloseButton", confirm);

        startActivityForResult(intent, request);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToMenuActivity() {
        Intent intent = new Intent(FirstActivity.this, PopupSettingFirst.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1023);
        overridePendingTransition(R.anim.side_enter, 0);

    }

    public void moveToActivity() {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task that replaces the
        // existing one, and this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("LockscreenPostID", selected_post_id);
        startActivity(intent);
        finish();
    }

    /**
     * The session key is the MD5 of the stored access key joined with a freshly generated random
     * key. The server receives the random key and the session key, not the access key.
     */
    public void getLockscreen() {
        Lockscreen request = new Lockscreen();

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
        String random_key = UtilManager.getInstance().createSecretKey();
        String my_access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "ACCESS_KEY_PLACEHOLDER");
        String origin_value = my_access_key + random_key;
        String session_key = UtilManager.getInstance().makeMD5(origin_value);

        request.user_id = user_id;
        request.random_key = random_key;
        request.session_key = session_key;

        request.idol_name = getString(R.string.idol_name);
        int get_flag = MApp.getMAppContext().getDataManager().getPrefInteger("lock_flag", 0);

        // "lock_flag" wraps around: with member_tag_num N, values from 0 to N+1 are kept, and
        // anything at or above N+2 becomes 0. For example, with N = 4, a flag of 6 is sent as 0.
        // The wrapped value is not written back.
        if (get_flag >= Integer.parseInt(getString(R.string.member_tag_num)) + 2) {
            get_flag = 0;
        }

        request.get_flag = get_flag;

        // Flags from 3 upwards select a member tag (post_tag1, post_tag2, ...)
        if (get_flag >= 3) {
            // Flags of 3 and above are shifted down by 2 to pick a tag string by resource name.
            // For example, flag 3 reads post_tag1 and flag 4 reads post_tag2.
            int target_flag = get_flag - 2;
            request.post_tag = getString(getResources().getIdentifier("post_tag" + target_flag, "string", getPackageName()));
        }

        getLockscreen(request);

    }

    public void getLockscreen(Lockscreen request) {

        // Replaces lockscreenCall with the new call, so only the latest request can be cancelled.
        lockscreenCall = RetrofitManager.getInstance().getLockscreenNew(request);
        lockscreenCall.enqueue(new Callback<RLockscreen>() {
            @Override
            public void onResponse(Call<RLockscreen> call, Response<RLockscreen> response) {

                // An HTTP success with result code 0 fills the card. A nonzero code goes to
                // lockscreenErr(1, msg), and an HTTP error or network failure goes to
                // lockscreenErr(0, null).
                if (response.isSuccessful()) {
                    RLockscreen result = response.body();
                    if (result.getResult().code == 0) {
                        lockscreenNext(result);
                    } else {
                        lockscreenErr(1, result.getResult().msg);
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

    public void lockscreenNext(RLockscreen result) {

        PostData data = result.getParam().getPost_data();

        // The post id is stored before the image check, and a post with no image_url closes the
        // screen.
        selected_post_id = data.post_id;

        if (data.image_url == null) {
            finish();
            return;
        }

        // Every "thumb_img" in the URL is replaced with "media_img". If Picasso rejects the URL
        // with IllegalArgumentException, the request is cancelled and the screen closes.
        String url = data.image_url.replace("thumb_img", "media_img");
        try {

            Picasso.with(getApplicationContext())
                    .load(url)
                    .transform(new RoundedCornersTransformation(25, 0))
                    .fit()
                    .centerCrop()
                    .into(imgFrame);
        } catch (IllegalArgumentException e) {
            if (lockscreenCall != null)
                lockscreenCall.cancel();

            finish();
            return;
        }

        // The new badge shows when the total has grown by more than 10 since the last tap-through.
        // For example, with 120 saved, a total of 131 shows it (130 < 131) and a total of 130
        // hides it. With nothing saved the default is -1, so any total above 9 shows it.
        int close_post_count = MApp.getMAppContext().getDataManager().getPrefInteger("post_total_num", -1);
        get_total_num = result.getParam().getTotal_num();
        if (close_post_count + 10 < result.getParam().getTotal_num()) {
            imgNew.setVisibility(View.VISIBLE);
        } else {
            imgNew.setVisibility(View.GONE);
        }

        Locale systemLocale = getApplicationContext().getResources().getConfiguration().locale;
        // A Korean locale appends counter suffixes to both numbers, and other locales show the
        // bare numbers.
        if (systemLocale.getLanguage().contentEquals("ko")) {
            String commentText = "" + data.comment + "개";
            textComment.setText(commentText);
            String favoriteText = "" + data.star + "명";
            textHeart.setText(favoriteText);
        } else {
            String commentText = "" + data.comment;
            textComment.setText(commentText);
            String favoriteText =  "" + data.star;
            textHeart.setText(favoriteText);
        }

        textProfile.setText(data.nickname);

        GlideApp
                .with(getApplicationContext())
                .load(data.profile_url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imgProfile);

        // The card is revealed only after every field has been set.
        layoutLockscreen.setVisibility(View.VISIBLE);

    }

    /**
     * Both arguments are ignored: every error cancels the call and closes the screen.
     */
    public void lockscreenErr(int errFlag, String message) {
        if (lockscreenCall != null)
            lockscreenCall.cancel();

        finish();
    }

}

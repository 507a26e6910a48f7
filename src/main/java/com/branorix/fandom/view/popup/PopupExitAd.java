/*
 * Shows an exit popup that loads an advertisement from the server and displays it until the user
 * leaves. onCreate sends the app package and device language through getH2MNonRewardAd. A valid
 * reply reaches getNonRewardAdNext, which either fills the views via showHouseAd or closes at
 * once. isLoaded keeps both popup buttons and both ad click targets inert until showHouseAd has
 * run, and isDestroy stops a late reply from touching views. Opening the ad, pressing the second
 * button, an empty ad or any error all return RESULT_OK; the first button and the back key return
 * RESULT_CANCELED.
 */
package com.branorix.fandom.view.popup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.model.Request.H2MNonRewardAd;
import com.branorix.fandom.model.Response.RH2MNonRewardAd;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.activity.BaseActivity;
import com.branorix.fandom.view.custom.DynamicImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupExitAd extends BaseActivity {

    TextView textPopupTitle;
    TextView textAdTitle;
    TextView textAdSocial;
    TextView textAdDescription;
    ImageView imgAdIcon;
    DynamicImageView imgAdContent;
    Button btnPopupFirst;
    Button btnPopupSecond;
    Button btnMoveToMarket;
    RelativeLayout layoutAdClicker;
    /**
     * Set at the start of onDestroy, and checked in showHouseAd so that ad views are not filled
     * after teardown has begun.
     */
    boolean isDestroy = false;
    /**
     * Becomes true only at the end of showHouseAd, and it gates all four click handlers.
     */
    boolean isLoaded = false;

    Call<RH2MNonRewardAd> rH2MNonRewardAdCall;
    RH2MNonRewardAd nonRewardAd;

    /**
     * Replaced by the server's move URL in showHouseAd. The click handlers check it for null
     * because the server value may be absent.
     */
    String move_url = "";
    /**
     * Holds the ad name, used both to decide whether there is an ad to show and as a preference
     * key when the ad is opened.
     */
    String houseAdName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_exitad);
        initView();
        setBtnClickListener();

        H2MNonRewardAd request = new H2MNonRewardAd();
        request.app_package = getString(R.string.app_package);
        // Sends the locale's language code only, such as "en", without the region.
        request.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        getH2MNonRewardAd(request);
    }

    @Override
    public void onDestroy() {
        // Set before anything else in teardown; the pending request is then cancelled so no
        // further reply is handled.
        isDestroy = true;
        super.onDestroy();
        if(rH2MNonRewardAdCall != null){
            rH2MNonRewardAdCall.cancel();
        }
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.fade_out);
    }

    private void initView(){
        textPopupTitle = (TextView)findViewById(R.id.textPopupTitle);
        textAdTitle = (TextView)findViewById(R.id.textAdTitle);
        textAdSocial = (TextView)findViewById(R.id.textAdSocial);
        textAdDescription = (TextView)findViewById(R.id.textAdDescription);
        imgAdIcon = (ImageView)findViewById(R.id.imgAdIcon);
        imgAdContent = (DynamicImageView)findViewById(R.id.imgAdContent);
        btnPopupFirst = (Button)findViewById(R.id.btnPopupFirst);
        btnPopupSecond = (Button)findViewById(R.id.btnPopupSecond);
        btnMoveToMarket = (Button)findViewById(R.id.btnMoveToMarket);
        layoutAdClicker = (RelativeLayout)findViewById(R.id.layoutAdClicker);

        MApp.getMAppContext().setNormalFontToView(textPopupTitle, btnPopupFirst, btnPopupSecond, textAdTitle, textAdSocial, textAdDescription ,btnMoveToMarket);
    }

    private void setBtnClickListener(){
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the ad has loaded are ignored, so the popup can only be left this
                // way once an ad is on screen. Until then, the back key or an automatic close on
                // error are the only ways out.
                if(!isLoaded)
                    return;

                PopupExitAd.this.setResult(RESULT_CANCELED);
                PopupExitAd.this.finish();
            }
        });
        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLoaded)
                    return;

                PopupExitAd.this.setResult(RESULT_OK);
                PopupExitAd.this.finish();
            }
        });

        btnMoveToMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoaded && move_url != null) {
                    if(houseAdName != null){
                        // Writes the value 6 under a key equal to the ad's name, so each ad has
                        // its own preference entry.
                        MApp.getMAppContext().getDataManager().setPrefInteger(houseAdName, 6);
                    }

                    if (!move_url.toLowerCase().startsWith("http") && !move_url.toLowerCase().startsWith("market")) {
                        move_url = "http://" + move_url;
                    }

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK with CLEAR_TASK starts the viewer in its own task and clears
                        // any activities already in that task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.setData(Uri.parse(move_url));
                        startActivity(i);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // No store app installed: fall back to the web store page
                        if (move_url.toLowerCase().startsWith("market")) {
                            move_url = move_url.replace("market://", "https://play.google.com/store/apps/");
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.setData(Uri.parse(move_url));
                                startActivity(i);
                            } catch (android.content.ActivityNotFoundException anf) {

                            }
                        }
                    }

                    // Closes with RESULT_OK whether or not an activity was actually started.
                    PopupExitAd.this.setResult(RESULT_OK);
                    PopupExitAd.this.finish();
                }
            }
        });

        // Repeats the market button's handler exactly, so any change to how the ad is opened must
        // be made in both places.
        layoutAdClicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoaded && move_url != null) {
                    if(houseAdName != null){
                        MApp.getMAppContext().getDataManager().setPrefInteger(houseAdName, 6);
                    }

                    if (!move_url.toLowerCase().startsWith("http") && !move_url.toLowerCase().startsWith("market")) {
                        move_url = "http://" + move_url;
                    }

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.setData(Uri.parse(move_url));
                        startActivity(i);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // No store app installed: fall back to the web store page
                        if (move_url.toLowerCase().startsWith("market")) {
                            move_url = move_url.replace("market://", "https://play.google.com/store/apps/");
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.setData(Uri.parse(move_url));
                                startActivity(i);
                            } catch (android.content.ActivityNotFoundException anf) {

                            }
                        }
                    }

                    PopupExitAd.this.setResult(RESULT_OK);
                    PopupExitAd.this.finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void showHouseAd(final RH2MNonRewardAd _h2MGetAd) {
        // A reply can arrive after the activity has started tearing down, and returning here keeps
        // Glide from loading into recycled views.
        if(isDestroy){
            return;
        }

        textAdTitle.setText(_h2MGetAd.getParam().getHouse_name());
        textAdDescription.setText(_h2MGetAd.getParam().getHouse_desc());
        textAdSocial.setText(_h2MGetAd.getParam().getHouse_social());
        btnMoveToMarket.setText(_h2MGetAd.getParam().getHouse_action()+" >");

        // For a "gif" type, every "jpg" in the image URL is replaced with "gif" (for example
        // ".../a.jpg" becomes ".../a.gif"). That URL is then decoded as an animated GIF with all
        // variants cached on disk; any other type is loaded as a plain image.
        if(_h2MGetAd.getParam().getImg_type().contentEquals("gif")){
            String replaceGifUrl = _h2MGetAd.getParam().getImg_url().replace("jpg", "gif");
            GlideApp.with(this)
                    .asGif()
                    .load(replaceGifUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(imgAdContent);
        }else {
            GlideApp.with(this).load(_h2MGetAd.getParam().getImg_url())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgAdContent);
        }

        GlideApp.with(this).load(_h2MGetAd.getParam().getIcon_url()).into(imgAdIcon);

        // move_url is assigned before isLoaded becomes true, so the first tap that gets through
        // the handlers already sees the ad's URL. The new button backgrounds mark the buttons as
        // active.
        move_url = _h2MGetAd.getParam().getMove_url();
        isLoaded = true;
        btnPopupFirst.setBackgroundResource(R.drawable.blue_button);
        btnPopupSecond.setBackgroundResource(R.drawable.pink_button);
    }

    public void getH2MNonRewardAd(final H2MNonRewardAd _h2MNonRewardAd){
        rH2MNonRewardAdCall = RetrofitManager.getInstance().getHouseAd(_h2MNonRewardAd);
        rH2MNonRewardAdCall.enqueue(new Callback<RH2MNonRewardAd>() {
            @Override
            public void onResponse(Call<RH2MNonRewardAd> call, Response<RH2MNonRewardAd> response) {
                // The ad is handled only for an HTTP success with result code 0. Any other reply
                // or a network failure goes to getNonRewardAdErr, which closes the popup.
                if(response.isSuccessful()){
                    RH2MNonRewardAd pResult = response.body();
                    if(pResult.getResult().code == 0){
                        getNonRewardAdNext(pResult);
                    }else{
                        getNonRewardAdErr(1, pResult.getResult().msg);
                    }
                }else{
                    getNonRewardAdErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RH2MNonRewardAd> call, Throwable t) {
                getNonRewardAdErr(0, null);
            }
        });
    }

    public void getNonRewardAdNext(RH2MNonRewardAd _h2MNonRewardAd){
        nonRewardAd = _h2MNonRewardAd;
        houseAdName = _h2MNonRewardAd.getParam().getHouse_name();
        // A null or empty ad name counts as no ad, and the popup closes with RESULT_OK without
        // ever showing itself filled.
        if(houseAdName != null && houseAdName.length() != 0){
            showHouseAd(_h2MNonRewardAd);
        }else{
            setResult(RESULT_OK);
            finish();
        }
    }

    public void getNonRewardAdErr(int code, String msg){
        // code and msg are ignored. Every error closes with RESULT_OK, the same result as having
        // no ad.
        setResult(RESULT_OK);
        finish();
    }
}

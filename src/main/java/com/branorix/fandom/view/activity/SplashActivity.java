/*
 * Chooses at launch between showing an interstitial ad first and going straight to MainActivity,
 * according to the stored ad_view_flag. Each ad outcome that calls back (loaded then closed, or
 * failed to load) ends in moveToMainActivity, which also finishes this screen.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;

public class SplashActivity extends BaseActivity {

    ImageView imgAppIcon;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);

        // ad_view_flag: 1 = show an interstitial ad before the main screen
        if(MApp.getMAppContext().getDataManager().getPrefInteger("ad_view_flag", 0) == 1) {
            // The postview_num preference is reset to 0 whenever the ad path is taken.
            MApp.getMAppContext().getDataManager().setPrefInteger("postview_num", 0);
            showAdMobAd();
        } else {
            moveToMainActivity();
        }
    }

    @Override
    public void finish() {

        super.finish();

        overridePendingTransition(0, R.anim.fade_out);
    }

    public void moveToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, 0);
        // Finishing after the start keeps the splash out of the back stack.
        finish();
    }

    public void showAdMobAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        // Devices registered as test devices receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_1")
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_2")
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_3")
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_4")
                .build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown as soon as it loads, and the main screen opens only once it is
                // closed.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load skips the ad entirely instead of leaving the user on the splash.
                moveToMainActivity();
            }

            @Override
            public void onAdClosed() {
                moveToMainActivity();
            }
        });
    }
}

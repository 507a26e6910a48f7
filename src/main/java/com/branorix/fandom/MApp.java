/*
 * Sets up the app when it starts and gives other code access to it. onCreate stores this object in
 * a static field that getMAppContext returns, reads debug mode from the package's debuggable flag,
 * loads two fonts, initializes ads and, on Android O and later, creates two notification channels
 * once. getDataManager hands out the shared DataManager and binds it to this context the first
 * time. The font setters use the typefaces loaded by setBaseFont, so they rely on onCreate having
 * run.
 */
package com.branorix.fandom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.Definition;

public class MApp extends MultiDexApplication {
    private volatile static MApp instance;

    private Typeface regularType;
    private Typeface boldType;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that getDataManager and getMAppContext work for the rest of onCreate.
        instance = this;
        Definition.DEBUG_MODE = isDebuggable(this);

        // In a non-debuggable build the admin and screenshot flags are forced off; a debuggable
        // build keeps whatever values they already hold.
        if (!Definition.DEBUG_MODE) {
            Definition.ADMIN_MODE = false;
            Definition.SCREEN_SHOT = false;
        }

        setBaseFont();

        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The stored flag means the channels are created only on the first launch after
            // install or data clear; later launches skip this block.
            if(!getDataManager().getPrefBoolean("notification_channel",false)){
                getDataManager().setPrefBoolean("notification_channel",true);
                NotificationManager notificationManager;
                notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                // The channel ID is the app_label string, the same ID FCMIntentService gives
                // Notification.Builder, so push notifications on O and later post to this channel.
                NotificationChannel mChannel = new NotificationChannel(getString(R.string.app_label),getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(getString(R.string.app_name));
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{0L, 0L});

                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(mChannel);

                // The second channel's ID is app_label followed by "service"; it has minimal
                // importance and no sound, lights, vibration or badge.
                NotificationChannel servicemChannel = new NotificationChannel(getString(R.string.app_label)+"service",getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                servicemChannel.setDescription(getString(R.string.app_name));
                servicemChannel.enableLights(false);
                servicemChannel.enableVibration(false);
                servicemChannel.setSound(null,null);

                servicemChannel.setShowBadge(false);
                servicemChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(servicemChannel);

            }
        }
    }

    public  void setBaseFont() {
        regularType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.otf");
        boldType = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.otf");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    public DataManager getDataManager() {
        // Binds the context only if none is set yet, so every call returns the same singleton.
        if (DataManager.getInstance().getContext() == null) {
            DataManager.getInstance().setContext(this);
        }
        return DataManager.getInstance();
    }

    public void setNormalFontToView(TextView... view) {
        for (TextView tv : view) {
            tv.setTypeface(regularType);
        }
    }

    public void setBoldFontToView(TextView... view) {
        for (TextView tv : view) {
            tv.setTypeface(boldType);
        }
    }

    public static MApp getMAppContext() {
        // Null before onCreate runs and after onTerminate clears it.
        if (instance == null)
            throw new IllegalStateException("this application does not inherit MultiDexApplication");
        return instance;
    }

    private boolean isDebuggable(Context ctx)
    {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            // Nonzero only when the FLAG_DEBUGGABLE bit is set; a lookup failure leaves the result
            // false.
            debuggable = (0 != (appinfo.flags&ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch(PackageManager.NameNotFoundException e)
        {
        /* debuggable variable will remain false */
        }

        return debuggable;
    }
}

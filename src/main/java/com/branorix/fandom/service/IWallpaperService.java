package com.branorix.fandom.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.view.activity.FirstActivity;

/**
 * Shows the lock screen. While it runs, each time the screen turns off and the lock screen is on
 * (pref lockscreen_3), it starts FirstActivity in a new task. On Android 8 and later it runs in the
 * foreground with an ongoing notification on the silent channel MApp creates for it.
 */
public class IWallpaperService extends Service {
    /**
     * Any fixed id works except zero, which startForeground does not accept.
     */
    private static final int NOTIFICATION_ID = 44632;

    // A screen-off receiver can only be registered at run time, not in the manifest.
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to on when the pref was never written.
            if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_3", true)) {
                Intent lockscreen = new Intent(context, FirstActivity.class);
                // A service has no task of its own, so starting an activity from it needs a new
                // task.
                lockscreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lockscreen);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, which keeps the pair balanced for each
        // instance.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is app_label plus "service" and must equal the id MApp creates the
            // channel with.
            Notification notification = new Notification.Builder(this, getString(R.string.app_label) + "service")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After killing the service, the system restarts it with a null intent, which this method
        // ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.branorix.fandom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.branorix.fandom.view.activity.MainActivity;

public class FCMIntentService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String fcm) {
        Log.e("FCMIntentService", "FCM token refreshed");
        // Stores the refreshed token and marks registration done so the rest of the app can read
        // it from preferences.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
        MApp.getMAppContext().getDataManager().setPrefString("fcm_value",fcm);

    }

    /**
     * 알람 도착 시 콜백
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Notification messages take title and body from the notification payload; data messages
        // read the "title" and "body" keys, and either falls back to the app name when the title
        // is absent.
        if (remoteMessage.getNotification() != null) {
            String notiTitle = remoteMessage.getNotification().getTitle();
            if (notiTitle == null) {
                notiTitle = getString(R.string.app_name);
            }
            sendNotification(notiTitle, remoteMessage.getNotification().getBody(), false);

        } else {
            // Data 메세지를 구성
            String title = remoteMessage.getData().get("title");
            if (title == null) {
                title = getString(R.string.app_name);
            }
            String body = remoteMessage.getData().get("body");
            sendNotification(title, body, true);
        }
    }

    /**
     * 빌드된 알림 띄우기
     * @param title             notification 제목
     * @param body              notification 내용
     * @param isDataMessage     data message인지 notification message인지
     */
    private void sendNotification(String title, String body, boolean isDataMessage) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // 제목이 "#<postId>_" 로 시작하면 해당 게시글 ID를 분리한다
        int AlarmPost = -1;
        // A title like "#12_Hello" yields post ID 12 and title "Hello"; any other title is shown as
        // it is.
        if(title.matches("#\\d+_.*")){
            String[] titleParts = title.split("_");
            title = title.replace(titleParts[0]+"_","");
            titleParts[0] = titleParts[0].replace("#","");
            titleParts[0] = titleParts[0].replace("_","");
            AlarmPost = Integer.parseInt(titleParts[0]);
        }
        // -1 is passed when the title carries no post ID.
        intent.putExtra("AlarmPostID",AlarmPost);

        // The fixed request code and FLAG_UPDATE_CURRENT mean each new notification's intent
        // replaces the last, post ID included, and FLAG_ONE_SHOT lets it be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 44631 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap ic = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 오레오버전 부터 Channel 관련속성 필수
        Notification.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID must match the one MApp creates from the same app_label string, or
            // nothing is shown on Android 8.0 and later.
            builder = new Notification.Builder(this, getString(R.string.app_label));
        }else{
            builder = new Notification.Builder(this);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(ic);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setVibrate(new long[]{0L, 0L});
        builder.setAutoCancel(true);
        // From Android 8.0 the channel decides sound, so it is set here only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(defaultSoundUri);
        }
        builder.setContentIntent(pendingIntent);
        // The fixed ID makes every message replace the previous notification instead of stacking.
        notificationManager.notify(44631 /* ID of notification */, builder.build());
    }
}

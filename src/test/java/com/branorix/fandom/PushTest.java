/*
 * Drives FCMIntentService as Firebase would, then checks what the user gets. A token given to
 * onNewToken is registered with the stub server when MainActivity starts. Each received message,
 * whether data or notification payload, posts a notification whose title may name a post. receive,
 * data and notification build and deliver the inputs. tap fires the content intent and builds the
 * MainActivity it starts, and openedPost follows on to PostAlarmActivity to read which post the
 * server was asked for.
 */
package com.branorix.fandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.view.activity.MainActivity;
import com.branorix.fandom.view.activity.PostAlarmActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stub.server.ApiServer;

/** The push token reaches the server; pushes show a notification whose tap opens the app or a post. */
public class PushTest extends AppHarness {

    /** The FCM host hands a message over; returns the notification the app shows. */
    private Notification receive(RemoteMessage message) {
        // Each message gets a fresh service instance. The notification is read back by id 44631,
        // and pushes posted under one id replace each other, so the lookup returns the latest
        // push.
        Robolectric.buildService(FCMIntentService.class).create().get().onMessageReceived(message);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(44631);
    }

    private static RemoteMessage data(String title, String body) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("1@gcm.googleapis.com").addData("body", body);
        // A null title adds no title key, which the untitled case uses to check the fallback to
        // app_name.
        return (title == null ? builder : builder.addData("title", title)).build();
    }

    private static RemoteMessage notification(String title, String body) {
        Bundle bundle = new Bundle();
        // The gcm.n. keys put the title and body in the notification part of the message rather
        // than in its data map.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    /** Taps the notification as the system would and opens what it starts. */
    private MainActivity tap(Notification shown) throws PendingIntent.CanceledException {
        shown.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Marking the lock-screen guide as seen keeps its one-time popup from opening ahead of the
        // screens the tests follow.
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** The post the app opens, once its blocks have loaded. */
    private static int openedPost(MainActivity main) {
        RecyclerView media = follow(main, PostAlarmActivity.class).findViewById(R.id.mediaList);
        waitFor(() -> media.getAdapter().getItemCount() > 0);
        // The post is identified by the post_id of the last get_post_data request, made by the
        // time the media list has rows.
        return lastRequest("/iw_posting/get_post_data").get("post_id").getAsInt();
    }

    private static String title(Notification shown) {
        return shown.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void aNewTokenIsSentOnTheNextResumeOfTheDay() {
        signIn(1003);
        Robolectric.buildService(FCMIntentService.class).create().get().onNewToken("fcm-token-0123456789");
        // Today's access_date and the seen guide keep the daily check and the guide out of the
        // way, yet the token is still sent on this start.
        app.getDataManager().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, awaitRequest("/iw_common/fcm_register").get("fandom").getAsInt());
        // The flag turns false after the register request, and the server's record for user 1003
        // then holds the token.
        waitFor(() -> !app.getDataManager().getPrefBoolean("fcm_registration", true));
        assertEquals("fcm-token-0123456789", ApiServer.state().user(1003).fcm);
    }

    @Test
    public void aDataPushWithAPostIdOpensThatPost() throws Exception {
        // The prefix "#3_" names post 3. The shown title drops it, the body stays as sent, and the
        // notification goes to the default channel named by app_label.
        Notification shown = receive(data("#3_New comment on your photo", "Minho22: lovely"));
        assertEquals("New comment on your photo", title(shown));
        assertEquals("Minho22: lovely", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_label), shown.getChannelId());

        assertEquals(3, openedPost(tap(shown)));
    }

    @Test
    public void aSecondPushBeforeTheFirstIsTappedOpensTheSecondPost() throws Exception {
        receive(data("#3_New comment on your photo", "Minho22: lovely"));
        // The tap opens post 11, not 3, so it follows the latest push.
        assertEquals(11, openedPost(tap(receive(data("#11_Fan art of the week", "Take a look")))));
    }

    @Test
    public void aNotificationPushWithAndWithoutAPostId() throws Exception {
        Notification shown = receive(notification("#11_Fan art of the week", "Take a look"));
        assertEquals("Fan art of the week", title(shown));
        assertEquals(11, openedPost(tap(shown)));

        // With no "#<id>_" prefix, the title is shown whole and the tap stops at MainActivity.
        shown = receive(notification("Concert tonight", "Doors open at 7"));
        assertEquals("Concert tonight", title(shown));
        assertFalse(startedActivities(tap(shown)).contains(PostAlarmActivity.class.getName()));
    }

    @Test
    public void titlesWithoutAPostIdAreShownAsTheyAre() throws Exception {
        assertEquals(app.getString(R.string.app_name), title(receive(data(null, "No title"))));
        assertEquals(app.getString(R.string.app_name), title(receive(notification(null, "No title"))));

        // After the "#" come letters, not a post id, so the whole title is kept, prefix included,
        // and no post opens.
        Notification shown = receive(data("#IU birthday_cafe", "Events near you"));
        assertEquals("#IU birthday_cafe", title(shown));
        assertFalse(startedActivities(tap(shown)).contains(PostAlarmActivity.class.getName()));
    }
}

/*
 * Checks the two notification channels that MApp creates at start, both named from the app_label
 * string: one with the suffix "service" at minimal importance, and one named by the label alone at
 * default importance.
 */
package com.branorix.fandom;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MAppTest {

    @Test
    public void startCreatesTheTwoNotificationChannelsOnce() {
        // Robolectric has already run MApp.onCreate before the test body starts, so both channels
        // exist without any call here.
        MApp app = (MApp) RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String label = app.getString(R.string.app_label);

        assertEquals(2, manager.getNotificationChannels().size());
        NotificationChannel service = manager.getNotificationChannel(label + "service");
        assertEquals(NotificationManager.IMPORTANCE_MIN, service.getImportance());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(label).getImportance());

        // Once the default channel is deleted, a second onCreate leaves a single channel, so a
        // repeat start does not rebuild the set.
        manager.deleteNotificationChannel(label);
        app.onCreate();
        assertEquals(1, manager.getNotificationChannels().size());
    }
}

/*
 * Launches through SplashActivity to MainActivity and checks what the first start does. The tests
 * shape the stub server's app record and the stored preferences access_date, update_version and
 * lockscreen_guide. These steer the daily app_info request and the popups it may open, which the
 * screen starts for a result.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.service.IWallpaperService;
import com.branorix.fandom.view.popup.PopupNotice;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stub.server.ApiServer;

/** From the launcher to the photo board, and the daily app-info check. */
public class AppStartTest extends AppHarness {

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = start(SplashActivity.class, launcher);
        assertTrue(splash.isFinishing());
        return follow(splash, MainActivity.class);
    }

    @Test
    public void launcherOpensThePhotoBoardWithTheServersPosts() {
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.listPhoto);
        // Only menu 0 posts are photo posts, so the grid must match that count exactly, not just
        // be non-empty.
        long photoPosts = ApiServer.state().posts.stream().filter(p -> p.menu == 0).count();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == photoPosts);
        // load_flag 0 marks the first page, and the paging test in BoardsTest sees 2 for the next
        // one.
        assertEquals(0, awaitRequest("/iw_posting/get_photo_list").get("load_flag").getAsInt());

        // The one-time guide, then the lock-screen service from onResume.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupNotice.class.getName(), guide.getComponent().getClassName());
        assertEquals(main.getString(R.string.login_complete_guide_title), guide.getStringExtra("PopupTitle"));
        assertEquals(IWallpaperService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutTheOverlayPermissionTheMainScreenAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = launch();
        assertTrue(startedActivities(main).contains(TedPermissionActivity.class.getName()));
    }

    @Test
    public void aLatestVersionShowsTheUpdatePopupWhoseOkOpensTheStoreAndCloses() {
        // 9.9.9 is set above the installed version, so the app_info reply leads to the update
        // popup.
        ApiServer.state().app.latest_version = "9.9.9";
        ApiServer.state().app.update_url = "https://example.org/update";
        // Marks the one-time guide as seen so it does not open ahead of the popup under test.
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        MainActivity main = launch();
        awaitRequest("/iw_common/app_info");
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        Intent popup = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(main.getString(R.string.update_title), popup.getStringExtra("PopupTitle"));
        // The offered version is stored before the user answers the popup.
        assertEquals("9.9.9", app.getDataManager().getPrefString("update_version", ""));
        shadowOf(main).receiveResult(popup, Activity.RESULT_OK, new Intent());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.org/update", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anInstalledVersionWithATwoDigitPartIsNotOlderThanAShorterStoredOne() {
        // Versions are compared part by part as numbers: 2 equals 2 and 10 is greater than 9. So
        // 2.10.0 is not older than the stored 2.9.0, and no update popup opens.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.10.0";
        app.getDataManager().setPrefString("update_version", "2.9.0");
        // Today's access_date keeps app_info from being sent, so a popup here could only come from
        // the stored update_version.
        app.getDataManager().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        MainActivity main = launch();
        assertFalse(startedActivities(main).contains(PopupNotice.class.getName()));
        // With no popup, the wallpaper service is the next service started.
        assertEquals(IWallpaperService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anEnabledNoticeShowsOnceADay() {
        // notice_enable 1 with a message makes the app_info reply open a popup titled with the
        // notice string and carrying that message.
        ApiServer.state().app.notice_enable = 1;
        ApiServer.state().app.notice_msg = "Server maintenance tonight";
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        MainActivity main = launch();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent notice = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(main.getString(R.string.notice), notice.getStringExtra("PopupTitle"));
        assertEquals("Server maintenance tonight", notice.getStringExtra("PopupMessage"));
    }

    @Test
    public void theCheckIsNotSentAgainTheSameDay() {
        // An access_date of today in yyyy.MM.dd form marks the daily check as already done.
        app.getDataManager().setPrefString("access_date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()));
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.listPhoto);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The photo list is awaited first, so the start has run far enough that a request would
        // already have gone out.
        assertNull(lastRequest("/iw_common/app_info"));
    }
}

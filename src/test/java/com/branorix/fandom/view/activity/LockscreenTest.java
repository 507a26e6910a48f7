/*
 * Checks the lock screen that the wallpaper service starts when the screen turns off: the post
 * request it sends for each source, its More and menu buttons, and its new-post badge.
 * screenOffAfterMain starts the main screen, builds the service that screen started, and
 * broadcasts SCREEN_OFF. showLockscreen builds a FirstActivity through a controller kept in
 * lockscreens, and stopLockscreens pauses and stops every one of them after each test. The source
 * is the lock_flag preference, which comes back in each request as get_flag.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.service.IWallpaperService;
import com.branorix.fandom.view.popup.PopupSettingFirst;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.ApiServer;
import stub.server.State;

/** The lock screen the service starts when the screen turns off, its post and its menu. */
public class LockscreenTest extends AppHarness {

    /** Opens the main screen, creates the service it starts, and turns the screen off; returns what started. */
    private Intent screenOffAfterMain() {
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The service is built from the intent main started and is given a start command, because
        // the test then expects the SCREEN_OFF broadcast to reach it.
        Robolectric.buildService(IWallpaperService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // Clears main's own starts, so the activity read at the end is the one the broadcast
        // causes.
        startedActivities(main);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so the looper is idled before reading; a
        // null result means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private final List<ActivityController<FirstActivity>> lockscreens = new ArrayList<>();

    /** Stops the lock screens the test showed, which ends their clock ticks with the test. */
    @After
    public void stopLockscreens() {
        for (ActivityController<FirstActivity> lock : lockscreens) {
            // Pause comes before stop, in the order of the activity lifecycle.
            lock.pause().stop();
        }
    }

    private FirstActivity showLockscreen(Intent intent) {
        // setup takes the activity through create, start and resume, so the screen sends its post
        // request right away.
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class, intent).setup();
        lockscreens.add(controller);
        FirstActivity lock = controller.get();
        View shown = lock.findViewById(R.id.layoutLockscreen);
        // The screen either shows its layout once the post has loaded or finishes itself, as it
        // does with no image or a server error; either one ends the wait.
        waitFor(() -> shown.getVisibility() == View.VISIBLE || lock.isFinishing());
        return lock;
    }

    private static String text(FirstActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenTurningOffStartsTheLockScreenWithAPostAndTheClock() {
        signIn(1002);
        Intent started = screenOffAfterMain();
        assertEquals(FirstActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from outside an activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        FirstActivity lock = showLockscreen(started);
        JsonObject sent = lastRequest("/iw_lockscreen/get_lockscreen_new");
        assertEquals(1002, sent.get("user_id").getAsLong());
        // lock_flag was never set here, and the request sends 0.
        assertEquals(0, sent.get("get_flag").getAsInt());
        ImageView frame = lock.findViewById(R.id.imgFrame);
        // The frame image is set only after its download, so the test waits until it is a bitmap.
        waitFor(() -> frame.getDrawable() instanceof BitmapDrawable);
        waitFor(() -> !text(lock, R.id.textTime).isEmpty() && !text(lock, R.id.textDate).isEmpty());
    }

    @Test
    public void eachSourceShowsTheServersPickAndMoreOpensThatPost() {
        signIn(1001);
        Intent opened = null;
        int postId = 0;
        // Each of flags 0 to 5 is stored as lock_flag before a fresh lock screen is built, and the
        // request must echo it as get_flag.
        for (int flag : new int[] {0, 1, 2, 3, 4, 5}) {
            app.getDataManager().setPrefInteger("lock_flag", flag);
            FirstActivity lock = showLockscreen(new Intent(app, FirstActivity.class));
            JsonObject sent = lastRequest("/iw_lockscreen/get_lockscreen_new");
            assertEquals(flag, sent.get("get_flag").getAsInt());
            // Flags 3, 4 and 5 also send post_tag: the string resource post_tag1, post_tag2 or
            // post_tag3, numbered by flag minus 2. Lower flags send no tag, so null is expected.
            String tag = flag >= 3 ? lock.getString(lock.getResources().getIdentifier("post_tag" + (flag - 2), "string", lock.getPackageName())) : null;
            assertEquals(tag, sent.has("post_tag") ? sent.get("post_tag").getAsString() : null);

            // More finishes the lock screen and opens main with the shown post's id in
            // LockscreenPostID, which is then matched against the stub data.
            lock.findViewById(R.id.layoutMore).performClick();
            opened = shadowOf(lock).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertTrue(lock.isFinishing());
            postId = opened.getIntExtra("LockscreenPostID", -1);
            State.Post post = ApiServer.state().post(postId);
            assertEquals(ApiServer.state().user(post.user_id).nickname, text(lock, R.id.textProfile));
            assertEquals(String.valueOf(ApiServer.state().starCount(post.post_id)), text(lock, R.id.textHeart));
            assertEquals(0, post.menu);
            // On top of the nickname and heart count matching the server, flag 1 must give post 6,
            // flag 2 a post among user 1001's scraps, and a tagged flag a post carrying that tag.
            if (flag == 1) {
                assertEquals(6, postId);
            } else if (flag == 2) {
                assertTrue(ApiServer.state().scraps.get(1001L).contains(postId));
            } else if (tag != null) {
                assertEquals(tag, post.tag);
            }
        }
        // Main is started with the last More intent and goes on to PostAlarmActivity, which asks
        // for the data of that same post.
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        RecyclerView media = follow(start(MainActivity.class, opened), PostAlarmActivity.class).findViewById(R.id.mediaList);
        waitFor(() -> media.getAdapter().getItemCount() > 0);
        assertEquals(postId, lastRequest("/iw_posting/get_post_data").get("post_id").getAsInt());
    }

    @Test
    public void theMenuChangesTheSourceAndTheScreenReloads() {
        FirstActivity lock = showLockscreen(new Intent(app, FirstActivity.class));
        lock.findViewById(R.id.btnLockMenu).performClick();
        // Peeking leaves the menu's start in the queue, and its intent also serves as the request
        // the result answers.
        Intent menuIntent = shadowOf(lock).peekNextStartedActivityForResult().intent;
        PopupSettingFirst menu = start(PopupSettingFirst.class, menuIntent);
        RecyclerView members = menu.findViewById(R.id.listMember);
        assertEquals(3, members.getAdapter().getItemCount());
        // The list holds three sources, and Drama sits at position 2.
        RecyclerView.ViewHolder drama = members.findViewHolderForAdapterPosition(2);
        assertEquals("Drama", ((TextView) drama.itemView.findViewById(R.id.textMember)).getText().toString());
        drama.itemView.performClick();
        // The menu does not close at once on a click, so one second of looper time is run before
        // checking that it finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isFinishing());
        // Picking Drama stores lock_flag 5, so the reload below sends the tag for flag 5.
        assertEquals(5, app.getDataManager().getPrefInteger("lock_flag", 0));

        // Counted before the result is delivered, so the wait below looks for exactly one new
        // request.
        int before = requestCount("/iw_lockscreen/get_lockscreen_new");
        shadowOf(lock).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        waitFor(() -> requestCount("/iw_lockscreen/get_lockscreen_new") == before + 1);
        assertEquals("IU Drama", lastRequest("/iw_lockscreen/get_lockscreen_new").get("post_tag").getAsString());
    }

    @Test
    public void withTheSettingOffTheScreenTurningOffStartsNothing() {
        // With lockscreen_3 false nothing is started, and screenOffAfterMain returns null.
        app.getDataManager().setPrefBoolean("lockscreen_3", false);
        assertNull(screenOffAfterMain());
    }

    @Test
    public void aPostWithoutAnImageOrAServerErrorClosesTheLockScreen() {
        // Under flag 2 the stub picks a post without an image, and the screen finishes.
        app.getDataManager().setPrefInteger("lock_flag", 2);
        assertTrue(showLockscreen(new Intent(app, FirstActivity.class)).isFinishing());
        // A null post list makes the stub fail the request, and the screen finishes as well.
        ApiServer.state().posts = null;
        assertTrue(showLockscreen(new Intent(app, FirstActivity.class)).isFinishing());
    }

    @Test
    public void theNewBadgeShowsWhenTheTotalGrewByMoreThanTenSinceTheLastVisit() {
        // This is the stub's live list, so growing it changes the total that later lock screens
        // receive.
        List<State.Post> posts = ApiServer.state().posts;
        FirstActivity lock = showLockscreen(new Intent(app, FirstActivity.class));
        assertEquals(View.GONE, lock.findViewById(R.id.imgNew).getVisibility());
        lock.findViewById(R.id.layoutMore).performClick();
        // More stores the current total of 6 as seen.
        assertEquals(6, app.getDataManager().getPrefInteger("post_total_num", -1));

        // Doubling to 12 is 6 more than the 6 seen, so there is no badge; doubling again to 24 is
        // 18 more, so the badge shows.
        posts.addAll(new ArrayList<>(posts));
        assertEquals(View.GONE, showLockscreen(new Intent(app, FirstActivity.class)).findViewById(R.id.imgNew).getVisibility());
        posts.addAll(new ArrayList<>(posts));
        assertEquals(View.VISIBLE, showLockscreen(new Intent(app, FirstActivity.class)).findViewById(R.id.imgNew).getVisibility());
    }

    @Test
    public void moreOnTheOlderLockScreenWithoutABadgeSavesTheTotalAsSeen() {
        // The older LockscreenActivity is started directly, so no controller is kept for it.
        LockscreenActivity lock = start(LockscreenActivity.class, new Intent(app, LockscreenActivity.class));
        View shown = lock.findViewById(R.id.layoutLockscreen);
        waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lock.findViewById(R.id.imgNew).getVisibility());
        lock.findViewById(R.id.layoutMore).performClick();
        assertEquals(6, app.getDataManager().getPrefInteger("post_total_num", -1));
    }
}

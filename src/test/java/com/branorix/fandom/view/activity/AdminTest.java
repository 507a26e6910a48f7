/*
 * Exercises the manager actions of PhotoActivity against the stub server. open signs in, finds the
 * post's position in the main grid's PhotoListAdapter, clicks that row to reach PhotoActivity and
 * only then sets Definition.ADMIN_MODE. answer plays a popup the screen started and hands its
 * result back. Each test checks the server's state and that the main grid loses the post once
 * PhotoActivity's result reaches it.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.PhotoListAdapter;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupMenuManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;

import stub.server.ApiServer;
import stub.server.State;

/** In admin mode the photo screen's manager menu deletes any post or moves it to a community board. */
public class AdminTest extends AppHarness {

    /**
     * Kept so a test can hand PhotoActivity's result back to the main screen and compare the
     * grid's item count before and after.
     */
    private MainActivity main;
    private RecyclerView grid;

    @After
    public void adminOff() {
        // ADMIN_MODE is static, so without this reset it would stay on for later tests in the same
        // process.
        Definition.ADMIN_MODE = false;
    }

    /** Signs in, taps the post on the main photo grid and turns admin mode on, as a debuggable build would. */
    private PhotoActivity open(long userId, int postId) {
        signIn(userId);
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        startedActivities(main);
        grid = main.findViewById(R.id.listPhoto);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        PhotoListAdapter posts = (PhotoListAdapter) grid.getAdapter();
        int position = 0;
        // The search is linear, so the post must already be in the loaded page for getItem to find
        // it.
        while (posts.getItem(position).post_id != postId) {
            position++;
        }
        grid.scrollToPosition(position);
        // Idling the main looper lets the scroll lay out the row, so its view holder exists for
        // the click.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        PhotoActivity photo = follow(main, PhotoActivity.class);
        RecyclerView media = photo.findViewById(R.id.mediaList);
        waitFor(() -> media.getAdapter().getItemCount() > 0);
        // Admin mode is switched on after the post screen has loaded, so only the menu taps that
        // follow run with it.
        Definition.ADMIN_MODE = true;
        return photo;
    }


    /** Builds the popup the activity started last, taps the button and hands the result back. */
    private static void answer(Activity from, Class<? extends Activity> type, int button) {
        Activity popup = start(type, shadowOf(from).getNextStartedActivity());
        popup.findViewById(button).performClick();
        giveBack(from, popup);
    }

    @Test
    public void theManagerDeletesAnotherUsersCommentAndPost() {
        // User 1002 is marked admin on the server. The move test signs in user 1001 without this
        // mark.
        ApiServer.state().user(1002).admin = true;
        PhotoActivity photo = open(1002, 1);
        photo.findViewById(R.id.layoutComment).performClick();
        CommentActivity comments = follow(photo, CommentActivity.class);
        RecyclerView list = comments.findViewById(R.id.commentList);
        // Post 1 has two comments. Row 0 is comment 2, which the manager deletes through the plain
        // PopupMenu.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMenu).performClick();
        answer(comments, PopupMenu.class, R.id.btnDelete);
        waitFor(() -> ApiServer.state().comments.stream().noneMatch(c -> c.comment_id == 2));

        int before = grid.getAdapter().getItemCount();
        photo.findViewById(R.id.btnMenu).performClick();
        answer(photo, PopupMenuManager.class, R.id.btnDelete);
        // Deleting the post finishes PhotoActivity at once. The grid only drops the post after
        // that result is handed to main.
        assertTrue(photo.isFinishing());
        giveBack(main, photo);
        waitFor(() -> ApiServer.state().post(1) == null);
        waitFor(() -> grid.getAdapter().getItemCount() == before - 1);
    }

    @Test
    public void theManagerMovesAPhotoPostToACommunityBoard() {
        PhotoActivity photo = open(1001, 6);
        int before = grid.getAdapter().getItemCount();
        photo.findViewById(R.id.btnMenu).performClick();
        answer(photo, PopupMenuManager.class, R.id.btnMove2);
        JsonObject sent = awaitRequest("/iw_posting/move_post");
        assertFalse(sent.has("random_key") || sent.has("session_key"));
        waitFor(photo::isFinishing);
        // On the server post 6 ends on menu 1, sub_menu 2, with a title built from the nickname
        // JisuDaily followed by the move_community_menu_title string.
        State.Post moved = ApiServer.state().post(6);
        assertEquals(1, moved.menu);
        assertEquals(2, moved.sub_menu);
        assertEquals("JisuDaily" + photo.getString(R.string.move_community_menu_title), moved.title);

        giveBack(main, photo);
        // The count drops by one as soon as the result is handed back, without a wait.
        assertEquals(before - 1, grid.getAdapter().getItemCount());
    }
}

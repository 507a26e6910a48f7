/*
 * Exercises how posts are opened and acted on, through the stub API server and the shared
 * AppHarness helpers. A post is reached from the main grid, a community board, a push or
 * lockscreen intent extra, or the scrapbook. Each test then checks the request the app sent, the
 * server state that changed, the toast shown and how the calling list updates once the screen is
 * handed back. The helpers find rows by item id, scroll blocks into view, add blocks to the
 * server's post before the screen loads, and run the post menu while checking which actions it
 * offers.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupSelection;
import com.branorix.fandom.view.popup.PopupSideMenu;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import stub.server.ApiServer;
import stub.server.State;

/** Reading a post from the boards or a push, and liking, reporting, scrapping, deleting it. */
public class PostTest extends AppHarness {
    /**
     * The main screen last started by openMain, used as the caller when following into a post and
     * when returning from it.
     */
    private MainActivity main;

    private RecyclerView openMain() {
        main = start(MainActivity.class, new Intent());
        RecyclerView grid = main.findViewById(R.id.listPhoto);
        // Waits until at least one grid row exists, so callers can look rows up by id straight
        // away.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** The row of the list that shows the post. */
    private static View row(RecyclerView list, long postId) {
        // Only attached children are searched, so a post scrolled off screen is reported as having
        // no row. A match relies on the adapter using the post id as its stable item id.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildItemId(list.getChildAt(i)) == postId) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for post " + postId);
    }

    private PhotoActivity openPhoto(long postId) {
        row(openMain(), postId).performClick();
        return follow(main, PhotoActivity.class);
    }

    private static RecyclerView loaded(Activity post, int rows) {
        RecyclerView media = post.findViewById(R.id.mediaList);
        waitFor(() -> media.getAdapter().getItemCount() == rows);
        return media;
    }

    /** The row of the post's block at the position, scrolled into view. */
    private static View block(RecyclerView media, int position) {
        // scrollToPosition only requests a layout; the wait lets it happen before
        // findViewByPosition is trusted.
        media.scrollToPosition(position);
        waitFor(() -> media.getLayoutManager().findViewByPosition(position) != null);
        return media.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches from the decor view so ids inside the whole window are found, not only those
        // inside one row.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Adds a block to the server's post. */
    private static void addBlock(int postId, int type, String contents, String options) {
        State.Post post = ApiServer.state().post(postId);
        State.Media block = new State.Media();
        // Ids and order follow the block count. For example, adding to a post that already holds 2
        // blocks gives media_id 202 and order 2. The block must be added before the post screen
        // loads its media to be seen.
        block.media_id = 200 + post.media.size();
        block.post_id = postId;
        block.order = post.media.size();
        block.type = type;
        block.contents = contents;
        block.options = options;
        post.media.add(block);
    }

    private static void back(Activity caller, Activity shown) {
        shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key alone only finishes the shown screen; giveBack then passes its result to
        // the caller.
        giveBack(caller, shown);
    }

    /** Opens the post's menu, checks which actions it offers, taps one and hands the choice back. */
    private static void menu(Activity post, Set<Integer> offered, int button) {
        post.findViewById(R.id.btnMenu).performClick();
        PopupMenu popup = follow(post, PopupMenu.class);
        for (int id : List.of(R.id.btnModify, R.id.btnDelete, R.id.btnScrap, R.id.btnReport)) {
            // Each of the four actions must be visible exactly when it is in offered, so an extra
            // or a missing action fails the test.
            assertEquals(offered.contains(id), popup.findViewById(id).getVisibility() == View.VISIBLE);
        }
        popup.findViewById(button).performClick();
        giveBack(post, popup);
    }

    private void awaitToast(int text) {
        String expected = app.getString(text);
        // Matches on the text, not merely on some toast appearing, so a toast from an earlier step
        // only counts if its text is the expected one.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGridItemOpensThePhotoPost() {
        PhotoActivity photo = openPhoto(6);
        // The grid tap must ask the server for post 6's media.
        assertEquals(6, awaitRequest("/iw_posting/get_media").get("post_id").getAsInt());
        RecyclerView media = loaded(photo, 1);
        assertEquals("JisuDaily", text(photo, R.id.textProfile));
        assertEquals("0", text(photo, R.id.textLike));
        assertEquals("Front row", text(media.getChildAt(0), R.id.textImgContents));

        photo.findViewById(R.id.imgProfile).performClick();
        follow(photo, ProfileActivity.class);
        // The profile opened from the post's header belongs to the post's author, user 1003.
        assertEquals(1003, awaitRequest("/iw_common/get_profile_info").get("profile_id").getAsInt());
    }

    @Test
    public void aCommunityRowOpensThePostWithItsBlocksInOrder() throws IOException {
        // A local page supplies the title and description that the link preview should show.
        HttpServer site = page("Sketch tips", "Pencil basics");
        // Block type 2 is a link block, the same type used for the previews checked further down.
        addBlock(11, 2, "http://127.0.0.1:" + site.getAddress().getPort() + "/tips", null);
        try {
            openMain();
            main.findViewById(R.id.layoutCommunity).performClick();
            RecyclerView board = main.findViewById(R.id.listPost);
            // The board lists 3 posts before filtering; the first community menu narrows it to
            // post 11 alone.
            waitFor(() -> board.getAdapter().getItemCount() == 3);
            main.findViewById(R.id.layoutCommunityMenu1).performClick();
            waitFor(() -> board.getChildCount() == 1 && board.getChildItemId(board.getChildAt(0)) == 11);
            board.getChildAt(0).performClick();
            PostActivity post = follow(main, PostActivity.class);
            // The 4 rows are the post's blocks plus the added link and the footer, in the order
            // the comment below describes.
            RecyclerView media = loaded(post, 4);
            assertEquals("Fan art", text(post, R.id.textTitle));

            // Styled text "18_3000_1_1", the image with its caption, the link preview, then the footer.
            TextView styled = block(media, 0).findViewById(R.id.textContents);
            assertEquals("I drew this over the weekend.", styled.getText().toString());
            // 18 sp is converted to pixels with the device's display metrics, then compared within
            // 0.01.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, post.getResources().getDisplayMetrics()), styled.getTextSize(), 0.01);
            assertEquals(post.getColor(R.color.color_pink), styled.getCurrentTextColor());
            // The mask drops vertical gravity bits, so only the horizontal centring is compared.
            assertEquals(Gravity.CENTER_HORIZONTAL, styled.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            assertEquals("Pencil and ink", text(block(media, 1), R.id.textImgContents));
            View preview = block(media, 2);
            // The preview is fetched asynchronously, so its title is awaited rather than read at
            // once.
            waitFor(() -> "Sketch tips".equals(text(preview, R.id.linkURLTitle)));
            assertEquals("Pencil basics", text(preview, R.id.linkURL));
            assertEquals("JisuDaily", text(block(media, 3), R.id.textProfile));

            post.findViewById(R.id.textProfile).performClick();
            // Tapping the footer's profile name starts an activity whose ProfileID extra carries
            // the author's id.
            assertEquals(1003, shadowOf(post).getNextStartedActivity().getIntExtra("ProfileID", -1));
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void aPushOrLockscreenExtraOpensThePost() {
        signIn(1002);
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        // An AlarmPostID extra makes the main screen open post 11 in PostAlarmActivity, which
        // requests the post data and then its media.
        main = start(MainActivity.class, new Intent().putExtra("AlarmPostID", 11));
        PostAlarmActivity post = follow(main, PostAlarmActivity.class);
        assertEquals(11, awaitRequest("/iw_posting/get_post_data").get("post_id").getAsInt());
        RecyclerView media = loaded(post, 3);
        assertEquals(11, lastRequest("/iw_posting/get_media").get("post_id").getAsInt());
        assertEquals("Fan art", text(post, R.id.textTitle));
        assertEquals("I drew this over the weekend.", text(block(media, 0), R.id.textContents));

        // A like changes the post, which is on no row of the list: the main screen keeps its rows.
        RecyclerView grid = main.findViewById(R.id.listPhoto);
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        post.findViewById(R.id.layoutLike).performClick();
        awaitToast(R.string.write_star_send);
        back(main, post);
        assertEquals(6, grid.getAdapter().getItemCount());

        // postview_num is set to 7 so its reset to 0 after a lockscreen open can be seen.
        app.getDataManager().setPrefInteger("postview_num", 7);
        main = start(MainActivity.class, new Intent().putExtra("LockscreenPostID", 3));
        post = follow(main, PostAlarmActivity.class);
        // The lockscreen post id reaches PostAlarmActivity as its GetPostID extra.
        assertEquals(3, post.getIntent().getIntExtra("GetPostID", -1));
        assertEquals(0, app.getDataManager().getPrefInteger("postview_num", -1));
        RecyclerView lockscreenMedia = post.findViewById(R.id.mediaList);
        waitFor(() -> lockscreenMedia.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aLikeIsCountedAndTheListShowsIt() {
        signIn(1001);
        PhotoActivity photo = openPhoto(6);
        loaded(photo, 1);
        photo.findViewById(R.id.layoutLike).performClick();
        // A post like is sent with value_id set to the post id and star_type 0.
        JsonObject star = awaitRequest("/iw_posting/set_post_star");
        assertEquals(6, star.get("value_id").getAsInt());
        assertEquals(0, star.get("star_type").getAsInt());
        awaitToast(R.string.write_star_send);
        // The like count on screen rises from "0" to "1" without reloading the post.
        assertEquals("1", text(photo, R.id.textLike));
        // The server records the like under post 6 by user 1001.
        assertTrue(ApiServer.state().stars.get(6).contains(1001L));

        back(main, photo);
        RecyclerView grid = main.findViewById(R.id.listPhoto);
        // After returning, the grid row's heart count must show the new like.
        waitFor(() -> "1".equals(text(row(grid, 6), R.id.textHeart)));
    }

    @Test
    public void aReportIsSentForThePost() {
        signIn(1001);
        openMain();
        main.findViewById(R.id.layoutCommunity).performClick();
        RecyclerView board = main.findViewById(R.id.listPost);
        // Waits both for the 3 items and for attached rows, since row() only looks at attached
        // children.
        waitFor(() -> board.getAdapter().getItemCount() == 3 && board.getChildCount() > 0);
        row(board, 14).performClick();
        PostActivity post = follow(main, PostActivity.class);
        loaded(post, 2);
        // A signed-in user who did not write post 14 is offered report and nothing else.
        menu(post, Set.of(R.id.btnReport), R.id.btnReport);
        JsonObject report = awaitRequest("/iw_posting/report");
        assertEquals(14, report.get("post_id").getAsInt());
        // A report on the post itself carries comment_id -1 and report_type 0.
        assertEquals(-1, report.get("comment_id").getAsInt());
        assertEquals(0, report.get("report_type").getAsInt());
        awaitToast(R.string.post_report_complete);
        assertTrue(ApiServer.state().reports.stream().anyMatch(r -> r.user_id == 1001 && r.post_id == 14));
    }

    @Test
    public void aScrapLandsInTheScrapbookAndTappingAgainTakesItOut() {
        signIn(1002);
        PhotoActivity photo = openPhoto(6);
        loaded(photo, 1);
        // A non-author of post 6 is offered scrap and report.
        menu(photo, Set.of(R.id.btnScrap, R.id.btnReport), R.id.btnScrap);
        assertEquals(6, awaitRequest("/iw_posting/scrap").get("post_id").getAsInt());
        awaitToast(R.string.post_scrap_complete);
        back(main, photo);

        main.findViewById(R.id.btnMenu).performClick();
        PopupSideMenu side = follow(main, PopupSideMenu.class);
        side.findViewById(R.id.textScrap).performClick();
        // The side menu finishes after its tap; giveBack runs only once it is finishing, so the
        // caller receives its choice.
        waitFor(side::isFinishing);
        giveBack(main, side);
        ScrapActivity scraps = follow(main, ScrapActivity.class);
        RecyclerView grid = scraps.findViewById(R.id.tagPostList);
        // The scrapbook must list exactly one row, post 6.
        waitFor(() -> grid.getChildCount() == 1 && grid.getChildItemId(grid.getChildAt(0)) == 6);

        grid.getChildAt(0).performClick();
        PhotoActivity again = follow(scraps, PhotoActivity.class);
        loaded(again, 1);
        // Choosing scrap on a post already scrapped removes it again: the toast says cancelled and
        // the server's scrap list for 1002 is empty.
        menu(again, Set.of(R.id.btnScrap, R.id.btnReport), R.id.btnScrap);
        awaitToast(R.string.post_scrap_cancel);
        assertTrue(ApiServer.state().scraps.get(1002L).isEmpty());
    }

    @Test
    public void deletingOnesOwnPostRemovesItsRow() {
        signIn(1003);
        PhotoActivity photo = openPhoto(6);
        loaded(photo, 1);
        // The author of post 6 is offered delete and nothing else.
        menu(photo, Set.of(R.id.btnDelete), R.id.btnDelete);
        // After deleting, the post screen finishes and hands its result back to the main screen,
        // which updates its list.
        giveBack(main, photo);
        JsonObject delete = awaitRequest("/iw_posting/del_post");
        assertEquals(6, delete.get("post_id").getAsInt());
        assertEquals(1003, delete.get("a_user_id").getAsInt());
        awaitToast(R.string.popup_post_menu_delete_complete);
        RecyclerView grid = main.findViewById(R.id.listPhoto);
        // The grid drops from 6 to 5 rows, and post 5 moves to the top now that post 6 is gone.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(5, grid.getAdapter().getItemId(0));
        assertNull(ApiServer.state().post(6));
    }

    @Test
    public void theServersAlreadyAndOwnPostAnswers() {
        signIn(1003);
        PhotoActivity own = openPhoto(6);
        loaded(own, 1);
        own.findViewById(R.id.layoutLike).performClick();
        // Liking one's own post is refused by the server, which answers with the self-like
        // message.
        awaitToast(R.string.post_star_self);
        back(main, own);

        row(main.findViewById(R.id.listPhoto), 5).performClick();
        PhotoActivity other = follow(main, PhotoActivity.class);
        loaded(other, 2);
        other.findViewById(R.id.layoutLike).performClick();
        awaitToast(R.string.write_star_send);
        other.findViewById(R.id.layoutLike).performClick();
        // A second like on the same post is refused as already given; the count stays at "1".
        awaitToast(R.string.post_star_alreay);
        assertEquals("1", text(other, R.id.textLike));

        // JisuDaily reported post 5 before.
        menu(other, Set.of(R.id.btnScrap, R.id.btnReport), R.id.btnReport);
        // The server refuses this report because post 5 was already reported by that user.
        awaitToast(R.string.post_report_already);
    }

    @Test
    public void aLoggedOutTapOpensTheLoginPrompt() {
        PhotoActivity photo = openPhoto(6);
        loaded(photo, 1);
        photo.findViewById(R.id.btnMenu).performClick();
        // The menu tap and the like tap each open a login prompt. follow takes one, and the next
        // started activity is checked to be the other.
        photo.findViewById(R.id.layoutLike).performClick();
        PopupSelection prompt = follow(photo, PopupSelection.class);
        assertEquals(photo.getString(R.string.popup_login), prompt.getIntent().getStringExtra("PopupTitle"));
        assertEquals(PopupSelection.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
        // No like request may reach the server while signed out.
        assertNull(lastRequest("/iw_posting/set_post_star"));

        // The first button of the prompt leads to the login screen.
        prompt.findViewById(R.id.btnPopupFirst).performClick();
        giveBack(photo, prompt);
        assertEquals(LoginActivity.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledImageRowShowsItsCaption() {
        List<State.Media> blocks = ApiServer.state().post(6).media;
        String image = blocks.get(0).contents;
        blocks.clear();
        for (int i = 0; i < 12; i++) {
            // Twelve image blocks of the same picture, where blocks 0 to 3 have an empty caption
            // and 4 to 11 have "Caption i".
            addBlock(6, 1, image, i < 4 ? "" : "Caption " + i);
        }
        RecyclerView media = loaded(openPhoto(6), 12);
        for (int step = 0; step < 30; step++) {
            // Thirty scrolls of 150 px recycle rows through the list, so holders bound with a
            // caption are reused for rows without one.
            media.scrollBy(0, 150);
            waitFor(() -> true);
            for (int i = 0; i < media.getChildCount(); i++) {
                int position = media.getChildAdapterPosition(media.getChildAt(i));
                TextView caption = media.getChildAt(i).findViewById(R.id.textImgContents);
                // Each attached row's caption must be visible exactly when its position is 4 or
                // more; the message names the failing row.
                assertEquals("row " + position, position >= 4, caption.getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void aLatePreviewLeavesTheRowItsHolderShowsNow() throws IOException {
        HttpServer site = page("Sketch tips", "Pencil basics");
        // The first link's page answers only once the list has moved on.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer old = page("Old news", "From before", gate);
        ApiServer.state().post(6).media.clear();
        // Block 0 links to the held page and blocks 1 to 29 to the prompt one, giving 30 link
        // rows.
        addBlock(6, 2, "http://127.0.0.1:" + old.getAddress().getPort() + "/", null);
        for (int i = 1; i < 30; i++) {
            addBlock(6, 2, "http://127.0.0.1:" + site.getAddress().getPort() + "/" + i, null);
        }
        try {
            RecyclerView media = loaded(openPhoto(6), 30);
            View first = block(media, 0);
            // Scrolls on until the first row's view is bound to another link.
            for (int step = 0; first.getParent() == null || media.getChildAdapterPosition(first) <= 0; step++) {
                assertTrue(step < 100);
                media.scrollBy(0, 150);
                waitFor(() -> true);
            }
            // The reused view first shows its new link's title.
            waitFor(() -> "Sketch tips".equals(text(first, R.id.linkURLTitle)));
            // Releasing the gate lets the old page answer; the next second gives that late
            // response time to arrive.
            gate.countDown();
            long end = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end);
            // The late preview for block 0 must not overwrite the view now bound to another link.
            assertEquals("Sketch tips", text(first, R.id.linkURLTitle));
        } finally {
            // The gate is released again in finally, so the old page's handler does not stay
            // blocked when the test fails early.
            gate.countDown();
            site.stop(0);
            old.stop(0);
        }
    }
}

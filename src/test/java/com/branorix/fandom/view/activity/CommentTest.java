/*
 * Runs CommentActivity against the stub server's comments. openComments builds the PostData placed
 * in the static DataManager.postData. It starts PhotoActivity or PostActivity according to the
 * post's menu, taps the comment area and waits for a first page of at most 20 rows. row lays the
 * list out so holders exist, and menu and choose drive a row's popup. The tests compare rows, the
 * title counter, requests sent and server state.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.view.popup.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stub.server.ApiServer;
import stub.server.State;

/** A post's comments, read, written, replied to, deleted and reported. */
public class CommentTest extends AppHarness {

    /**
     * The post screen that opened the comments, kept so the count handed back can be checked on
     * it.
     */
    private Activity post;

    /** Opens the post as its list hands it on, then its comment area. */
    private CommentActivity openComments(int postId) {
        State.Post p = ApiServer.state().post(postId);
        PostData data = new PostData();
        data.post_id = p.post_id;
        data.user_id = p.user_id;
        data.date = p.date;
        // The count comes from the server so the wait knows the first page's size. For post 1,
        // min(20, 2) gives 2, and for the long list min(20, 25) gives 20.
        data.comment = ApiServer.state().commentCount(postId);
        DataManager.postData = data;
        // Posts on menu 1 open in PostActivity, and all others open in PhotoActivity.
        Class<? extends Activity> screen = p.menu == 1 ? PostActivity.class : PhotoActivity.class;
        post = start(screen, new Intent());
        post.findViewById(R.id.layoutComment).performClick();
        CommentActivity comments = follow(post, CommentActivity.class);
        waitFor(() -> list(comments).getAdapter().getItemCount() == Math.min(20, data.comment));
        return comments;
    }

    private static RecyclerView list(CommentActivity comments) {
        return comments.findViewById(R.id.commentList);
    }

    private static View row(CommentActivity comments, int position) {
        RecyclerView list = list(comments);
        // Without a measure and a layout at 480 by 2000, the list has no attached holders and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(Activity screen) {
        return text(screen.getWindow().getDecorView(), R.id.textTitle);
    }

    private static void send(CommentActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.editComment)).setText(text);
        ShadowToast.reset();
        comments.findViewById(R.id.btnSend).performClick();
        // The reset makes the wait return only on a toast raised by this send.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /** Taps the row's menu button and shows the popup the screen opened. */
    private static PopupMenu menu(CommentActivity comments, int position) {
        row(comments, position).findViewById(R.id.btnMenu).performClick();
        // The popup is built from the intent started for a result, so its answer can be given back
        // to the comment screen.
        return start(PopupMenu.class, shadowOf(comments).getNextStartedActivityForResult().intent);
    }

    private static void choose(CommentActivity comments, PopupMenu popup, int button) {
        popup.findViewById(button).performClick();
        giveBack(comments, popup);
    }

    @Test
    public void theCommentAreaListsThePostsCommentsWithTheAddresseeApart() {
        CommentActivity comments = openComments(1);
        assertEquals(0, lastRequest("/iw_posting/get_comment").get("offset").getAsInt());
        // The title counts the post's comments, and post 1 has 2.
        assertEquals("Comment : 2", title(comments));
        // Row 0 is the newer comment, a reply whose addressee shows apart from its text. The plain
        // comment in row 1 hides that field.
        View reply = row(comments, 0);
        assertEquals("JisuDaily", text(reply, R.id.textNickname));
        assertEquals("@Minho22", text(reply, R.id.textRecommentName));
        assertEquals("agreed", text(reply, R.id.textComment));
        assertEquals(View.GONE, row(comments, 1).findViewById(R.id.textRecommentName).getVisibility());
        assertEquals("So pretty!", text(row(comments, 1), R.id.textComment));
    }

    /** Post 1's comment area with 23 more comments, 25 in all, laid out 800 pixels high. */
    private RecyclerView longList() {
        for (int i = 0; i < 23; i++) {
            State.Comment c = new State.Comment();
            c.comment_id = 100 + i;
            c.post_id = 1;
            c.user_id = 1002;
            c.comment = "c" + i;
            c.date = "2025-06-04 10:00:00";
            ApiServer.state().comments.add(c);
        }
        RecyclerView list = list(openComments(1));
        list.measure(0, 0);
        // At 800 pixels high only part of the 20 rows is attached, so reaching row 19 takes a real
        // scroll.
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void theEndOfALongListLoadsMore() {
        RecyclerView list = longList();
        // Reaching row 19, the last of the first page, asks for the next page from offset 20,
        // which brings the 5 remaining comments.
        list.smoothScrollToPosition(19);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(20, lastRequest("/iw_posting/get_comment").get("offset").getAsInt());
    }

    @Test
    public void theEndReachedTwiceBeforeThePageArrivesLoadsItOnce() {
        RecyclerView list = longList();
        // Holding the page request keeps it in flight while the end is reached a second time.
        ApiServer.hold("/iw_posting/get_comment");
        for (int i = 0; i < 2; i++) {
            list.scrollToPosition(0);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            list.smoothScrollToPosition(19);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        // Two requests in all: the first page and the held next page.
        waitFor(() -> requestCount("/iw_posting/get_comment") >= 2);
        ApiServer.release("/iw_posting/get_comment");
        waitFor(() -> list.getAdapter().getItemCount() >= 25);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After the release there are still 25 rows and 2 requests, so the second reach of the end
        // neither sent another request nor doubled the page.
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(2, requestCount("/iw_posting/get_comment"));
    }

    @Test
    public void aWrittenCommentIsListedAndItsCountHandedBackToThePost() {
        signIn(1002);
        CommentActivity comments = openComments(1);
        send(comments, "Lovely");
        // The new comment goes to row 0, and the count rises from 2 to 3.
        waitFor(() -> list(comments).getAdapter().getItemCount() == 3);
        assertEquals("Lovely", lastRequest("/iw_posting/add_comment").get("comment").getAsString());
        assertEquals("", ((EditText) comments.findViewById(R.id.editComment)).getText().toString());
        assertEquals("Lovely", text(row(comments, 0), R.id.textComment));
        assertEquals("Comment : 3", title(comments));

        // Back sets RESULT_OK. Handing that result to the post screen updates its counter to 3.
        comments.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        shadowOf(post).receiveResult(comments.getIntent(), Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        assertEquals("3", text(post.getWindow().getDecorView(), R.id.textComment));
    }

    @Test
    public void theReplyTextAddressesTheCommentsAuthor() {
        signIn(1001);
        CommentActivity comments = openComments(9);
        // Tapping reply on row 0 fills the field with "@", the author's name and a space.
        row(comments, 0).findViewById(R.id.textRecomment).performClick();
        EditText field = comments.findViewById(R.id.editComment);
        assertEquals("@JisuDaily ", field.getText().toString());
        // The app splits "@JisuDaily see you" into the addressee and the text, as row 0 then
        // shows.
        send(comments, field.getText() + "see you");
        waitFor(() -> list(comments).getAdapter().getItemCount() == 2);
        View reply = row(comments, 0);
        assertEquals("@JisuDaily", text(reply, R.id.textRecommentName));
        assertEquals("see you", text(reply, R.id.textComment));
    }

    @Test
    public void oneDeletesOnesOwnComment() {
        signIn(1003);
        CommentActivity comments = openComments(1);
        PopupMenu popup = menu(comments, 0);
        // On one's own comment the menu hides Report.
        assertEquals(View.GONE, popup.findViewById(R.id.btnReport).getVisibility());
        choose(comments, popup, R.id.btnDelete);
        waitFor(() -> list(comments).getAdapter().getItemCount() == 1);
        // Row 0 is comment 2, written by the signed-in user 1003. Once it is deleted the server
        // keeps one comment, and the title follows.
        assertEquals(2, lastRequest("/iw_posting/del_comment").get("comment_id").getAsInt());
        assertEquals(1, ApiServer.state().commentCount(1));
        assertEquals("So pretty!", text(row(comments, 0), R.id.textComment));
        assertEquals("Comment : 1", title(comments));
    }

    @Test
    public void oneReportsAnothersComment() {
        signIn(1001);
        CommentActivity comments = openComments(1);
        // Row 1 is comment 1. The report goes out with report_type 1 and is stored under comment 1
        // and user 1001.
        choose(comments, menu(comments, 1), R.id.btnReport);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(comments.getString(R.string.post_report_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, lastRequest("/iw_posting/report").get("report_type").getAsInt());
        assertEquals(1, ApiServer.state().reports.stream().filter(r -> r.comment_id == 1 && r.user_id == 1001).count());
    }

    @Test
    public void anEmptyOrAbusiveCommentIsNotListed() {
        signIn(1002);
        CommentActivity comments = openComments(1);
        // With an empty field the send is refused before any request, so none reaches the server.
        comments.findViewById(R.id.btnSend).performClick();
        assertEquals(comments.getString(R.string.write_comment_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, requestCount("/iw_posting/add_comment"));

        // Abusive text is turned down with a toast. Nothing is added on the server, and the title
        // stays at 2.
        send(comments, "you idiot");
        assertEquals(comments.getString(R.string.write_text_abuse), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ApiServer.state().commentCount(1));
        assertEquals("Comment : 2", title(comments));
    }

    @Test
    public void anothersCommentOffersNoDeleteAndIsReportedOnce() {
        signIn(1001);
        CommentActivity comments = openComments(1);
        // Two rounds on the same comment: the first report is accepted, and the second gets the
        // already-reported toast without adding a record.
        for (int i = 0; i < 2; i++) {
            PopupMenu popup = menu(comments, 0);
            assertEquals(View.GONE, popup.findViewById(R.id.btnDelete).getVisibility());
            ShadowToast.reset();
            choose(comments, popup, R.id.btnReport);
            waitFor(() -> ShadowToast.getLatestToast() != null);
        }
        assertEquals(comments.getString(R.string.post_report_already), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ApiServer.state().reports.stream().filter(r -> r.comment_id == 2).count());
    }
}

/*
 * Checks the lists behind MainActivity's board and tag buttons against the stub server. Each tap
 * is followed by next, which waits for the request count on a path to pass the number already seen
 * and returns the body the app sent. It then waits on the ids the adapter holds. The listPhoto
 * grid serves both the photo and GIF boards, listPost the community boards, and listTag the member
 * tags.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.ApiServer;
import stub.server.State;

/** The photo, GIF and community boards of the main screen, their sort, member tags and paging. */
public class BoardsTest extends AppHarness {
    private MainActivity main;

    private RecyclerView open() {
        // An empty Intent is enough. The wait needs attached rows, not only adapter items.
        main = start(MainActivity.class, new Intent());
        RecyclerView grid = main.findViewById(R.id.listPhoto);
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /** The post ids the list holds, in order. */
    private static List<Long> ids(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    /** Waits for a new request to the path (the count of earlier ones given) and returns it. */
    private static JsonObject next(String path, int before) {
        // The earlier count is needed because older requests to the same path would otherwise
        // satisfy the wait at once. For example, get_photo_list stands at 1 after open.
        waitFor(() -> requestCount(path) > before);
        return lastRequest(path);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    /** A finger drags the list up to its end and lifts without a fling. */
    private static void dragToEnd(RecyclerView list) {
        // Forty moves of 400 pixels, 100 ms apart, carry the finger 16000 pixels up over four
        // seconds. The lift comes five seconds after the last move at the same point, so the
        // tracked velocity is zero and the list stops where it was dragged.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 40; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, x, y - k * 400, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 9000, MotionEvent.ACTION_UP, x, y - 16000, 0));
    }

    @Test
    public void eachBoardShowsItsPosts() {
        RecyclerView grid = open();
        // The photo board lists posts 6 down to 1.
        assertEquals(List.of(6L, 5L, 4L, 3L, 2L, 1L), ids(grid));

        tap(R.id.layoutGif);
        assertEquals(0, next("/iw_posting/get_gif_list", 0).get("load_flag").getAsInt());
        waitFor(() -> ids(grid).equals(List.of(8L, 7L)));

        tap(R.id.layoutCommunity);
        RecyclerView board = main.findViewById(R.id.listPost);
        assertEquals(0, next("/iw_posting/get_post_list_menu", 0).get("menu").getAsInt());
        // Community board 0 holds posts 14, 10 and 9. The wait also needs an attached row, so its
        // title and nickname can be read.
        waitFor(() -> ids(board).equals(List.of(14L, 10L, 9L)) && board.getChildCount() > 0);
        assertEquals("Hello everyone", ((TextView) board.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());
        assertEquals("JisuDaily", ((TextView) board.getChildAt(0).findViewById(R.id.textNickname)).getText().toString());

        tap(R.id.layoutCommunityMenu1);
        assertEquals(1, next("/iw_posting/get_post_list_menu", 1).get("menu").getAsInt());
        waitFor(() -> ids(board).equals(List.of(11L)));

        // Board 4 has no posts: the guide text says so.
        tap(R.id.layoutCommunityMenu4);
        // The count of 2 covers the requests already sent for boards 0 and 1.
        assertEquals(4, next("/iw_posting/get_post_list_menu", 2).get("menu").getAsInt());
        waitFor(() -> board.getAdapter().getItemCount() == 0);
        assertEquals(main.getString(R.string.home_no_post), ((TextView) main.findViewById(R.id.textGuide)).getText().toString());
    }

    @Test
    public void sortAndMemberTagChangeTheRequest() {
        // Three stars on post 4 put it first once the favorite sort is chosen.
        ApiServer.state().stars.put(4, new java.util.HashSet<>(List.of(1001L, 1002L, 1003L)));
        RecyclerView grid = open();

        tap(R.id.btnSortFavorite);
        assertEquals(main.getString(R.string.home_list_sort_favorite), ShadowToast.getTextOfLatestToast());
        // The count is 1 because open already made the first photo list request, and the sort
        // change sends a second one with sort 1.
        assertEquals(1, next("/iw_posting/get_photo_list", 1).get("sort").getAsInt());
        waitFor(() -> ids(grid).get(0) == 4L);

        // The member tag "Stage" lists the photo posts tagged with it, in the chosen order.
        RecyclerView tags = main.findViewById(R.id.listTag);
        tags.getChildAt(1).performClick();
        JsonObject tagged = next("/iw_posting/get_tag_post_list", 0);
        assertEquals("IU Stage", tagged.get("selected_tag").getAsString());
        assertEquals(0, tagged.get("menu").getAsInt());
        assertEquals(0, tagged.get("post_offset").getAsInt());
        assertEquals(1, tagged.get("sort").getAsInt());
        // Posts 2 and 6 carry the tag, and under the favorite sort 2 comes before 6.
        waitFor(() -> ids(grid).equals(List.of(2L, 6L)));

        // On the GIF board the same tag asks for menu 2.
        tap(R.id.layoutGif);
        // The tag stays selected across the switch to the GIF board, which asks with menu 2.
        assertEquals(2, next("/iw_posting/get_tag_post_list", 1).get("menu").getAsInt());
        waitFor(() -> ids(grid).equals(List.of(8L)));

        // No popular GIF post under "Drama": the guide says so.
        tags.getChildAt(3).performClick();
        assertEquals("IU Drama", next("/iw_posting/get_tag_post_list", 2).get("selected_tag").getAsString());
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
        assertEquals(main.getString(R.string.home_no_best), ((TextView) main.findViewById(R.id.textGuide)).getText().toString());
    }

    @Test
    public void reachingTheEndAsksForMore() {
        for (int i = 0; i < 25; i++) {
            State.Post post = new State.Post();
            // Adds ids 100 to 124, all tagged IU Stage. With the six photo posts already on the
            // server that makes 31 in all, and the first page shows 20.
            post.post_id = 100 + i;
            post.user_id = 1001;
            post.title = "More";
            post.tag = "IU Stage";
            post.date = "2025-07-01 10:00:00";
            ApiServer.state().posts.add(post);
        }
        RecyclerView grid = open();
        assertEquals(20, grid.getAdapter().getItemCount());

        dragToEnd(grid);
        JsonObject more = next("/iw_posting/get_photo_list", 1);
        assertEquals(2, more.get("load_flag").getAsInt());
        // The photo list pages by the last id shown. The first page runs from 124 down to 105, so
        // the next request carries score 105 and brings 104 down to 1.
        assertEquals(105, more.get("score").getAsInt());
        waitFor(() -> grid.getAdapter().getItemCount() == 31);
        assertEquals(List.of(104L, 103L), ids(grid).subList(20, 22));

        // A member tag pages by the number of posts shown.
        ((RecyclerView) main.findViewById(R.id.listTag)).getChildAt(1).performClick();
        // The tag holds 27 posts, the 25 added plus 2 and 6, and it also opens with a page of 20.
        waitFor(() -> grid.getAdapter().getItemCount() == 20 && ids(grid).get(0) == 124L);
        dragToEnd(grid);
        // The tag list pages by offset instead: 20 rows shown gives post_offset 20, which brings
        // the remaining 7.
        assertEquals(20, next("/iw_posting/get_tag_post_list", 1).get("post_offset").getAsInt());
        waitFor(() -> grid.getAdapter().getItemCount() == 27);
    }
}

/*
 * Exercises the profile, ranking, search and tag screens against the stub API server, checking
 * what each screen shows and what it asks the server. The helpers find row views in RecyclerViews
 * after scrolling to them, add 25 fans or posts to the stub, and check paging. Paging means a
 * first page of 20, one request for the next page even when the list end is reached twice while
 * its reply is held, and no further requests after an empty page. Each path held with
 * ApiServer.hold is released before the test checks counts, and the expected counts are the stub's
 * seeded rows plus what the helpers add.
 */
package com.branorix.fandom.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.AppHarness;
import com.branorix.fandom.R;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.view.popup.PopupMenu;
import com.branorix.fandom.view.popup.PopupNotice;
import com.branorix.fandom.view.popup.PopupTagSideMenu;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import stub.server.ApiServer;
import stub.server.State;

/** Profiles and their tabs, follow, the fan ranking, nickname search, hashtag posts. */
public class PeopleAndTagsTest extends AppHarness {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Looks up from the decor view of the screen's window, so the helper for a single row can
        // be reused.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds only rows near the visible area, so the list scrolls first and the
        // holder for a far row appears only then.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static ProfileActivity profile(long id) {
        // The id is put as an int extra, so it must fit in an int.
        return start(ProfileActivity.class, new Intent().putExtra("ProfileID", (int) id));
    }

    /** 24 fans with 100 down to 77 hearts, then one with none, all nicknamed Fan<n>. */
    private static void addFans() {
        for (int i = 0; i < 25; i++) {
            State.User fan = new State.User();
            fan.uid = "uid-fan" + i;
            fan.user_id = 2000 + i;
            fan.nickname = "Fan" + i;
            fan.registered = true;
            // i from 0 to 23 gives 100 down to 77 hearts, and i = 24 gets 0, which the search test
            // later sees shown as a rank of "-".
            fan.heart = i < 24 ? 100 - i : 0;
            ApiServer.state().users.put(fan.uid, fan);
        }
    }

    /** 25 copies of the community post 9 (tagged Music), all tagged Music or each with a tag of its own. */
    private static void addPosts(boolean ownTags) {
        Gson gson = new Gson();
        for (int i = 0; i < 25; i++) {
            // The JSON round trip makes a separate copy, so changing its id and tag leaves post 9
            // unchanged.
            State.Post post = gson.fromJson(gson.toJson(ApiServer.state().post(9)), State.Post.class);
            post.post_id = 100 + i;
            post.tag = ownTags ? "Tag" + i : post.tag;
            ApiServer.state().posts.add(post);
        }
    }

    /** Scrolls to the top and down to the last row, so that scrolling stops at the list's end (once more). */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // A smooth scroll reaches the end by real scrolling, which lets the list's scroll handling
        // ask for the next page.
        list.smoothScrollToPosition(count(list) - 1);
        waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && list.findViewHolderForAdapterPosition(count(list) - 1) != null);
    }

    /** Stops scrolling at the end of the list's first page twice while the next page is held back: it is asked and added once. */
    private static void assertNextPageAddedOnce(RecyclerView list, String path, int all) {
        // 20 rows are the first page.
        waitFor(() -> count(list) == 20);
        // Holding the reply keeps the page request open while the end is reached a second time.
        ApiServer.hold(path);
        scrollToEnd(list);
        scrollToEnd(list);
        ApiServer.release(path);
        // After release the list must reach all rows and stay there, with two requests in all: the
        // first page and a single next page.
        waitFor(() -> count(list) == all);
        settle();
        assertEquals(all, count(list));
        assertEquals(2, requestCount(path));
    }

    /** Runs the main looper for half a second, for replies that should change nothing. */
    private static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void theHomeButtonOpensOnesOwnProfileWithItsTabs() {
        signIn(1001);
        MainActivity main = start(MainActivity.class, new Intent());
        startedActivities(main);
        main.findViewById(R.id.btnProfile).performClick();
        ProfileActivity profile = follow(main, ProfileActivity.class);
        RecyclerView photos = profile.findViewById(R.id.listPhoto);
        // One's own profile opens on the photo tab, which has two items.
        waitFor(() -> count(photos) == 2);
        assertEquals("HanaFan", text(profile, R.id.textNickname));
        // The rank shows as the number followed by the rank unit string.
        assertEquals("1" + profile.getString(R.string.profile_rank_unit), text(profile, R.id.textRank));
        assertEquals("5", text(profile, R.id.textHeart));
        // One's own profile has no follow button.
        assertEquals(View.GONE, profile.findViewById(R.id.btnFollow).getVisibility());
        // This first profile visit opens the profile notice.
        Intent guide = shadowOf(profile).getNextStartedActivity();
        assertEquals(PopupNotice.class.getName(), guide.getComponent().getClassName());
        assertEquals(profile.getString(R.string.profile_notice_title), guide.getStringExtra("PopupTitle"));
        assertEquals(1001, lastRequest("/iw_posting/get_profile_post_list").get("profile_id").getAsInt());

        profile.findViewById(R.id.layoutGif).performClick();
        waitFor(() -> count(photos) == 1);
        // The GIF tab asks again with menu 2 and shows one item.
        assertEquals(2, lastRequest("/iw_posting/get_profile_post_list").get("menu").getAsInt());

        profile.findViewById(R.id.layoutCommunity).performClick();
        RecyclerView posts = profile.findViewById(R.id.listPost);
        waitFor(() -> count(posts) == 2);
        assertEquals("Drama review", text(row(posts, 0), R.id.textTitle));
        assertEquals("Concert tonight", text(row(posts, 1), R.id.textTitle));

        profile.findViewById(R.id.layoutFollower).performClick();
        RecyclerView follows = profile.findViewById(R.id.listFollower);
        waitFor(() -> count(follows) == 2);
        assertEquals("Minho22", text(row(follows, 0), R.id.textNickname));
        assertEquals("JisuDaily", text(row(follows, 1), R.id.textNickname));
        profile.findViewById(R.id.layoutMenuFollower).performClick();
        // The second follow menu asks with follow_flag 1 and lists a single user.
        waitFor(() -> lastRequest("/iw_common/get_follow_list").get("follow_flag").getAsInt() == 1 && count(follows) == 1);
        row(follows, 0).performClick();

        ProfileActivity other = follow(profile, ProfileActivity.class);
        waitFor(() -> text(other, R.id.textNickname).equals("Minho22"));
        // The tapped user's profile offers cancel, and because the notice already showed once, it
        // starts nothing.
        assertEquals(other.getString(R.string.profile_following_cancel), text(other, R.id.btnFollow));
        assertEquals(View.VISIBLE, other.findViewById(R.id.btnFollow).getVisibility());
        assertEquals("the guide shows once", List.of(), startedActivities(other));
    }

    @Test
    public void ownPostsOpenFromTheProfileToBeDeletedOrEdited() {
        signIn(1001);
        ProfileActivity profile = profile(1001);
        RecyclerView photos = profile.findViewById(R.id.listPhoto);
        waitFor(() -> count(photos) == 2);
        // Clears the notice, so the peek below reads the screen the photo row opens.
        startedActivities(profile);
        row(photos, 0).performClick();
        // Kept as the request that the photo screen's result answers.
        Intent opened = shadowOf(profile).peekNextStartedActivity();
        PhotoActivity photo = follow(profile, PhotoActivity.class);
        photo.findViewById(R.id.btnMenu).performClick();
        ShadowActivity.IntentForResult menu = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(PopupMenu.class.getName(), menu.intent.getComponent().getClassName());
        // The photo screen sends 2 here and the post screen sends 0 below; a menu result of 1
        // leads to the delete.
        assertEquals(2, menu.intent.getIntExtra("PopupPostMenuSelect", -1));
        shadowOf(photo).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("PopupPostMenuResult", 1));
        // The photo screen's result goes back to the profile, which sends del_post for post 4,
        // removes it from the list and shows the delete toast.
        shadowOf(profile).receiveResult(opened, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        assertEquals(4, awaitRequest("/iw_posting/del_post").get("post_id").getAsInt());
        waitFor(() -> count(photos) == 1);
        assertEquals(profile.getString(R.string.popup_post_menu_delete_complete), ShadowToast.getTextOfLatestToast());
        assertNull(ApiServer.state().post(4));

        profile.findViewById(R.id.layoutCommunity).performClick();
        RecyclerView posts = profile.findViewById(R.id.listPost);
        waitFor(() -> count(posts) == 2);
        row(posts, 1).performClick();
        opened = shadowOf(profile).peekNextStartedActivity();
        PostActivity post = follow(profile, PostActivity.class);
        post.findViewById(R.id.btnMenu).performClick();
        menu = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(0, menu.intent.getIntExtra("PopupPostMenuSelect", -1));
        // A menu result of 0 makes the profile open EditPostActivity, with post 9 set in
        // DataManager.postData.
        shadowOf(post).receiveResult(menu.intent, Activity.RESULT_OK, new Intent().putExtra("PopupPostMenuResult", 0));
        shadowOf(profile).receiveResult(opened, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(EditPostActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(9, DataManager.postData.post_id);
        int loads = requestCount("/iw_posting/get_profile_post_list");
        // An OK result from the editor reloads the profile list exactly once.
        shadowOf(profile).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> requestCount("/iw_posting/get_profile_post_list") == loads + 1);
    }

    @Test
    public void followAndUnfollowChangeTheButtonAndTheOtherUsersFollowers() {
        signIn(1003);
        ProfileActivity profile = profile(1002);
        TextView button = profile.findViewById(R.id.btnFollow);
        // The button shows once the profile is loaded.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(profile.getString(R.string.profile_follow), button.getText().toString());
        button.performClick();
        // Following switches the label to cancel and shows the follow toast.
        waitFor(() -> button.getText().toString().equals(profile.getString(R.string.profile_following_cancel)));
        assertEquals(profile.getString(R.string.profile_follow_complete), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.layoutFollower).performClick();
        RecyclerView follows = profile.findViewById(R.id.listFollower);
        // The first follow list of user 1002 has one entry; the second, asked with follow_flag 1,
        // has two, including the user who just followed.
        waitFor(() -> count(follows) == 1);
        profile.findViewById(R.id.layoutMenuFollower).performClick();
        waitFor(() -> count(follows) == 2);
        assertEquals(1, lastRequest("/iw_common/get_follow_list").get("follow_flag").getAsInt());
        assertEquals("JisuDaily", text(row(follows, 1), R.id.textNickname));

        // Pressing again unfollows, after which user 1003's follow set in the stub is empty.
        button.performClick();
        waitFor(() -> button.getText().toString().equals(profile.getString(R.string.profile_follow)));
        assertEquals(profile.getString(R.string.profile_follow_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(ApiServer.state().follows.get(1003L).isEmpty());
    }

    @Test
    public void theRankingListsUsersByHeartsPagesOnAndOpensAProfile() {
        addFans();
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btnRanking).performClick();
        RankingActivity ranking = follow(main, RankingActivity.class);
        RecyclerView list = ranking.findViewById(R.id.rankList);
        // The first page has 20 rows, with Fan0 at rank 1 and 100 hearts.
        waitFor(() -> count(list) == 20);
        String unit = ranking.getString(R.string.profile_rank_unit);
        assertEquals("1" + unit, text(row(list, 0), R.id.textRankNum));
        assertEquals("Fan0", text(row(list, 0), R.id.textRankNickname));
        assertEquals("100", text(row(list, 0), R.id.textHeart));

        // Reaching the page's last row asks for offset 20, which brings the remaining 8 users, 28
        // in all.
        list.smoothScrollToPosition(19);
        waitFor(() -> count(list) == 28);
        assertEquals(20, lastRequest("/iw_common/get_rank_list").get("rank_offset").getAsInt());
        View twentyFirst = row(list, 20);
        assertEquals("21" + unit, text(twentyFirst, R.id.textRankNum));
        assertEquals("Fan20", text(twentyFirst, R.id.textRankNickname));

        twentyFirst.performClick();
        ProfileActivity profile = follow(ranking, ProfileActivity.class);
        waitFor(() -> text(profile, R.id.textNickname).equals("Fan20"));
        // The profile shows the same rank as the ranking row it was opened from.
        assertEquals("21" + unit, text(profile, R.id.textRank));
    }

    @Test
    public void searchFindsNicknamesPagesOnAndOpensAProfile() {
        addFans();
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.editSearch)).setText("fan");
        search.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = search.findViewById(R.id.rankList);
        waitFor(() -> count(list) == 20);
        assertEquals("fan", lastRequest("/iw_common/get_search_list").get("keyword").getAsString());

        list.smoothScrollToPosition(19);
        // The second page, asked from offset 20, adds 6 rows, for 26 in all.
        waitFor(() -> count(list) == 26);
        assertEquals(20, lastRequest("/iw_common/get_search_list").get("keyword_offset").getAsInt());
        String unit = search.getString(R.string.profile_rank_unit);
        assertEquals("HanaFan", text(row(list, 24), R.id.textRankNickname));
        // Row 24 is ranked 25; the last row, the fan with 0 hearts, shows "-" as its rank.
        assertEquals("25" + unit, text(row(list, 24), R.id.textRankNum));
        assertEquals("-", text(row(list, 25), R.id.textRankNum));

        row(list, 24).performClick();
        ProfileActivity profile = follow(search, ProfileActivity.class);
        waitFor(() -> text(profile, R.id.textNickname).equals("HanaFan"));
    }

    @Test
    public void theTagMenuOpensTheHashtagsPosts() {
        MainActivity main = start(MainActivity.class, new Intent());
        startedActivities(main);
        main.findViewById(R.id.btnTag).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1018, opened.requestCode);
        PopupTagSideMenu popup = start(PopupTagSideMenu.class, opened.intent);
        RecyclerView tags = popup.findViewById(R.id.listTag);
        waitFor(() -> count(tags) == 5);
        assertEquals(0, lastRequest("/iw_common/get_tag_list").get("tag_offset").getAsInt());
        assertEquals("Music", text(row(tags, 0), R.id.textTag));
        row(tags, 0).performClick();
        // The tag popup does not close at once on a click, so one second of looper time runs
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(popup.isFinishing());
        // The chosen tag comes back in the result, and main opens TagActivity for it.
        shadowOf(main).receiveResult(opened.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        TagActivity tag = follow(main, TagActivity.class);
        assertEquals("# Music", text(tag, R.id.textTitle));
        RecyclerView posts = tag.findViewById(R.id.tagPostList);
        waitFor(() -> count(posts) == 2);
        assertEquals("Music", lastRequest("/iw_posting/get_tag_post_list").get("selected_tag").getAsString());
        assertEquals("Favourite song", text(row(posts, 0), R.id.textTitle));
        assertEquals("Concert tonight", text(row(posts, 1), R.id.textTitle));
        row(posts, 1).performClick();
        follow(tag, PostActivity.class);
        // Opening a post from the tag list asks for its media by post id.
        assertEquals(9, awaitRequest("/iw_posting/get_media").get("post_id").getAsInt());
    }

    @Test
    public void aSecondFollowAnswersAlready() {
        signIn(1003);
        ProfileActivity first = profile(1002);
        // Two profile screens for the same user are loaded before either one has followed.
        ProfileActivity second = profile(1002);
        String follow = first.getString(R.string.profile_follow);
        waitFor(() -> first.findViewById(R.id.btnFollow).getVisibility() == View.VISIBLE
                && second.findViewById(R.id.btnFollow).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> !text(first, R.id.btnFollow).equals(follow));
        // The second screen still shows Follow, so it sends a second follow. The stub answers
        // already, the toast says so, the label stays, and the follow set still holds 1002 only
        // once.
        second.findViewById(R.id.btnFollow).performClick();
        waitFor(() -> requestCount("/iw_common/follow") == 2
                && first.getString(R.string.profile_follow_already).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(follow, text(second, R.id.btnFollow));
        assertEquals(Set.of(1002L), ApiServer.state().follows.get(1003L));
    }

    @Test
    public void anEmptyKeywordShowsTheHintAndSendsNothing() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        // An empty keyword shows the hint toast through both the button and the keyboard search
        // action, and sends no request.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(search.getString(R.string.find_friend_hint), ShadowToast.getTextOfLatestToast());
        // Reset so that the second check sees a new toast rather than the first one.
        ShadowToast.reset();
        ((EditText) search.findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.find_friend_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.editSearch)).setText("min");
        search.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = search.findViewById(R.id.rankList);
        waitFor(() -> count(list) == 1);
        assertEquals("only the search with a keyword was sent", 1, requestCount("/iw_common/get_search_list"));
    }

    @Test
    public void aProfileWithoutHeartsOrFollowsShowsADashAndTheEmptyListTexts() {
        ApiServer.state().user(1003).heart = 0;
        // The user gets no hearts, and no follows exist in either direction.
        ApiServer.state().follows.clear();
        ProfileActivity profile = profile(1003);
        waitFor(() -> text(profile, R.id.textNickname).equals("JisuDaily"));
        // With no hearts the rank shows as "-".
        assertEquals("-", text(profile, R.id.textRank));
        profile.findViewById(R.id.layoutFollower).performClick();
        // An empty follow list shows the guide text instead, with a different text for each of the
        // two menus.
        waitFor(() -> text(profile, R.id.textGuide).equals(profile.getString(R.string.profile_follow_no)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.textGuide).getVisibility());
        profile.findViewById(R.id.layoutMenuFollower).performClick();
        waitFor(() -> text(profile, R.id.textGuide).equals(profile.getString(R.string.profile_follower_no)));
    }

    @Test
    public void aLateReplyForTheTabBeforeStaysOffTheTabShown() {
        ProfileActivity profile = profile(1001);
        RecyclerView photos = profile.findViewById(R.id.listPhoto);
        RecyclerView posts = profile.findViewById(R.id.listPost);
        RecyclerView follows = profile.findViewById(R.id.listFollower);
        waitFor(() -> count(photos) == 2);
        // The post list reply is held while the tab is switched on to followers.
        ApiServer.hold("/iw_posting/get_profile_post_list");
        profile.findViewById(R.id.layoutCommunity).performClick();
        profile.findViewById(R.id.layoutFollower).performClick();
        waitFor(() -> count(follows) == 2);
        // The late post reply must not bring the photo or post list back into view.
        ApiServer.release("/iw_posting/get_profile_post_list");
        settle();
        assertEquals(View.GONE, photos.getVisibility());
        assertEquals(View.GONE, posts.getVisibility());

        // The reverse case: a held follow reply arrives after switching to the community tab, and
        // neither the follow list nor the empty guide may show.
        ApiServer.hold("/iw_common/get_follow_list");
        profile.findViewById(R.id.layoutMenuFollower).performClick();
        profile.findViewById(R.id.layoutCommunity).performClick();
        waitFor(() -> count(posts) == 2 && posts.getVisibility() == View.VISIBLE);
        ApiServer.release("/iw_common/get_follow_list");
        settle();
        assertEquals(View.GONE, follows.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.textGuide).getVisibility());
    }

    @Test
    public void theRankingAsksEachPageOnceAndStopsAfterAnEmptyOne() {
        addFans();
        String path = "/iw_common/get_rank_list";
        RecyclerView list = start(RankingActivity.class, new Intent()).findViewById(R.id.rankList);
        // Pages of 20 and 8 give the 28 users.
        assertNextPageAddedOnce(list, path, 28);

        // A third request returns an empty page, and after that reaching the end again sends
        // nothing.
        scrollToEnd(list);
        waitFor(() -> requestCount(path) == 3);
        settle();
        scrollToEnd(list);
        settle();
        assertEquals(3, requestCount(path));
    }

    @Test
    public void searchPagesTheSearchedKeywordOnceAndANewSearchShowsOnlyItsRows() {
        addFans();
        String path = "/iw_common/get_search_list";
        SearchActivity search = start(SearchActivity.class, new Intent());
        EditText edit = search.findViewById(R.id.editSearch);
        RecyclerView list = search.findViewById(R.id.rankList);
        edit.setText("fan");
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> count(list) == 20);

        // "min" is typed but not searched while a page of "fan" is asked, then searched while that page is out.
        edit.setText("min");
        ApiServer.hold(path);
        scrollToEnd(list);
        scrollToEnd(list);
        // Reaching the end twice while the reply is held sends the second request, and it is still
        // for "fan".
        waitFor(() -> requestCount(path) >= 2);
        assertEquals("fan", lastRequest(path).get("keyword").getAsString());
        // "min" is searched while the "fan" page is out, and reaching the end right after must not
        // ask for more "fan" rows.
        search.findViewById(R.id.btnSearch).performClick();
        scrollToEnd(list);
        ApiServer.release(path);
        // When released, the old "fan" page is not added: the list shows the single "min" match,
        // and three requests went out in all.
        waitFor(() -> count(list) != 20);
        settle();
        assertEquals(1, count(list));
        assertEquals("Minho22", text(row(list, 0), R.id.textRankNickname));
        assertEquals(3, requestCount(path));

        // Searching "fan" again gives 20 rows, then 26, then an empty third page, which is 3 more
        // requests on top of the earlier 3; after that paging stops.
        edit.setText("fan");
        search.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> count(list) == 20);
        scrollToEnd(list);
        waitFor(() -> count(list) == 26);
        scrollToEnd(list);
        waitFor(() -> requestCount(path) == 6);
        settle();
        scrollToEnd(list);
        settle();
        assertEquals("an empty page ends the paging", 6, requestCount(path));
    }

    @Test
    public void theTagMenuAndTheTagsPostsAddEachNextPageOnce() {
        addPosts(true);
        RecyclerView tags = start(PopupTagSideMenu.class, new Intent()).findViewById(R.id.listTag);
        // The 25 new tags plus the stub's 5 give 30.
        assertNextPageAddedOnce(tags, "/iw_common/get_tag_list", 30);

        // Starts the stub over, so the second part begins from the seeded posts.
        ApiServer.reset();
        addPosts(false);
        RecyclerView posts = start(TagActivity.class, new Intent().putExtra(TagActivity.TAG_KEYWORD, "Music")).findViewById(R.id.tagPostList);
        // The 25 Music copies plus the 2 seeded Music posts give 27.
        assertNextPageAddedOnce(posts, "/iw_posting/get_tag_post_list", 27);
    }
}

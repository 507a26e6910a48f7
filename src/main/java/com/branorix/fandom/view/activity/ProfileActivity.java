/*
 * Shows one user's profile: the header (nickname, round avatar, rank, heart count, follow button)
 * and four tabs of that user's photos, GIFs, community posts and following/follower lists.
 * onCreate reads the profile id from the intent and requests the header. Only a successful header
 * reply starts the first tab load, through getPostPhotoList(LOAD_REFRESH). getPostPhotoList is the
 * single entry for every tab switch, refresh and scroll-to-end load. It sends the request to
 * getPostList or getFollowingList according to current_menu, and each reply lands in a matching
 * *Next method that fills the adapter. State shared across these calls lives in fields such as
 * current_menu, load_flag, following_offset, selected_following_tag and following_flag. The post
 * opened in a child screen is passed back and forth through the static DataManager.postData, and
 * its result is handled in onActivityResult.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.CommunityListAdapter;
import com.branorix.fandom.container.list.FollowingListAdapter;
import com.branorix.fandom.container.list.PhotoListAdapter;
import com.branorix.fandom.container.listener.FollowListClickListener;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.GlideApp;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.DelPost;
import com.branorix.fandom.model.Request.Following;
import com.branorix.fandom.model.Request.FollowingList;
import com.branorix.fandom.model.Request.PostList;
import com.branorix.fandom.model.Request.ProfileInfo;
import com.branorix.fandom.model.Response.RDelPost;
import com.branorix.fandom.model.Response.RFollowing;
import com.branorix.fandom.model.Response.RFollowingList;
import com.branorix.fandom.model.Response.RPostList;
import com.branorix.fandom.model.Response.RProfileInfo;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.popup.PopupNotice;

import java.text.DecimalFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each profile viewed gets its own instance: tapping a user in the follow list stacks a new
 * ProfileActivity for that user on top of this one.
 */
public class ProfileActivity extends BaseActivity {

    public static final String TAG = "ProfileActivity";

    /**
     * Intent extra key for the profile's user id; onCreate reads it with -1 as the default when
     * the extra is missing.
     */
    public static final String PROFILE_ID = "ProfileID";

    /**
     * The tab ids are also sent to the server, because getPostList copies current_menu into
     * postList.menu, so changing these numbers changes the requests. FOLLOWER_MENU never reaches
     * the post-list request, since getPostPhotoList sends that tab to getFollowingList instead.
     */
    public static final int PHOTO_MENU = 0;
    public static final int COMMUNITY_MENU = 1;
    public static final int GIF_MENU = 2;
    public static final int FOLLOWER_MENU = 3;

    Button btnBack;
    Button btnFollow;

    ImageView imgProfile;

    TextView textNickname;

    TextView textRankLabel;
    TextView textRank;
    TextView textHeart;

    TextView textPhoto;
    TextView textGif;
    TextView textCommunity;
    TextView textFollower;

    RelativeLayout layoutPhoto;
    RelativeLayout layoutGif;
    RelativeLayout layoutCommunity;
    RelativeLayout layoutFollower;

    /**
     * Sub-tabs shown only under the follower tab; selected_following_tag picks between them, with
     * 0 for the following list and 1 for the follower list.
     */
    RelativeLayout layoutMenuFollowing;
    RelativeLayout layoutMenuFollower;
    TextView textMenuFollowing;
    TextView textMenuFollower;

    /**
     * Underline indicators under the four tab labels; startAniMenuView keeps exactly one of them
     * visible.
     */
    View indiPhoto;
    View indiGif;
    View indiCommunity;
    View indiFollower;

    /**
     * Shared empty-state label for every tab; postListNext and followingListNext set its text and
     * show it when the list they fill is empty.
     */
    TextView textGuide;

    //RecyclerView
    RecyclerView listPhoto;
    /**
     * listPhoto serves both the photo and the GIF tab; listPost serves community posts;
     * listFollower serves both follow sub-tabs.
     */
    RecyclerView listPost;
    RecyclerView listFollower;

    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    LinearLayoutManager linearLayoutManager2;

    PhotoListAdapter pListAdapter;
    CommunityListAdapter cListAdapter;
    FollowingListAdapter followingListAdapter;

    LinearLayout layoutFollowingTag;

    /**
     * The handles are kept so that getPostPhotoList can cancel a pending list request before it
     * starts a new one; the other calls are stored but never cancelled here.
     */
    Call<RProfileInfo> userInfoCall;
    Call<RPostList> rPostListCall;
    Call<RDelPost> delPostCall;
    Call<RFollowingList> rFollowingListCall;
    Call<RFollowing> followingCall;
    Call<RFollowing> cFollowingCall;

    /**
     * Scroll metrics shared by all three list scroll listeners; whichever list scrolled last
     * overwrites them.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisibleItems;
    /**
     * Set in onScrolled when the list holds more than 9 items and its last item is on screen.
     * Example: total 20, 6 visible children, first visible position 14 gives 6 + 14 = 20 >= 20, so
     * the flag is true.
     */
    boolean lastItemVisibleFlag = false;

    int profile_id;
    /**
     * Current follow sub-tab (0 following, 1 follower); it is also sent as follow_flag in
     * getFollowingList.
     */
    int selected_following_tag;

    /**
     * 0 means the viewer does not follow this profile and 1 means they do. btnFollow reads it to
     * choose between following() and cancelFollowing(). It is set from the header reply and after
     * a successful follow or unfollow.
     */
    int following_flag;
    /**
     * Offset used by the latest following-list request; followingListNext clears the adapter first
     * only when this is 0.
     */
    int following_offset;

    /**
     * Adapter position of the post last opened in PhotoActivity or PostActivity; result code 2 in
     * onActivityResult replaces the item at this position. It stays -1 until an item is tapped.
     */
    int selectedPosition = -1;

    /**
     * The sort order is sent as postList.sort and chooses the empty-list message; in this class
     * sort is only assigned where it is declared.
     */
    final int SORT_DATE = 0;
    final int SORT_HEART = 1;

    int sort = SORT_DATE;

    /**
     * LOAD_REFRESH replaces the list. LOAD_FIRST_MORE asks for entries before the first item's
     * score and prepends them. LOAD_MORE asks for entries after the last item's score and appends
     * them. The value is also sent to the server as postList.load_flag.
     */
    final int LOAD_REFRESH = 0;
    final int LOAD_FIRST_MORE = 1;
    final int LOAD_MORE = 2;

    /**
     * Flag of the latest list request, read by postListNext to decide whether to clear, prepend or
     * append. getPostList may change it to LOAD_REFRESH when the adapter is empty.
     */
    int load_flag;

    /**
     * Starts on the photo tab, so the first refresh after the header reply loads photos. A click
     * on the photo tab is ignored until another tab has been chosen.
     */
    int current_menu = PHOTO_MENU;

    /**
     * Scratch references that startAniMenuView reassigns on every call; they hold no state between
     * calls.
     */
    View selectedView;
    View deselectedView1;
    View deselectedView2;
    View deselectedView3;

    TextView selectedTextView;
    TextView deselectedTextView1;
    TextView deselectedTextView2;
    TextView deselectedTextView3;

    /**
     * Views and listeners must exist before getProfileInfo runs, because its reply writes into
     * them. A missing profile id still produces a request, with profile_id -1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        initView();
        setBtnClickListener();

        // The following sub-tab is the default; the sub-tab label colours are only changed later
        // by selectedFollowingTag.
        selected_following_tag = 0;

        Intent intent = getIntent();
        profile_id = intent.getIntExtra(PROFILE_ID, -1);

        getProfileInfo(profile_id);
    }

    //****************** onDestroy start ******************/
    @Override
    public void finish() {
        // The fade_out exit animation applies to every way this screen closes, both the back
        // button and the back key.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After the superclass cleanup, the whole view tree under the decor view is handed to
        // RecycleUtils and a garbage collection is requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }
    //****************** onDestroy end ******************/

    //****************** init UI start ******************/
    private void initView() {
        // The field lookups must run before setBtnClickListener and before any Retrofit reply,
        // since both use these fields with no null checks.
        btnBack = (Button) findViewById(R.id.btnBack);
        btnFollow = (Button) findViewById(R.id.btnFollow);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);

        textNickname = (TextView) findViewById(R.id.textNickname);

        textRankLabel = (TextView) findViewById(R.id.textRankLabel);
        textRank = (TextView) findViewById(R.id.textRank);
        textHeart = (TextView) findViewById(R.id.textHeart);

        textPhoto = (TextView) findViewById(R.id.textPhoto);
        textGif = (TextView) findViewById(R.id.textGif);
        textCommunity = (TextView) findViewById(R.id.textCommunity);
        textFollower = (TextView) findViewById(R.id.textFollower);

        textGuide = (TextView) findViewById(R.id.textGuide);

        layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);
        layoutGif = (RelativeLayout) findViewById(R.id.layoutGif);
        layoutCommunity = (RelativeLayout) findViewById(R.id.layoutCommunity);
        layoutFollower = (RelativeLayout) findViewById(R.id.layoutFollower);

        layoutFollowingTag = (LinearLayout) findViewById(R.id.layoutFollowingTag);
        layoutMenuFollower = (RelativeLayout) findViewById(R.id.layoutMenuFollower);
        layoutMenuFollowing = (RelativeLayout) findViewById(R.id.layoutMenuFollowing);

        textMenuFollower = (TextView) findViewById(R.id.textMenuFollower);
        textMenuFollowing = (TextView) findViewById(R.id.textMenuFollowing);

        indiPhoto = findViewById(R.id.indiPhoto);
        indiGif = findViewById(R.id.indiGif);
        indiCommunity = findViewById(R.id.indiCommunity);
        indiFollower = findViewById(R.id.indiFollower);

        // The same app font is applied to every text view and the follow button in one call.
        MApp.getMAppContext().setNormalFontToView(textGuide, textNickname, textRankLabel, textRank, textHeart, textPhoto, textGif, textCommunity, textFollower, btnFollow, textMenuFollower, textMenuFollowing);

        //RecyclerView
        listPhoto = (RecyclerView) findViewById(R.id.listPhoto);
        listPost = (RecyclerView) findViewById(R.id.listPost);
        listFollower = (RecyclerView) findViewById(R.id.listFollower);

        //GridLayoutManager
        gridLayoutManager = new GridLayoutManager(this, 2);
        listPhoto.setLayoutManager(gridLayoutManager);

        // A tapped item is handed to the next screen through the static DataManager.postData, not
        // through the intent. onActivityResult and delPostNext later read that same field back, so
        // it must still point at this item when the child screen returns.
        pListAdapter = new PhotoListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {

                selectedPosition = position;

                DataManager.postData = pListAdapter.getItem(position);
                moveToPhoto();
            }
        });
        // Stable ids let RecyclerView keep item views matched across the notifyDataSetChanged
        // calls made after every load.
        pListAdapter.setHasStableIds(true);

        listPhoto.setAdapter(pListAdapter);
        listPhoto.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();

                // A load-more is only armed for lists longer than 9 items, so a short first page
                // never triggers an extra request.
                lastItemVisibleFlag = (totalItemCount > 9) && ((visibleItemCount + pastVisibleItems) >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The load fires when scrolling stops with the last item in view. The "loading"
                // toast only shows once more than 20 items are already loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag) {

                    if (totalItemCount > 20) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.home_loading), Toast.LENGTH_SHORT).show();
                    }
                    // getPostPhotoList picks the request from current_menu, not from this list;
                    // only the visible tab's list can be scrolled, so the two agree.
                    getPostPhotoList(LOAD_MORE);
                }
            }
        });


        linearLayoutManager = new LinearLayoutManager(this);
        listPost.setLayoutManager(linearLayoutManager);

        // The community tab opens PostActivity for a tapped post, handing the item over through
        // DataManager.postData in the same way as the photo grid.
        cListAdapter = new CommunityListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {

                selectedPosition = position;

                DataManager.postData = cListAdapter.getItem(position);
                moveToPost();
            }
        });
        cListAdapter.setHasStableIds(true);

        listPost.setAdapter(cListAdapter);
        listPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Same end-of-list rule as the photo grid: more than 9 items and the last one
                // visible.
                lastItemVisibleFlag = (totalItemCount > 9) && ((visibleItemCount + pastVisibleItems) >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag) {

                    getPostPhotoList(LOAD_MORE);
                }
            }
        });


        linearLayoutManager2 = new LinearLayoutManager(this);
        listFollower.setLayoutManager(linearLayoutManager2);

        // Tapping a user opens that user's profile. The long user id is cast to int to fit the
        // PROFILE_ID extra.
        followingListAdapter = new FollowingListAdapter(this, new FollowListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                moveToProfile((int) followingListAdapter.getItem(position).getUser_id());
            }

            @Override
            public void onItemFollow(int position) {

            }
        });
        followingListAdapter.setHasStableIds(true);

        listFollower.setAdapter(followingListAdapter);
        listFollower.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = linearLayoutManager2.getChildCount();
                totalItemCount = linearLayoutManager2.getItemCount();
                pastVisibleItems = linearLayoutManager2.findFirstVisibleItemPosition();

                // Same rule as the other lists, computed from this list's own layout manager.
                lastItemVisibleFlag = (totalItemCount > 9) && ((visibleItemCount + pastVisibleItems) >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag) {

                    // On the follower tab, LOAD_MORE becomes getFollowingList with the current row
                    // count as offset, so new rows are appended after the loaded ones.
                    getPostPhotoList(LOAD_MORE);
                }
            }
        });
    }
    //****************** init UI end ******************/

    //****************** setting btn click listener start ******************/
    private void setBtnClickListener() {

        // RESULT_OK is returned to the caller. When the caller is another ProfileActivity (request
        // 1023), its onActivityResult has no case for that code, so nothing happens there.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // The button's meaning follows following_flag, which changes only after the server
        // confirms a follow or unfollow, so quick repeated taps may send the same request twice.
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(following_flag == 0) {
                    following(profile_id);
                } else {
                    cancelFollowing(profile_id);
                }
            }
        });

        // A click on the active tab returns early, so it never reloads. Photo and GIF share
        // listPhoto, so here only the other two lists are hidden. The new tab's list becomes
        // visible only in postListNext or followingListNext, once its reply arrives.
        layoutPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(current_menu == PHOTO_MENU)
                    return;

                current_menu = PHOTO_MENU;

                listPost.setVisibility(View.GONE);
                listFollower.setVisibility(View.GONE);

                layoutFollowingTag.setVisibility(View.GONE);

                startAniMenuView();
                getPostPhotoList(LOAD_REFRESH);
            }
        });

        // Switching from photo to GIF leaves listPhoto showing the photo entries until the
        // LOAD_REFRESH reply clears and refills it.
        layoutGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(current_menu == GIF_MENU)
                    return;

                current_menu = GIF_MENU;

                listPost.setVisibility(View.GONE);
                listFollower.setVisibility(View.GONE);

                layoutFollowingTag.setVisibility(View.GONE);

                startAniMenuView();
                getPostPhotoList(LOAD_REFRESH);
            }
        });

        // The community tab hides the grid and the follow list; listPost is shown again by
        // postListNext after the refresh.
        layoutCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(current_menu == COMMUNITY_MENU)
                    return;

                current_menu = COMMUNITY_MENU;

                listPhoto.setVisibility(View.GONE);
                listFollower.setVisibility(View.GONE);

                layoutFollowingTag.setVisibility(View.GONE);

                startAniMenuView();
                getPostPhotoList(LOAD_REFRESH);
            }
        });

        // Only the follower tab shows the following/follower sub-tab bar; every other tab handler
        // hides it.
        layoutFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(current_menu == FOLLOWER_MENU)
                    return;

                current_menu = FOLLOWER_MENU;

                listPhoto.setVisibility(View.GONE);
                listPost.setVisibility(View.GONE);

                layoutFollowingTag.setVisibility(View.VISIBLE);

                startAniMenuView();
                getPostPhotoList(LOAD_REFRESH);
            }
        });

        // Choosing the sub-tab that is already active does nothing. Otherwise the labels are
        // recoloured and the list is reloaded from offset 0.
        layoutMenuFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(selected_following_tag == 0)
                    return;

                selectedFollowingTag(0);
                getPostPhotoList(LOAD_REFRESH);
            }
        });

        layoutMenuFollower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(selected_following_tag == 1)
                    return;

                selectedFollowingTag(1);
                getPostPhotoList(LOAD_REFRESH);
            }
        });
    }
    //****************** setting btn click listener end ******************/

    //****************** etc function start ******************/
    public void startAniMenuView() {

        if (current_menu == PHOTO_MENU) {//사진

            selectedView = indiPhoto;
            deselectedView1 = indiCommunity;
            deselectedView2 = indiGif;
            deselectedView3 = indiFollower;

            selectedTextView = textPhoto;
            deselectedTextView1 = textCommunity;
            deselectedTextView2 = textGif;
            deselectedTextView3 = textFollower;
        } else if (current_menu == GIF_MENU) {//GIF

            selectedView = indiGif;
            deselectedView1 = indiCommunity;
            deselectedView2 = indiPhoto;
            deselectedView3 = indiFollower;

            selectedTextView = textGif;
            deselectedTextView1 = textCommunity;
            deselectedTextView2 = textPhoto;
            deselectedTextView3 = textFollower;
        } else if (current_menu == COMMUNITY_MENU) {//커뮤니티

            selectedView = indiCommunity;
            deselectedView1 = indiGif;
            deselectedView2 = indiPhoto;
            deselectedView3 = indiFollower;

            selectedTextView = textCommunity;
            deselectedTextView1 = textGif;
            deselectedTextView2 = textPhoto;
            deselectedTextView3 = textFollower;
        } else {

            selectedView = indiFollower;
            deselectedView1 = indiPhoto;
            deselectedView2 = indiGif;
            deselectedView3 = indiCommunity;

            selectedTextView = textFollower;
            deselectedTextView1 = textPhoto;
            deselectedTextView2 = textGif;
            deselectedTextView3 = textCommunity;
        }

        // The chosen indicator is shown and the other three are hidden, so exactly one underline
        // stays visible whatever the previous tab was.
        selectedView.setVisibility(View.VISIBLE);
        deselectedView1.setVisibility(View.GONE);
        deselectedView2.setVisibility(View.GONE);
        deselectedView3.setVisibility(View.GONE);

        selectedTextView.setTextColor(UtilManager.getColor(this, R.color.color_black_text));

        deselectedTextView1.setTextColor(UtilManager.getColor(this, R.color.color_gray));
        deselectedTextView2.setTextColor(UtilManager.getColor(this, R.color.color_gray));
        deselectedTextView3.setTextColor(UtilManager.getColor(this, R.color.color_gray));
    }

    /**
     * The old sub-tab label is greyed before the new one turns pink. This relies on
     * selected_following_tag still holding the old value, so the assignment must stay at the end.
     * A tag other than 0 or 1 recolours nothing but is still stored.
     */
    public void selectedFollowingTag(int tag) {

        switch (selected_following_tag) {
            case 0:
                textMenuFollowing.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;

            case 1:
                textMenuFollower.setTextColor(UtilManager.getColor(this, R.color.color_gray));
                break;
        }

        switch (tag) {
            case 0:
                textMenuFollowing.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;

            case 1:
                textMenuFollower.setTextColor(UtilManager.getColor(this, R.color.color_pink));
                break;
        }

        selected_following_tag = tag;
    }

    /**
     * Cancelling both list calls here keeps the reply handlers consistent. They read current_menu
     * and load_flag at reply time, so a late reply from the previous tab would otherwise be
     * written into the new tab's adapter.
     */
    public void getPostPhotoList(int flag) {

        // Stored before the request is built; getPostList may later replace it with LOAD_REFRESH
        // when the adapter is empty.
        load_flag = flag;

        // A pending request of the tab before is cancelled, so its late reply cannot show or fill
        // this tab's list.
        if(rPostListCall != null) rPostListCall.cancel();
        if(rFollowingListCall != null) rFollowingListCall.cancel();

        // Post tabs send the tab id as the menu. The follower tab ignores LOAD_FIRST_MORE and
        // treats it like a refresh.
        if(current_menu != FOLLOWER_MENU) {
            getPostList(flag, current_menu);
        } else {
            if(flag != LOAD_MORE) {
                // A refresh starts at offset 0; a load-more continues from the loaded row count.
                // Example: with 30 rows loaded, the next request asks from offset 30.
                getFollowingList(0);
            } else {
                getFollowingList(followingListAdapter.getItemCount());
            }
        }
    }
    //****************** etc function end ******************/

    //****************** move to Activity start ******************/
    public void moveToProfile(int user_profile_id) {

        Intent intent = new Intent(this, ProfileActivity.class);

        intent.putExtra(PROFILE_ID, user_profile_id);

        startActivityForResult(intent, 1023);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    /**
     * Carries no extras; the post to show must already be in DataManager.postData. Request code
     * 1010 is shared with moveToPost so that both results go through the same PostResult handling.
     */
    public void moveToPhoto() {

        Intent intent = new Intent(this, PhotoActivity.class);

        startActivityForResult(intent, 1010);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPost() {

        Intent intent = new Intent(this, PostActivity.class);

        startActivityForResult(intent, 1010);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * A RESULT_OK for request 1012 makes onActivityResult refresh the current tab, so an edited
     * post appears in the list.
     */
    public void moveToEditPost() {

        Intent intent = new Intent(this, EditPostActivity.class);

        intent.putExtra("SubMenu", 0);

        startActivityForResult(intent, 1012);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a PopupNotice already on top of the stack instead of
     * stacking a second one. profileInfoNext passes request code 0, which onActivityResult does
     * not handle.
     */
    public void moveToNoticeActivity(String title, String msg, String button_text, int request_code) {

        Intent intent = new Intent(this, PopupNotice.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", msg);
        intent.putExtra("PopupCloseButton", button_text);

        startActivityForResult(intent, request_code);
        overridePendingTransition(R.anim.fade_in, 0);
    }
    //****************** move to Activity end ******************/

    //****************** Request Cancel start ******************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Mirrors btnBack: returning true consumes the back key so the default handling does not
        // run as well, and RESULT_OK is set before finishing.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

            setResult(RESULT_OK);
            finish();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //****************** Request Cancel end ******************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. For request 1010, data must carry the
        // PostResult extra; if it is missing, the default 0 is read.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 1010:

                    // PostResult 0 opens the editor (community tab only), 1 deletes through the
                    // server, 2 replaces the edited item at selectedPosition, and 3 removes
                    // DataManager.postData from the list locally without any request.
                    int result = data.getIntExtra("PostResult", 0);

                    switch (result) {
                        case 0:
                            if (current_menu == COMMUNITY_MENU) {
                                moveToEditPost();
                            }
                            break;

                        case 1:
                            delPost(DataManager.postData);
                            break;

                        case 2: {
                            // The ArrayIndexOutOfBoundsException is caught and logged, so a stale
                            // selectedPosition leaves the list unchanged instead of ending the
                            // activity.
                            try {
                                if (current_menu == COMMUNITY_MENU) {
                                    cListAdapter.addDataReplace(DataManager.postData, selectedPosition);
                                    cListAdapter.notifyItemChanged(selectedPosition);
                                } else {
                                    pListAdapter.addDataReplace(DataManager.postData, selectedPosition);
                                    pListAdapter.notifyItemChanged(selectedPosition);
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                        case 3: {
                            //delete post
                            if (current_menu == COMMUNITY_MENU) {
                                // Removes the item by the object held in DataManager.postData, not
                                // by position, so the result does not depend on selectedPosition.
                                cListAdapter.delData(DataManager.postData);
                                cListAdapter.notifyDataSetChanged();
                            } else {
                                pListAdapter.delData(DataManager.postData);
                                pListAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                    break;

                case 1012:
                    // A reload replaces the list from the server, so the edited post shows with
                    // its new content.
                    getPostPhotoList(LOAD_REFRESH);
                    break;
            }
        }
    }

    //****************** Retrofit start ******************/
    public void getProfileInfo(int p_id) {

        // Every request in this class builds its auth fields the same way. A fresh random key is
        // made each time, session_key is the MD5 of the stored access key followed by that random
        // key, and the random key is sent alongside the hash.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "ACCESS_KEY_PLACEHOLDER") + random_key;

        ProfileInfo profileInfo = new ProfileInfo();

        profileInfo.user_id = user_id;
        profileInfo.random_key = random_key;
        profileInfo.session_key = UtilManager.getInstance().makeMD5(session_key);
        profileInfo.profile_id = p_id;

        // The idol name comes from a string resource and is included in every request this class
        // sends.
        profileInfo.idol_name = getString(R.string.idol_name);
        getProfileInfo(profileInfo);
    }

    public void getProfileInfo(ProfileInfo profileInfo) {

        userInfoCall = RetrofitManager.getInstance().getProfileInfo(profileInfo);

        // Result code 0 goes to profileInfoNext; a nonzero code becomes error 1 with the server
        // message; an HTTP error becomes 0; a network failure becomes 2. The body is used without
        // a null check.
        userInfoCall.enqueue(new Callback<RProfileInfo>() {
            @Override
            public void onResponse(Call<RProfileInfo> call, Response<RProfileInfo> response) {

                if (response.isSuccessful()) {

                    RProfileInfo rProfileInfo = response.body();
                    if (rProfileInfo.getResult().code == 0) {
                        profileInfoNext(rProfileInfo);
                    } else {
                        profileInfoErr(1, rProfileInfo.getResult().msg);
                    }
                } else {
                    profileInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RProfileInfo> call, Throwable t) {
                profileInfoErr(2, null);
            }
        });
    }

    public void profileInfoNext(RProfileInfo rProfileInfo) {

        textNickname.setText(rProfileInfo.getParam().getNickname());

        // The avatar is loaded with the application context and cropped to a circle before it is
        // shown in imgProfile.
        GlideApp.with(getApplicationContext())
                .load(rProfileInfo.getParam().getProfile_url())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imgProfile);

        DecimalFormat df = new DecimalFormat("###,###");

        // Adds one to fan_ranking and formats it with thousands separators. Example: fan_ranking
        // 1233 gives "1,234" followed by the rank unit. A heart count of 0 replaces the rank with
        // "-".
        String str_rank = df.format(rProfileInfo.getParam().getFan_ranking() + 1) + getString(R.string.profile_rank_unit);

        if(rProfileInfo.getParam().getHeart() == 0) {
            str_rank = "-";
        }

        textRank.setText(str_rank);

        String str_heart = df.format(rProfileInfo.getParam().getHeart());
        textHeart.setText(str_heart);

        // A following value of 2 hides the follow button. A value of 0 shows a pink follow button
        // and sets following_flag 0. Any other value shows a grey cancel button and sets
        // following_flag 1.
        if(rProfileInfo.getParam().getFollowing() == 2) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);

            if(rProfileInfo.getParam().getFollowing() == 0) {

                following_flag = 0;
                btnFollow.setBackgroundResource(R.drawable.pink_button);
                btnFollow.setText(R.string.profile_follow);
            } else {

                following_flag = 1;
                btnFollow.setBackgroundResource(R.drawable.gray_button);
                btnFollow.setText(R.string.profile_following_cancel);
            }
        }

        // The flag is saved before the popup opens, so the profile guide appears only on the first
        // profile ever viewed on this install.
        if(!MApp.getMAppContext().getDataManager().getPrefBoolean("guide_profile", false)) {

            MApp.getMAppContext().getDataManager().setPrefBoolean("guide_profile", true);
            moveToNoticeActivity(getString(R.string.profile_notice_title), getString(R.string.profile_notice_guide), getString(R.string.ok), 0);
        }

        // The first tab load happens only here, so when the header request fails no list is loaded
        // at all.
        getPostPhotoList(LOAD_REFRESH);
    }

    /**
     * Every header failure is only logged; the screen stays with its layout defaults.
     */
    public void profileInfoErr(int err_code, String err_msg) {

        UtilManager.ELog(TAG, "err_code:" + err_code + ",msg:" + err_msg);
    }

    /**
     * Pages are addressed by score, not by position. LOAD_FIRST_MORE sends the first item's score
     * and LOAD_MORE sends the last one's. Example: a LOAD_MORE with 25 community posts loaded
     * sends the score of item 24. An empty adapter turns any flag into LOAD_REFRESH.
     */
    public void getPostList(int flag, int menu) {

        PostList postList = new PostList();

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "ACCESS_KEY_PLACEHOLDER") + random_key;

        postList.user_id = user_id;
        postList.random_key = random_key;
        postList.session_key = UtilManager.getInstance().makeMD5(session_key);
        postList.load_flag = flag;
        postList.menu = menu;
        postList.profile_id = profile_id;

        // The adapter is chosen by current_menu rather than the menu argument; the two are equal
        // because getPostPhotoList passes current_menu.
        if(current_menu == COMMUNITY_MENU) {

            if(cListAdapter.getItemCount() > 0) {

                if(flag == LOAD_FIRST_MORE) {

                    postList.score = cListAdapter.getItem(0).score;
                } else if(flag == LOAD_MORE) {

                    postList.score = cListAdapter.getItem(cListAdapter.getItemCount() - 1).score;
                }
            } else {
                postList.load_flag = LOAD_REFRESH;
            }
        } else {
            if(pListAdapter.getItemCount() > 0) {

                if (flag == LOAD_FIRST_MORE) {

                    postList.score = pListAdapter.getItem(0).score;
                } else if (flag == LOAD_MORE) {

                    postList.score = pListAdapter.getItem(pListAdapter.getItemCount() - 1).score;
                }
            } else {
                postList.load_flag = LOAD_REFRESH;
            }
        }

        postList.sort = sort;

        postList.idol_name = getString(R.string.idol_name);
        // The device language is sent with the request, read from the configuration locale.
        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        postList.language = lang;

        // The effective flag is written back so postListNext acts on what was actually requested.
        // Example: a LOAD_MORE on an empty list is sent as a refresh, so the reply clears the list
        // and scrolls to the top.
        load_flag = postList.load_flag;
        getPostList(postList);
    }

    public void getPostList(PostList postList) {

        rPostListCall = RetrofitManager.getInstance().getProfilePostList(postList);

        // HTTP errors and network failures both become postListErr(0). A call cancelled by
        // getPostPhotoList also arrives in onFailure, so a cancel is only logged.
        rPostListCall.enqueue(new Callback<RPostList>() {
            @Override
            public void onResponse(Call<RPostList> call, Response<RPostList> response) {

                if (response.isSuccessful()) {

                    RPostList rPostList = response.body();
                    if (rPostList.getResult().code == 0) {
                        postListNext(rPostList);
                    } else {
                        postListErr(1, rPostList.getResult().msg);
                    }
                } else {
                    postListErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RPostList> call, Throwable t) {
                postListErr(0, null);
            }
        });
    }

    public void postListNext(RPostList rPostList) {

        // An empty page for a load-more or load-first-more changes nothing: the list, the scroll
        // position and the guide label all stay as they were.
        if (load_flag != LOAD_REFRESH && rPostList.getParam().getPost_num() == 0) {
            return;
        }

        if(current_menu == COMMUNITY_MENU) {

            // Only a refresh clears the adapter, and only a refresh with no posts shows the
            // empty-state text.
            if (load_flag == LOAD_REFRESH) {
                cListAdapter.clear();
                if (rPostList.getParam().getPost_num() == 0) {
                    if(sort == SORT_HEART) {
                        textGuide.setText(R.string.home_no_best);
                    } else {
                        textGuide.setText(R.string.home_no_post);
                    }
                    textGuide.setVisibility(View.VISIBLE);
                }
            }

            if (rPostList.getParam().getPost_num() > 0) {

                textGuide.setVisibility(View.GONE);
                List<PostData> aryPostData = rPostList.getParam().getPost_list();

                if (aryPostData.size() > 0) {
                    if (load_flag == LOAD_FIRST_MORE) {

                        // Community pages are added as whole lists, at the front for
                        // LOAD_FIRST_MORE and at the end otherwise.
                        cListAdapter.addListAtFirst(aryPostData);
                    } else {
                        cListAdapter.addList(aryPostData);
                    }
                }
            }

            // The whole data set is reported as changed after each page, whether items were
            // prepended, appended or cleared.
            cListAdapter.notifyDataSetChanged();

            // Refreshes and prepends scroll back to the top; appends keep the user's place.
            if (load_flag != LOAD_MORE) {
                listPost.scrollToPosition(0);
            }
        } else if (current_menu == PHOTO_MENU || current_menu == GIF_MENU) {

            if (load_flag == LOAD_REFRESH) {
                pListAdapter.clear();
                if (rPostList.getParam().getPost_num() == 0) {
                    if(sort == SORT_HEART) {
                        textGuide.setText(R.string.home_no_best);
                    } else {
                        textGuide.setText(R.string.home_no_post);
                    }
                    textGuide.setVisibility(View.VISIBLE);
                }
            }

            if (rPostList.getParam().getPost_num() > 0) {

                textGuide.setVisibility(View.GONE);
                List<PostData> aryPostData = rPostList.getParam().getPost_list();

                // For LOAD_FIRST_MORE the items are prepended one by one from the last to the
                // first, so the block keeps the server's order. Example: [A, B, C] is added as C,
                // then B before C, then A before B, which leaves A, B, C at the top.
                for (int i = 0; i < aryPostData.size(); i++) {
                    if (load_flag == LOAD_FIRST_MORE) {
                        pListAdapter.addDataAtFirst(aryPostData.get(aryPostData.size() - i - 1));
                    } else {
                        pListAdapter.addData(aryPostData.get(i));
                    }
                }
            }

            pListAdapter.notifyDataSetChanged();

            if (load_flag != LOAD_MORE) {
                listPhoto.scrollToPosition(0);
            }
        }

        // The list hidden by a tab switch is made visible again here, except after a load-more,
        // when it is already showing.
        if(load_flag != LOAD_MORE) {

            if(current_menu == COMMUNITY_MENU) {
                listPost.setVisibility(View.VISIBLE);
            } else {
                listPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * List failures are only logged; the list keeps whatever it showed before.
     */
    public void postListErr(int err_code, String err_msg) {

        UtilManager.ELog(TAG, "[postListErr]");
    }

    public void delPost(PostData postData) {

        // With no stored user the acting id is -1. The request is sent only when ADMIN_MODE is on
        // or the acting user wrote the post; otherwise the method returns without any feedback.
        long a_user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);

        //작성자 본인 또는 관리자만 삭제가능
        if(!Definition.ADMIN_MODE && a_user_id != postData.user_id)
            return;

        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        DelPost delPost = new DelPost();

        // user_id carries the post's author and a_user_id the acting user; the two differ only
        // when ADMIN_MODE allowed the deletion.
        delPost.user_id = postData.user_id;
        delPost.a_user_id = a_user_id;
        delPost.random_key = random_key;
        delPost.session_key = UtilManager.getInstance().makeMD5(session_key);

        delPost.idol_name = getString(R.string.idol_name);
        delPost.post_id = postData.post_id;

        delPost(delPost);
    }

    public void delPost(DelPost delPost) {

        // ADMIN_MODE sends the same request body to the manager delete endpoint instead of the
        // regular one.
        if(Definition.ADMIN_MODE) {
            delPostCall = RetrofitManager.getInstance().delPostManager(delPost);
        } else {
            delPostCall = RetrofitManager.getInstance().delPost(delPost);
        }

        delPostCall.enqueue(new Callback<RDelPost>() {
            @Override
            public void onResponse(Call<RDelPost> call, Response<RDelPost> response) {

                // Result code 0 goes to delPostNext; a server error code, an HTTP error or a
                // network failure all end in the same failure toast.
                if (response.isSuccessful()) {

                    RDelPost rDelPost = response.body();
                    if (rDelPost.getResult().code == 0) {
                        delPostNext(rDelPost);
                    } else {
                        delPostErr(1, rDelPost.getResult().msg);
                    }
                } else {
                    delPostErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RDelPost> call, Throwable t) {
                delPostErr(0, null);
            }
        });
    }

    public void delPostNext(RDelPost rDelPost) {

        // Only complete_flag 1 counts as deleted. The post removed from the adapter is
        // DataManager.postData, so that field must still hold the deleted post when the reply
        // arrives.
        if (rDelPost.getParam().getComplete_flag() == 1) {
            Toast.makeText(this, R.string.popup_post_menu_delete_complete, Toast.LENGTH_SHORT).show();

            if (current_menu == COMMUNITY_MENU) {
                cListAdapter.delData(DataManager.postData);
                cListAdapter.notifyDataSetChanged();
            } else {
                pListAdapter.delData(DataManager.postData);
                pListAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every kind of delete failure shows the same toast, whatever the code or message.
     */
    public void delPostErr(int err_code, String err_msg) {
        Toast.makeText(this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
    }


    public void getFollowingList(int offset) {

        // Saved so that followingListNext can tell a first page (offset 0, clear the list first)
        // from an appended page.
        following_offset = offset;

        FollowingList followingList = new FollowingList();

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "ACCESS_KEY_PLACEHOLDER") + random_key;

        followingList.user_id = user_id;
        followingList.random_key = random_key;
        followingList.session_key = UtilManager.getInstance().makeMD5(session_key);
        followingList.profile_id = profile_id;

        followingList.follow_offset = offset;
        // The server chooses between the following and the follower list from follow_flag, which
        // mirrors selected_following_tag.
        followingList.follow_flag = selected_following_tag;

        followingList.idol_name = getString(R.string.idol_name);

        getFollowingList(followingList);
    }

    public void getFollowingList(FollowingList followingList) {

        rFollowingListCall = RetrofitManager.getInstance().getFollowingList(followingList);

        // A server error code, an HTTP error or a network failure all go to followingListErr,
        // which does nothing, so the list keeps its previous rows.
        rFollowingListCall.enqueue(new Callback<RFollowingList>() {
            @Override
            public void onResponse(Call<RFollowingList> call, Response<RFollowingList> response) {

                if (response.isSuccessful()) {

                    RFollowingList rFollowingList = response.body();
                    if (rFollowingList.getResult().code == 0) {
                        followingListNext(rFollowingList);
                    } else {
                        followingListErr(1, rFollowingList.getResult().msg);
                    }
                } else {
                    followingListErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFollowingList> call, Throwable t) {
                followingListErr(0, null);
            }
        });
    }

    public void followingListNext(RFollowingList rFollowingList) {

        // The list is shown on every successful reply, even when it ends up empty. The empty-state
        // label covers that case, with text chosen by the active sub-tab.
        listFollower.setVisibility(View.VISIBLE);

        if(following_offset == 0) {
            followingListAdapter.clear();
        }

        // getFollowing_list() is read without a null check; an empty page appends nothing but
        // still updates the empty-state label.
        if(rFollowingList.getParam().getFollowing_list().size() > 0) {

            followingListAdapter.addList(rFollowingList.getParam().getFollowing_list());
        }

        if(followingListAdapter.getItemCount() == 0) {

            textGuide.setVisibility(View.VISIBLE);

            if(selected_following_tag == 0) {
                textGuide.setText(R.string.profile_follow_no);
            } else {
                textGuide.setText(R.string.profile_follower_no);
            }
        } else {
            textGuide.setVisibility(View.GONE);
        }

        followingListAdapter.notifyDataSetChanged();
    }

    public void followingListErr(int err_code, String err_msg) {

    }


    /**
     * A request to follow one's own id returns before any call is made. The stored long user id is
     * compared with the widened int profile id.
     */
    public void following(int f_id) {

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        if(user_id == f_id)
            return;

        Following following = new Following();

        following.user_id = user_id;
        following.random_key = random_key;
        following.session_key = UtilManager.getInstance().makeMD5(session_key);

        following.idol_name = getString(R.string.idol_name);
        following.following_id = f_id;

        following(following);
    }

    public void following(Following following) {

        followingCall = RetrofitManager.getInstance().following(following);

        // Server error codes, HTTP errors and network failures all go to followingErr.
        followingCall.enqueue(new Callback<RFollowing>() {
            @Override
            public void onResponse(Call<RFollowing> call, Response<RFollowing> response) {

                if (response.isSuccessful()) {

                    RFollowing rFollowing = response.body();
                    if (rFollowing.getResult().code == 0) {
                        followingNext(rFollowing);
                    } else {
                        followingErr(1, rFollowing.getResult().msg);
                    }
                } else {
                    followingErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFollowing> call, Throwable t) {
                followingErr(0, null);
            }
        });
    }

    public void followingNext(RFollowing rFollowing) {

        // complete_flag 1 means the follow was made, so following_flag and the button switch to
        // the cancel state. Any other value only shows the "already following" toast and leaves
        // the button as it was.
        if (rFollowing.getParam().getComplete_flag() == 1) {
            Toast.makeText(this, R.string.profile_follow_complete, Toast.LENGTH_SHORT).show();

            following_flag = 1;
            btnFollow.setBackgroundResource(R.drawable.gray_button);
            btnFollow.setText(R.string.profile_following_cancel);

        } else {
            Toast.makeText(this, R.string.profile_follow_already, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follow errors show no message; following_flag and the button keep their previous state.
     */
    public void followingErr(int err_code, String err_msg) {

    }


    /**
     * Builds the same request shape as following(int) and applies the same self-id guard, but
     * sends it to the cancel endpoint.
     */
    public void cancelFollowing(int f_id) {

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String random_key = UtilManager.getInstance().createSecretKey();
        String session_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;

        if(user_id == f_id)
            return;

        Following following = new Following();

        following.user_id = user_id;
        following.random_key = random_key;
        following.session_key = UtilManager.getInstance().makeMD5(session_key);

        following.idol_name = getString(R.string.idol_name);
        following.following_id = f_id;

        cancelFollowing(following);
    }

    public void cancelFollowing(Following following) {

        cFollowingCall = RetrofitManager.getInstance().cancelFollowing(following);

        // Server error codes, HTTP errors and network failures all go to cFollowingErr.
        cFollowingCall.enqueue(new Callback<RFollowing>() {
            @Override
            public void onResponse(Call<RFollowing> call, Response<RFollowing> response) {

                if (response.isSuccessful()) {

                    RFollowing rFollowing = response.body();
                    if (rFollowing.getResult().code == 0) {
                        cFollowingNext(rFollowing);
                    } else {
                        cFollowingErr(1, rFollowing.getResult().msg);
                    }
                } else {
                    cFollowingErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFollowing> call, Throwable t) {
                cFollowingErr(0, null);
            }
        });
    }

    public void cFollowingNext(RFollowing rFollowing) {

        // complete_flag 1 restores the pink follow button and sets following_flag 0; any other
        // value gives no feedback and changes nothing.
        if (rFollowing.getParam().getComplete_flag() == 1) {
            Toast.makeText(this, R.string.profile_follow_cancel, Toast.LENGTH_SHORT).show();

            following_flag = 0;
            btnFollow.setBackgroundResource(R.drawable.pink_button);
            btnFollow.setText(R.string.profile_follow);

        }
    }

    /**
     * Unfollow errors are dropped without a message, so the button stays in the cancel state.
     */
    public void cFollowingErr(int err_code, String err_msg) {

    }
    //****************** Retrofit end ******************/
}

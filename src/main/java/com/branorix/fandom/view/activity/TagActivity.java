/*
 * Shows a scrolling list of posts matching one tag or search keyword, loaded page by page from the
 * server, and opens a tapped post in the post screen. onCreate reads the keyword and search mode
 * from the launching intent and asks for offset 0; the scroll listener asks for the next offset
 * when the bottom of the list is reached, and each reply either replaces the list (offset 0) or is
 * appended to it. A tapped post is handed to the post screen through the shared
 * DataManager.postData, and the result that screen returns leads to an edit, a delete or an
 * in-place row update. Any such change sets refresh, which decides whether the caller gets
 * RESULT_OK on exit.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.CommunityListAdapter;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.DataManager;
import com.branorix.fandom.manager.Definition;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Common.PostData;
import com.branorix.fandom.model.Request.DelPost;
import com.branorix.fandom.model.Request.PostList;
import com.branorix.fandom.model.Response.RDelPost;
import com.branorix.fandom.model.Response.RPostList;
import com.branorix.fandom.network.RManager.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TagActivity extends BaseActivity {
    public static final String TAG = "TagActivity";

    public final static String TAG_KEYWORD = "TagKeyword";
    public final static String SEARCH_LIKE = "SearchLike";
    /**
     * Search mode taken from the intent and sent unchanged with every list request; here only the
     * value 2 matters, switching the title prefix, and 0 is used when the extra is absent.
     */
    int search_like = 0;

    String selected_tag;
    Button btnBack;

    TextView textTitle;
    TextView textGuide;

    RecyclerView tagPostList;
    LinearLayoutManager linearLayoutManager;
    CommunityListAdapter listAdapter;
    /**
     * Snapshot of the layout manager taken on each scroll event, used only to compute
     * lastItemVisibleFlag.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;

    /**
     * Set once a post was edited, deleted or changed through a child screen; postExit turns it
     * into RESULT_OK, otherwise the caller gets RESULT_CANCELED.
     */
    boolean refresh = false;
    /**
     * Written on every scroll event but read only when scrolling goes idle, so at most one page
     * request is made per stop.
     */
    boolean lastItemVisibleFlag = false;
    /**
     * True from enqueue until a reply or a failure that was not a cancellation, and blocks further
     * page requests meanwhile.
     */
    boolean loading = false;

    /**
     * Adapter position of the last tapped row, used to replace that row when the post screen
     * reports a change.
     */
    int selectedPosition = -1; // 선택 리스트

    int load_flag = 0;  // 0 : refresh, 그 외 : 불러올 위치

    /**
     * Holds the newest list request so the next request can cancel it before replacing it.
     */
    Call<RPostList> rPostListCall;

    Call<RDelPost> delPostCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        initView();
        setBtnClickListener();

        Intent intent = getIntent();
        selected_tag =  intent.getStringExtra(TAG_KEYWORD);
        search_like =  intent.getIntExtra(SEARCH_LIKE,0);

        String tag_keyword = "# " + selected_tag;

        if(search_like == 2){
            tag_keyword = "검색어 : " + selected_tag;
        }

        textTitle.setText(tag_keyword);

        // Offset 0 is what load_flag treats as a refresh, so the adapter is cleared before the
        // first page is shown.
        getTagPostList(0);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including both postExit paths, so this screen always leaves
        // with a fade-out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        textGuide = (TextView) findViewById(R.id.textGuide);
        btnBack = (Button) findViewById(R.id.btnBack);

        MApp.getMAppContext().setNormalFontToView(textTitle, textGuide);

        tagPostList = (RecyclerView) findViewById(R.id.tagPostList);
        linearLayoutManager = new LinearLayoutManager(this);
        tagPostList.setLayoutManager(linearLayoutManager);

        // The tap handler stores the position and puts the post into DataManager.postData, which
        // the post screen, delPost and the row update in onActivityResult all read from.
        listAdapter = new CommunityListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                selectedPosition = position;
                DataManager.postData = listAdapter.getItem(position);
                moveToPost();
            }
        });

        // Stable IDs let RecyclerView keep row views matched to items across notifyDataSetChanged,
        // which needs a unique, unchanging id per item.
        listAdapter.setHasStableIds(true);

        tagPostList.setAdapter(listAdapter);

        tagPostList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastItemVisibleFlag && !loading) {
                        // Offset is the current item count, so with 20 rows loaded the next
                        // request starts at 20; the flag is read only when scrolling stops, and
                        // no page is asked while a request is still loading.
                        getTagPostList(listAdapter.getItemCount());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A page is due once the visible rows reach the end: with 20 items, first visible
                // position 15 and 5 rows on screen, 5 + 15 >= 20 sets the flag. Lists of 9 or
                // fewer items never set it, so a short first reply is never followed by more
                // requests.
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                lastItemVisibleFlag =
                        (totalItemCount > 9) && ((visibleItemCount + pastVisibleItems) >= totalItemCount);
            }
        });
    }

    /**
     * Both the back button and the back key end here, so the result code always reflects whether
     * the list was changed.
     */
    public void postExit() {
        if (refresh) {
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postExit();
            }
        });

    }

    /**
     * Runs when the list is empty after a load; the guide is made visible when the fade-in starts,
     * so it appears through the animation.
     */
    public void startAniGuideView() {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textGuide.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        textGuide.startAnimation(ani);

    }

    /**
     * Opened when the post screen returns PostResult 0; its RESULT_OK under request code 1012
     * reloads the whole list.
     */
    public void moveToEditPost() {
        Intent intent = new Intent(TagActivity.this, EditPostActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, clearing the
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1012);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Passes no extras; the tapped post was put into DataManager.postData just before this is
     * called.
     */
    public void moveToPost() {

        Intent intent = new Intent(TagActivity.this, PostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1010);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on ACTION_DOWN and routed to postExit so a result code is set; every
        // other key falls through to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            postExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Children that end without RESULT_OK change nothing, and data is read only after this
        // check.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 1010:
                // PostResult picks the action: 0 opens the editor, 1 deletes the post held in
                // DataManager.postData, and 2 replaces the tapped row with the updated
                // DataManager.postData. A missing extra reads as 0.
                int post_result = data.getIntExtra("PostResult", 0);
                switch (post_result) {
                    case 0:
                        moveToEditPost();
                        break;
                    case 1:  //delete
                        refresh = true;
                        delPost();
                        break;
                    case 2:
                        refresh = true;
                        // Replaces only the one row at selectedPosition instead of reloading, so
                        // pages already loaded stay in place.
                        listAdapter.addDataReplace(DataManager.postData, selectedPosition);
                        listAdapter.notifyItemChanged(selectedPosition);
                        break;
                }
                break;

            case 1012:
                refresh = true;
                // After an edit the list reloads from offset 0, dropping any further pages that
                // were loaded.
                getTagPostList(0);
                break;
        }
    }

    public void getTagPostList(int st_offset){
        // Set before the request is sent; a later call overwrites it and cancels the earlier
        // request, so the reply that arrives is handled with its own offset.
        load_flag = st_offset;

        PostList postList = new PostList();

        // Each request is signed the same way: a fresh random key is sent along with the MD5 of
        // the stored access key followed by that random key, and delPost repeats this. The user id
        // is 0 when none is stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);

        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "oKkEZE");
        String session_data = access_key + random_key;

        postList.user_id = user_id;
        postList.random_key = random_key;
        postList.session_key = UtilManager.getInstance().makeMD5(session_data);
        postList.post_offset = st_offset;
        postList.selected_tag = selected_tag;
        postList.search_like = search_like;
        postList.idol_name = getString(R.string.idol_name);
        // Sent as the lowercase language code of the current locale, for example "en".
        postList.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        getTagPostList(postList);
    }

    public void getTagPostList(PostList postList){

        // Only one list request is in flight at a time: the earlier call is cancelled, and its
        // onFailure returns early, so it neither clears loading nor shows an error.
        if (rPostListCall != null) rPostListCall.cancel();
        loading = true;
        rPostListCall = RetrofitManager.getInstance().getTagPostList(postList);
        rPostListCall.enqueue(new Callback<RPostList>() {
            @Override
            public void onResponse(Call<RPostList> call, Response<RPostList> response) {
                // loading is cleared on any reply, including HTTP and server errors, so a later
                // scroll can ask for the page again.
                loading = false;
                if(response.isSuccessful()){
                    RPostList rPostList = response.body();
                    // A result code of 0 means success; any other code passes the server's message
                    // to postListErr with err 1, while HTTP errors and network failures use err 0
                    // and no message.
                    if(rPostList.getResult().code == 0){
                        postListNext(rPostList);
                    }else{
                        postListErr(1, rPostList.getResult().msg);
                    }
                }else{
                    postListErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RPostList> call, Throwable t) {
                if (call.isCanceled()) return;
                loading = false;
                postListErr(0, null);
            }
        });

    }

    public void postListNext(RPostList rPostList){

        // Offset 0 replaces the list; any other offset appends the new page after the rows already
        // shown.
        if(load_flag == 0){
            listAdapter.clear();
        }

        listAdapter.addList(rPostList.getParam().getPost_list());
        listAdapter.notifyDataSetChanged();

        // Checked after the clear and append, so an empty result shows the guide and any rows hide
        // it.
        if (listAdapter.getItemCount() == 0) {
            startAniGuideView();
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    public void postListErr(int err, String msg){
        UtilManager.ELog(TAG, "[postListErr]");
        // showRequestErr is inherited from BaseActivity and gets the error kind and message as
        // they are.
        showRequestErr(err, msg);
    }

    public void delPost() {
        PostData post = DataManager.postData;

        // Outside ADMIN_MODE a delete is sent only for the user's own post; otherwise the method
        // returns without a request or a toast. The user id is -1 when none is stored.
        long UserId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);

        if (!Definition.ADMIN_MODE) {
            if (UserId != post.user_id) return;
        }

        String random_key = UtilManager.getInstance().createSecretKey();
        String access_key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "");
        String session_data = access_key + random_key;

        DelPost delPost = new DelPost();
        // user_id is the post's owner and a_user_id the acting user; outside admin mode the check
        // above makes them equal.
        delPost.user_id = post.user_id;
        delPost.a_user_id = UserId;

        delPost.random_key = random_key;
        delPost.session_key = UtilManager.getInstance().makeMD5(session_data);
        delPost.idol_name = getString(R.string.idol_name);
        delPost.post_id = post.post_id;

        delPost(delPost);
    }

    /**
     * Each delete reply leads either to a reload from offset 0 or to the failure toast.
     */
    public void delPost(DelPost delPost) {
        delPostCall = RetrofitManager.getInstance().delPost(delPost);
        delPostCall.enqueue(new Callback<RDelPost>() {
            @Override
            public void onResponse(Call<RDelPost> call, Response<RDelPost> response) {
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
        // The server can accept the request (code 0) yet report a complete_flag other than 1, and
        // that case is shown as a failed delete.
        int complete_flag = rDelPost.getParam().getComplete_flag();
        if (complete_flag == 1) {
            Toast.makeText(this, R.string.popup_post_menu_delete_complete, Toast.LENGTH_SHORT).show();
            // A successful delete reloads from offset 0, so the removed row disappears and paging
            // starts over.
            getTagPostList(0);

        } else {
            Toast.makeText(this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void delPostErr(int err, String msg) {
        // Shows the same failure toast whatever the error kind or message.
        Toast.makeText(this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Fetches the user's scrap post list from the server and shows it in a two-column grid, paging in
 * more posts when the user stops scrolling at the end. Tapping a post stores it in
 * DataManager.postData and opens PhotoActivity. That screen's result leads to editing
 * (EditPostActivity), deleting (a server request, then a full reload) or replacing the one row in
 * place. Each request carries the user id, a fresh random key and a session key made by makeMD5
 * from the stored access key plus that random key. load_flag is set when a list request is sent
 * and read when its reply arrives; refresh records any change so that postExit can report it to
 * the caller.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.PhotoListAdapter;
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

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScrapActivity extends BaseActivity {
    public static final String TAG = "ScrapActivity";

    /**
     * Set to true after a delete, an in-place update or a return from the edit screen; postExit
     * turns it into RESULT_OK, otherwise the result is RESULT_CANCELED.
     */
    boolean refresh = false;

    Button btnBack;
    TextView textTitle;

    RecyclerView tagPostList;
    PhotoListAdapter listAdapter;
    GridLayoutManager gridLayoutManager;
    TextView textGuide;
    /**
     * Load modes, also sent to the server: REFRESH replaces the whole list, FIRST_MORE is keyed on
     * the first item's score and puts its results at the top, and MORE is keyed on the last item's
     * score and appends.
     */
    final int LOAD_REFRESH = 0;
    final int LOAD_FIRST_MORE = 1;
    final int LOAD_MORE = 2;
    /**
     * Mode of the most recently sent list request; postListNext reads it to decide whether to
     * clear, prepend or append the reply.
     */
    int load_flag = LOAD_REFRESH;
    int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * True while the last grid item is on screen and the list holds more than nine items; an idle
     * scroll state then asks for the next page.
     */
    boolean lastItemVisibleFlag = false;
    /**
     * Adapter position of the post last opened, -1 until the first tap; the "post updated" result
     * replaces the row at this position.
     */
    int selectedPosition = -1;

    Call<RPostList> rPostListCall;
    Call<RDelPost> delPostCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag);

        initView();
        setBtnClickListener();
        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        // Any language other than Korean gets the English title.
        if(!language.contentEquals("ko")) {
            textTitle.setText("Photo Library");
        } else {
            textTitle.setText("사진 보관함");
        }

        // Initial load; getScrapPostList also forces REFRESH whenever the adapter is empty.
        getScrapPostList(LOAD_REFRESH);
    }

    @Override
    public void finish() {

        super.finish();

        // Applied after finish so the screen fades out, with no enter animation for the screen
        // revealed beneath it.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = (TextView) findViewById(R.id.textTitle);
        textGuide = (TextView) findViewById(R.id.textGuide);
        btnBack = (Button) findViewById(R.id.btnBack);
        MApp.getMAppContext().setNormalFontToView(textTitle, textGuide);

        tagPostList = (RecyclerView) findViewById(R.id.tagPostList);
        gridLayoutManager = new GridLayoutManager(this, 2);
        tagPostList.setLayoutManager(gridLayoutManager);

        listAdapter = new PhotoListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                selectedPosition = position;
                // The shared slot filled here is read again later by delPost and by the "post
                // updated" branch of onActivityResult.
                DataManager.postData = listAdapter.getItem(position);
                moveToPhoto();
            }
        });
        // With stable IDs, RecyclerView can match item views across notifyDataSetChanged, so the
        // adapter's getItemId must give each post its own lasting id.
        listAdapter.setHasStableIds(true);
        tagPostList.setAdapter(listAdapter);
        tagPostList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(lastItemVisibleFlag == true) {
                            //사진 리스트를 불러온다.
                            getScrapPostList(LOAD_MORE);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                // Example: with 12 items, the first visible at position 8 and 4 children shown, 4
                // + 8 = 12 >= 12, so the flag is set; lists of nine items or fewer never set it
                // and so never page.
                if(totalItemCount > 9 && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                    lastItemVisibleFlag = true;
                } else {
                    lastItemVisibleFlag = false;
                }
            }
        });
    }

    /**
     * Both the back button and the hardware back key end here, so the result code always reflects
     * whether anything changed.
     */
    public void postExit() {
        if(refresh == true) {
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

    public void startAniGuideView() {
        // The guide text becomes visible only when the fade-in starts, so it stays as laid out
        // until an empty result triggers this.
        Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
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
        textGuide.startAnimation(animFadeIn);
    }

    public void moveToEditPost() {
        Intent intent = new Intent(this, EditPostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1012 is matched in onActivityResult, which reloads the whole list on
        // RESULT_OK.
        startActivityForResult(intent, 1012);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPhoto() {
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 1010 is matched in onActivityResult, which reads the "PostResult" extra.
        startActivityForResult(intent, 1010);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    postExit();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on; cancelled returns from either screen change
        // nothing.
        switch(resultCode) {
            case(RESULT_OK):
                switch(requestCode) {
                    case(1010):
                        // PostResult: 0 = edit, 1 = delete, 2 = post updated
                        int itemCode = data.getIntExtra("PostResult", 0);
                        switch(itemCode) {
                            case 0:
                                moveToEditPost();
                                break;
                            case 1:
                                refresh = true;
                                // Deletion goes through delPost, which reloads the list only after
                                // the server confirms the delete.
                                delPost();
                                break;
                            case 2:
                                refresh = true;
                                // The row is swapped for the possibly changed DataManager.postData
                                // and only that row is redrawn, keeping the scroll position.
                                listAdapter.addDataReplace(DataManager.postData, selectedPosition);
                                listAdapter.notifyItemChanged(selectedPosition);
                                break;
                            default:
                                break;
                        }
                        break;
                    case(1012):
                        refresh = true;
                        getScrapPostList(LOAD_REFRESH);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds a list request for the given mode, using an item's score as the paging cursor: MORE
     * sends the last item's score and FIRST_MORE sends the first item's. When the adapter is empty
     * there is no cursor, so any mode is sent as REFRESH; for example, LOAD_MORE on an empty grid
     * goes out with load_flag 0.
     */
    public void getScrapPostList(int loadFlag) {
        PostList postList = new PostList();

        // Falls back to 0 when no user id has been stored.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
        // A new random key is made for every request, and the session key is computed from the
        // stored access key followed by that random key.
        String random_key = UtilManager.getInstance().createSecretKey();
        String str = MApp.getMAppContext().getDataManager().getPrefString("access_key", "ACCESS_KEY_PLACEHOLDER") + random_key;
        String session_key = UtilManager.getInstance().makeMD5(str);
        postList.user_id = user_id;
        postList.random_key = random_key;
        postList.session_key = session_key;
        postList.idol_name = getString(R.string.idol_name);

        String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        postList.language = language;
        postList.load_flag = loadFlag;
        if(listAdapter.getItemCount() > 0) {
            if(loadFlag == LOAD_FIRST_MORE) {
                postList.score = listAdapter.getItem(0).score;
            } else if(loadFlag == LOAD_MORE) {
                postList.score = listAdapter.getItem(listAdapter.getItemCount() - 1).score;
            }
        } else {
            postList.load_flag = LOAD_REFRESH;
        }

        // The mode actually sent, possibly downgraded to REFRESH above, is what the reply handler
        // must see.
        load_flag = postList.load_flag;

        getScrapPostList(postList);
    }

    public void getScrapPostList(PostList param) {
        rPostListCall = RetrofitManager.getInstance().getScrapPostList(param);
        rPostListCall.enqueue(new Callback<RPostList>() {
            @Override
            public void onResponse(Call<RPostList> call, Response<RPostList> response) {
                // There are three outcomes: HTTP success with result code 0 goes to postListNext,
                // a non-zero code goes to postListErr with the server's message, and an HTTP error
                // or a network failure goes to postListErr with code 0.
                if(response.isSuccessful()) {
                    RPostList result = response.body();
                    if(result.getResult().code == 0) {
                        postListNext(result);
                    } else {
                        postListErr(1, result.getResult().msg);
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

    public void postListNext(RPostList result) {
        // An empty page returned for a paging request is dropped without touching the list or the
        // scroll position.
        if(load_flag != LOAD_REFRESH && result.getParam().getPost_num() == 0) return;
        if(load_flag == LOAD_REFRESH) {
            listAdapter.clear();
            // A refresh that returns nothing leaves the grid empty and fades in the "no scraps"
            // guide.
            if(result.getParam().getPost_num() == 0) {
                textGuide.setText(R.string.post_no_scrap);
                startAniGuideView();
            }
        }
        if(result.getParam().getPost_num() > 0) {
            textGuide.setVisibility(View.GONE);
            List<PostData> list = result.getParam().getPost_list();
            for (int i = 0; i < list.size(); i++) {
                if (load_flag == LOAD_FIRST_MORE) {
                    // Walks the reply backwards; if addDataAtFirst puts each item in front, a
                    // reply of [A, B, C] is inserted as C, then B, then A, ending up as A, B, C
                    // ahead of the old items.
                    listAdapter.addDataAtFirst(list.get(list.size()-i-1));
                } else {
                    listAdapter.addData(list.get(i));
                }
            }
        }
        listAdapter.notifyDataSetChanged();
        // Only appending keeps the user's place; a refresh or a prepend jumps back to the top.
        if(load_flag != LOAD_MORE) {
            tagPostList.scrollToPosition(0);
        }
    }

    public void postListErr(int code, String msg) {
        UtilManager.ELog(TAG, "[postListErr]");
        // Code 0 stands for a transport or HTTP failure with no message, and code 1 for a
        // server-side error carrying msg.
        showRequestErr(code, msg);
    }

    public void delPost() {
        PostData postData = DataManager.postData;

        // The default here is -1, not 0 as in the list request, so a missing id can never equal an
        // owner id of 0.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1);
        // Outside admin mode, only the post's owner may delete it and other users' requests are
        // silently dropped. In admin mode the owner id goes in user_id and the acting user in
        // a_user_id.
        if(Definition.ADMIN_MODE == false) {
            if(user_id != postData.user_id) return;
        }

        String random_key = UtilManager.getInstance().createSecretKey();
        String str = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + random_key;
        String session_key = UtilManager.getInstance().makeMD5(str);
        DelPost delPost = new DelPost();
        delPost.user_id = postData.user_id;
        delPost.a_user_id = user_id;
        delPost.random_key = random_key;
        delPost.session_key = session_key;
        delPost.idol_name = getString(R.string.idol_name);
        delPost.post_id = postData.post_id;
        delPost(delPost);
    }

    public void delPost(DelPost param) {
        delPostCall = RetrofitManager.getInstance().delPost(param);
        delPostCall.enqueue(new Callback<RDelPost>() {
            @Override
            public void onResponse(Call<RDelPost> call, Response<RDelPost> response) {
                if(response.isSuccessful()) {
                    RDelPost result = response.body();
                    if(result.getResult().code == 0) {
                        delPostNext(result);
                    } else {
                        delPostErr(1, result.getResult().msg);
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

    public void delPostNext(RDelPost result) {
        // A complete_flag of 1 means the post was deleted, so the grid is rebuilt from the server;
        // any other value only shows the failure toast.
        if(result.getParam().getComplete_flag() == 1) {
            Toast.makeText(ScrapActivity.this, R.string.popup_post_menu_delete_complete, Toast.LENGTH_SHORT).show();

            getScrapPostList(LOAD_REFRESH);
        } else {
            Toast.makeText(ScrapActivity.this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void delPostErr(int code, String msg) {
        // The code and message are ignored; every failure path shows the same toast and leaves the
        // list unchanged.
        Toast.makeText(ScrapActivity.this, R.string.popup_post_menu_delete_failed, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Shows a side popup that lists tags loaded page by page from the server and hands the tapped tag
 * back to the calling activity. onCreate builds the views and requests the first page with offset
 * 0. The scroll listener then requests further pages, using the current item count as the offset.
 * Each response replaces the list for offset 0 or appends to it otherwise, and the shared loading
 * flag keeps a new page request from starting while one is pending. Every exit (tag tap, tap on
 * the blank area, back key) fades the blank view out and finishes only when that animation ends,
 * returning RESULT_OK with extras for a tag or RESULT_CANCELED otherwise.
 */
package com.branorix.fandom.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.TagSideListAdapter;
import com.branorix.fandom.container.listener.TagClickListener;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.model.Common.TagData;
import com.branorix.fandom.model.Request.TagList;
import com.branorix.fandom.model.Response.RTagList;
import com.branorix.fandom.network.RManager.RetrofitManager;
import com.branorix.fandom.view.activity.BaseActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupTagSideMenu extends BaseActivity {

    /**
     * Result Intent keys: SIDE_MENU_RESULT carries SIDE_MENU_TAG and SIDE_MENU_SEARCH_KEYWORD
     * carries the chosen tag, both set only on the RESULT_OK path.
     */
    public static final String SIDE_MENU_RESULT = "SideMenuResult";
    public static final String SIDE_MENU_SEARCH_KEYWORD = "SideMenuSearchKeyword";
    public static final int SIDE_MENU_TAG = 1;

    /**
     * Its fade-out animation gates every exit, and onResume checks its visibility to decide
     * whether to fade it back in.
     */
    View blank;

    TextView textTag;
    TextView textTagGuide;
    TextView textGuide;
    RecyclerView tagList;
    TagSideListAdapter tagListAdapter;
    LinearLayoutManager linearLayoutManager;

    Call<RTagList> rTagListCall;

    /**
     * Refreshed on every onScrolled call and used only to compute lastItemVisibleFlag.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Offset of the most recently requested page; tagListNext reads it to choose between clearing
     * and appending, so it reflects the latest request rather than the one being answered.
     */
    int tag_offset;
    boolean lastItemVisibleFlag = false;
    /**
     * True from the moment a request is enqueued until its response or failure callback runs.
     */
    boolean loading = false;

    int BEST = 0;
    int FAVORITE = 1;
    /**
     * getTagList sends BEST as tag_flag for every page regardless of this field.
     */
    int tagFlag = BEST;

    /**
     * Set when a tag is tapped and read once the fade-out ends, when the result Intent is built.
     */
    String selectedTag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_tag_side_menu);
        initView();
        setBtnClickListener();

        // Offset 0 makes tagListNext clear the adapter before filling it.
        getTagList(0);

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses the slide-right animation, with 0 meaning no
        // enter animation for the activity shown next.
        overridePendingTransition(0, R.anim.side_exit_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setNetworkDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exit paths leave blank INVISIBLE; if the activity resumes in that state the view is
        // faded back in and made VISIBLE at animation start so the fade can be seen.
        if(blank.getVisibility() == View.INVISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    blank.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            blank.startAnimation(anim);
        }
    }

    private void initView() {
        blank = findViewById(R.id.layoutSpare);

        textTag = (TextView) findViewById(R.id.textTag);
        textTagGuide = (TextView) findViewById(R.id.textTagGuide);

        textGuide = (TextView) findViewById(R.id.textGuide);
        tagList = (RecyclerView) findViewById(R.id.listTag);

        linearLayoutManager = new LinearLayoutManager(this);
        tagList.setLayoutManager(linearLayoutManager);

        tagListAdapter = new TagSideListAdapter(this);
        tagList.setAdapter(tagListAdapter);
        // This is a static field on the adapter, so it holds the listener assigned last and keeps
        // a reference to this activity.
        TagSideListAdapter.clickListener = new TagClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                // pos is an adapter position, so the tag comes from the list as currently loaded,
                // including appended pages.
                TagData tData = tagListAdapter.getItem(pos);
                selectedTag = tData.getTag();

                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The result is set and finish is called only after the fade-out
                        // completes, so the animation plays in full before the exit transition.
                        blank.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent();
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_TAG);
                        intent.putExtra(SIDE_MENU_SEARCH_KEYWORD, selectedTag);
                        setResult(RESULT_OK, intent);
                        PopupTagSideMenu.this.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(anim);
            }
        };
        tagList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE: the next page is requested only once scrolling
                // stops with the last item visible and no page is still loading, and the current
                // item count is passed as the offset.
                if (newState == 0 && lastItemVisibleFlag && !loading) {
                    // Example: with 20 items shown, the next request uses offset 20, and its
                    // response is appended because the offset is non-zero.
                    getTagList(tagListAdapter.getItemCount());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                // only page further once more than 10 items are loaded and the end is reached
                if(totalItemCount > 10) {
                    // Example: 5 visible children starting at position 15 out of 20 items gives 5
                    // + 15 = 20 >= 20, so the flag becomes true.
                    lastItemVisibleFlag = (visibleItemCount + pastVisibleItems) >= totalItemCount;
                }else {
                    lastItemVisibleFlag = false;
                }
            }
        });
        MApp.getMAppContext().setNormalFontToView(textTag, textTagGuide, textGuide);
    }

    private void setBtnClickListener() {
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);
                        setResult(RESULT_CANCELED);
                        PopupTagSideMenu.this.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                blank.startAnimation(anim);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press is handled; returning true for BACK stops the default handling so the
        // activity finishes after the fade-out instead of at once.
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blank.setVisibility(View.INVISIBLE);
                            setResult(RESULT_CANCELED);
                            PopupTagSideMenu.this.finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    blank.startAnimation(anim);
                    return true;
            }
        }
        // Key-up events and keys other than BACK go to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Builds the request for one page and records its offset before sending it through
     * getTagList(TagList).
     */
    public void getTagList(int tag_offset) {
        this.tag_offset = tag_offset;
        TagList tagList = new TagList();
        // The stored long user id is narrowed to int, and -1 is sent when the preference is
        // absent.
        tagList.user_id = (int) MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        tagList.tag_offset = tag_offset;
        tagList.tag_flag = BEST;
        // The idol name comes from a string resource, so it is fixed per build rather than chosen
        // at runtime.
        tagList.idol_name = getString(R.string.idol_name);

        getTagList(tagList);
    }

    public void getTagList(TagList val) {
        // Set before enqueueing so a scroll that stops while this request is pending does not
        // start a second one.
        loading = true;
        rTagListCall = RetrofitManager.getInstance().getTagList(val);
        rTagListCall.enqueue(new Callback<RTagList>() {
            @Override
            public void onResponse(Call<RTagList> call, Response<RTagList> response) {
                // Cleared in both callbacks, including failures, so paging can be retried by
                // scrolling again.
                loading = false;
                if (response.isSuccessful()) {
                    RTagList rTagList = response.body();
                    // A result code of 0 counts as success; any other code is reported as error
                    // type 1 with the server message, while HTTP errors and failures use type 0
                    // with no message.
                    if (rTagList.getResult().code == 0) {
                        tagListNext(rTagList);
                    } else {
                        tagListErr(1, rTagList.getResult().msg);
                    }
                } else {
                    tagListErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RTagList> call, Throwable t) {
                loading = false;
                tagListErr(0, null);
            }
        });
    }

    /**
     * Clears the adapter before adding the response list only for the first page (offset 0); the
     * pages requested with a non-zero offset are appended to what is shown.
     */
    public void tagListNext(RTagList rTagList) {
        if (tag_offset == 0) {
            tagListAdapter.clear();
        }
        // The tags come from the response's param section and are added after any clear, so the
        // first page replaces the old contents.
        List<TagData> tags = rTagList.getParam().getTag_list();
        tagListAdapter.addList(tags);
        tagListAdapter.notifyDataSetChanged();

        // The guide text is shown only when no tag is listed.
        if (tagListAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        } else {
            textGuide.setVisibility(View.VISIBLE);
        }
    }

    public void setNetworkDestroy() {

    }

    /**
     * Passes the error type and message to showRequestErr, which BaseActivity provides.
     */
    public void tagListErr(int errorType, String msg) {
        showRequestErr(errorType, msg);
    }
}

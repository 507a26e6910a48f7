/*
 * Searches by keyword and lists the results, loading further pages as the user scrolls to the
 * bottom; tapping a row opens ProfileActivity for that user. A search starts from the button or
 * the keyboard's search action with offset 0, while paging passes the current row count as the
 * offset. keyword, keyword_offset, loading and lastPage carry state between searchKeyword, the
 * network callback and searchListNext. Only one search request is pending at a time, and onDestroy
 * cancels it.
 */
package com.branorix.fandom.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.SearchListAdapter;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.SearchList;
import com.branorix.fandom.model.Response.RSearchList;
import com.branorix.fandom.network.RManager.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity {
    public static final String TAG = "RankingActivity";

    Button btnBack, btnSearch;
    TextView textLabelRank, textLabelHeart, textLabelNickname;
    EditText editSearch;

    RecyclerView rankList;
    SearchListAdapter searchListAdapter;
    LinearLayoutManager linearLayoutManager;
    boolean lastItemVisibleFlag = false;
    /**
     * True from the moment a request is sent until its reply or a non-cancel failure arrives; it
     * blocks scroll paging in between.
     */
    boolean loading = false;
    /**
     * Set by an empty page and cleared by a new search at offset 0, so paging stops at the end of
     * one keyword's results.
     */
    boolean lastPage = false;

    int visibleItemCount, totalItemCount, pastVisibleItems;
    String keyword = "";
    /**
     * The offset of the latest request; 0 marks a new search whose reply replaces the list.
     */
    int keyword_offset = 0;
    int selectedPosition = -1;

    Call<RSearchList> searchListCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        initView();
        setBtnClickListener();
        // Focus starts in the search box so the user can type right away.
        editSearch.requestFocus();
    }

    @Override
    public void finish() {

        super.finish();
        // Called after super.finish; the search box still has its window token, so the keyboard
        // can still be hidden.
        hideKeyboard();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the callback from touching views after destroy; onFailure returns early
        // for cancelled calls.
        if (searchListCall != null) searchListCall.cancel();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        // This only requests a collection, which the runtime may ignore.
        System.gc();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        textLabelRank = (TextView) findViewById(R.id.textLabelRank);
        textLabelHeart = (TextView) findViewById(R.id.textLabelHeart);
        textLabelNickname = (TextView) findViewById(R.id.textLabelNickname);

        editSearch = (EditText) findViewById(R.id.editSearch);
        MApp.getMAppContext().setNormalFontToView(
                editSearch,
                textLabelRank, textLabelHeart,
                textLabelNickname);

        rankList = (RecyclerView) findViewById(R.id.rankList);
        linearLayoutManager = new LinearLayoutManager(this);
        rankList.setLayoutManager(linearLayoutManager);
        searchListAdapter = new SearchListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                selectedPosition = position;
                // The user id is narrowed to int, so ProfileActivity receives it as an int extra
                // under "ProfileID".
                moveToProfile((int)searchListAdapter.getItem(position).getUser_id());
            }
        });
        searchListAdapter.setHasStableIds(true);
        rankList.setAdapter(searchListAdapter);
        rankList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // All three guards must pass: the end of a list of more than nine rows is
                        // on screen, no request is pending, and no empty page has been seen. With
                        // 20 rows shown, the next request asks for offset 20.
                        if(lastItemVisibleFlag == true && !loading && !lastPage) {
                            // load the next page of the searched keyword's results, once the
                            // last page has come in and until an empty page shows their end
                            searchKeyword(keyword, searchListAdapter.getItemCount());
                        }
                        break;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                if(totalItemCount > 9 && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                    lastItemVisibleFlag = true;
                } else {
                    lastItemVisibleFlag = false;
                }
            }
        });
    }
    public void moveToProfile(int user_id) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("ProfileID", user_id);
        startActivityForResult(intent, 1023);
        overridePendingTransition(R.anim.side_enter_right, 0);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports RESULT_OK, while the hardware back key only calls finish
                // and so leaves the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editSearch.getText().toString();
                // toString never returns null, so only empty text shows the hint toast;
                // whitespace-only text is still searched.
                if(name != null && name.length() != 0) {
                    searchKeyword(name, 0);
                    hideKeyboard();
                } else {
                    Toast.makeText(SearchActivity.this, getString(R.string.find_friend_hint), Toast.LENGTH_SHORT).show();
                }


            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action behaves like the button; returning true consumes
                // it, and other actions fall through as unhandled.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    String name = editSearch.getText().toString();
                    if(name != null && name.length() != 0) {
                        searchKeyword(name, 0);
                        hideKeyboard();
                    } else {
                        Toast.makeText(SearchActivity.this, getString(R.string.find_friend_hint), Toast.LENGTH_SHORT).show();
                    }

                    return true;
                }
                return  false;
            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token, which hides the keyboard for the whole window
        // whatever view holds focus.
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void searchKeyword(String keyword, int offset) {
        // keyword and keyword_offset are kept so paging asks for the searched keyword and
        // searchListNext can tell a new search (offset 0, clears the list) from a follow-up page
        // (appends). A new request cancels the one still pending, so a reply meets its own offset.
        this.keyword = keyword;
        keyword_offset = offset;
        // The request is signed as elsewhere: the stored user id (default 0), a fresh random key,
        // and a session key from the access key plus that random key.
        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0);
        String random_key = UtilManager.getInstance().createSecretKey();
        String str = MApp.getMAppContext().getDataManager().getPrefString("access_key", "ACCESS_KEY_PLACEHOLDER") + random_key;
        String session_key = UtilManager.getInstance().makeMD5(str);

        SearchList searchList = new SearchList();
        searchList.user_id = user_id;
        searchList.random_key = random_key;
        searchList.session_key = session_key;
        searchList.keyword = keyword;
        searchList.keyword_offset = keyword_offset;
        searchList.idol_name = getString(R.string.idol_name);

        getSearchList(searchList);
    }

    public void getSearchList(SearchList param) {
        if (searchListCall != null) searchListCall.cancel();
        loading = true;
        searchListCall = RetrofitManager.getInstance().getSearchList(param);
        searchListCall.enqueue(new Callback<RSearchList>() {
            @Override
            public void onResponse(Call<RSearchList> call, Response<RSearchList> response) {
                // Any reply clears loading, so a failed page can be retried by scrolling again.
                loading = false;
                if(response.isSuccessful()) {
                    RSearchList result = response.body();
                    if(result.getResult().code == 0) {
                        searchListNext(result);
                    } else {
                        searchListErr(1, result.getResult().msg);
                    }
                } else {
                    searchListErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RSearchList> call, Throwable t) {
                // A cancelled call is ignored so that it does not clear the loading flag set by
                // the newer request, and no error is handled for it.
                if (call.isCanceled()) return;
                loading = false;
                searchListErr(0, null);
            }
        });
    }

    public void searchListNext(RSearchList result) {
        // Only a fresh search clears earlier results. Pages with an empty or null list leave the
        // shown rows as they are and mark the end of the results.
        if(keyword_offset == 0) {
            searchListAdapter.clear();
            lastPage = false;
        }
        if(result.getParam().getSearch_list() != null && result.getParam().getSearch_list().size() > 0) {
            // Appends the page, so the rows grow in offset order.
            searchListAdapter.addList(result.getParam().getSearch_list());
        } else {
            lastPage = true;
        }
        searchListAdapter.notifyDataSetChanged();
    }

    /**
     * Errors are dropped without any message; loading has already been cleared, so the list stays
     * as it was and paging can retry.
     */
    public void searchListErr(int code, String msg) {

    }

}

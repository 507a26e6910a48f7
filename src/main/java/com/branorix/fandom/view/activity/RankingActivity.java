/*
 * Shows a paged ranking list. onCreate builds the views and requests the first page at offset 0,
 * and each later page is requested when scrolling stops with the last row on screen. Every request
 * is signed with a fresh random key plus an MD5 hash of the stored access key joined to that
 * random key. A successful response replaces the rows when the offset is 0 and appends them
 * otherwise. The shared flags loading and lastPage stop overlapping or pointless requests, and
 * tapping a row opens that row's user profile.
 */
package com.branorix.fandom.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.MApp;
import com.branorix.fandom.R;
import com.branorix.fandom.container.list.RankListAdapter;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.manager.RecycleUtils;
import com.branorix.fandom.manager.UtilManager;
import com.branorix.fandom.model.Request.RankList;
import com.branorix.fandom.model.Response.RRankList;
import com.branorix.fandom.network.RManager.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RankingActivity extends BaseActivity {
    final static public String TAG = "RankingActivity";

    Button btnBack;
    TextView textLabelRank;
    TextView textLabelHeart;
    TextView textLabelNickname;
    TextView textRegisterLabel;

    RecyclerView rankList;
    RankListAdapter rankListAdapter;

    LinearLayoutManager linearLayoutManager;
    Call<RRankList> rankInfoCall;

    /**
     * Refreshed from the layout manager on every scroll event and used only to compute
     * lastItemVisibleFlag.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Offset of the latest request; rankInfoNext reads it to decide whether the response starts a
     * fresh list, so it is set before the call is sent.
     */
    int rank_offset;

    boolean lastItemVisibleFlag = false;
    boolean loading = false;
    boolean lastPage = false;

    /**
     * Position of the last tapped row, or -1 until one is tapped.
     */
    int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initView();
        setBtnClickListener();
        getRankList(0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending call makes its onFailure return early, so no error is shown after
        // the screen is gone.
        if (rankInfoCall != null) rankInfoCall.cancel();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();
    }

    private void initView() {
        btnBack = (Button) findViewById(R.id.btnBack);
        textLabelRank = (TextView) findViewById(R.id.textLabelRank);
        textLabelHeart = (TextView) findViewById(R.id.textLabelHeart);
        textLabelNickname = (TextView) findViewById(R.id.textLabelNickname);
        textRegisterLabel = (TextView) findViewById(R.id.textRegisterLabel);
        MApp.getMAppContext().setNormalFontToView(textLabelRank, textLabelHeart, textLabelNickname, textRegisterLabel);

        rankList = (RecyclerView) findViewById(R.id.rankList);
        linearLayoutManager = new LinearLayoutManager(this);
        rankList.setLayoutManager(linearLayoutManager);
        rankListAdapter = new RankListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View item) {
                selectedPosition = position;
                // The row's user id is cast to int because moveToProfile and the "ProfileID" extra
                // take an int.
                moveToProfile((int) rankListAdapter.getItem(position).getUser_id());
            }
        });
        rankListAdapter.setHasStableIds(true);
        rankList.setAdapter(rankListAdapter);
        rankList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
                // True only when more than 9 rows exist and the last row is reached. For example,
                // 20 rows with first visible position 12 and 8 visible children gives 12+8=20 >=
                // 20, so the flag is set. Lists of 9 rows or fewer never page.
                lastItemVisibleFlag = (totalItemCount > 9 && (visibleItemCount + pastVisibleItems) >= totalItemCount);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once scrolling stops at the end of the list, unless a page is
                // still loading or an empty page has shown the end of the ranking
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemVisibleFlag && !loading && !lastPage) {
                    // The next page starts at the current row count, so a list holding 20 rows
                    // asks for offset 20.
                    getRankList(rankListAdapter.getItemCount());
                }
            }
        });
    }

    public void moveToProfile(int id) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("ProfileID", id);
        startActivityForResult(intent, 1023);
        this.overridePendingTransition(R.anim.side_enter_right, 0);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The on-screen button reports RESULT_OK, while the hardware back key in onKeyDown
                // finishes without setting a result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down and consumed, so finish runs with its fade-out instead of
        // the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void getRankList(int rank_offset) {

        // Kept so rankInfoNext knows whether this response should clear the existing rows.
        this.rank_offset = rank_offset;

        RankList params = new RankList();
        long userId = MApp.getMAppContext().getDataManager().getPrefLong("user_id", 0L);
        // A new random key is made per request and sent alongside the hash, so each request
        // carries a different session key.
        final String randomKey = UtilManager.getInstance().createSecretKey();
        String rawString = MApp.getMAppContext().getDataManager().getPrefString("access_key", "oKkEZE") + randomKey;
        params.user_id = userId;
        params.random_key = randomKey;
        params.session_key = UtilManager.getInstance().makeMD5(rawString);
        params.rank_offset = rank_offset;
        params.idol_name = getString(R.string.idol_name);
        getRankList(params);
    }

    public void getRankList(RankList params) {
        // Set before sending so the scroll listener cannot start a second request while this one
        // runs; rankInfoCall is replaced, so onDestroy cancels only the latest call.
        loading = true;
        rankInfoCall = RetrofitManager.getInstance().getRankList(params);
        rankInfoCall.enqueue(new Callback<RRankList>() {
            @Override
            public void onResponse(Call<RRankList> call, Response<RRankList> response) {
                loading = false;
                if (response.isSuccessful()) {
                    RRankList response_obj = response.body();
                    // A nonzero result code is an error reported in the body and is passed on with
                    // code 1 and the server message. An HTTP failure goes on with code 0 and no
                    // message.
                    if (response_obj.getResult().code == 0) {
                        rankInfoNext(response_obj);
                    } else {
                        rankInfoErr(1, response_obj.getResult().msg);
                    }
                } else {
                    rankInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RRankList> call, Throwable t) {
                // A cancelled call returns before loading is cleared or any error is shown.
                if (call.isCanceled()) return;
                loading = false;
                rankInfoErr(0, null);
            }
        });
    }

    public void rankInfoNext(RRankList rRankList) {
        // Offset 0 means the first page, such as the initial load, so old rows are dropped before
        // the new ones are added.
        if (rank_offset == 0) {
            rankListAdapter.clear();
        }
        // An empty or null page adds nothing and marks the end of the ranking, but the adapter is
        // still notified below.
        if (rRankList.getParam().getRank_list() != null && rRankList.getParam().getRank_list().size() > 0) {
            rankListAdapter.addList(rRankList.getParam().getRank_list());
        } else {
            lastPage = true;
        }
        rankListAdapter.notifyDataSetChanged();
    }

    /**
     * Error code 0 covers HTTP and network failures and 1 covers errors in the response body; both
     * are handed unchanged to showRequestErr.
     */
    public void rankInfoErr(int errorCode, String message) {
        showRequestErr(errorCode, message);
    }
}

/*
 * Backs a RecyclerView with a list of FollowData: it inflates a listview_follow row for each
 * holder and binds the item at each position. None of the add, delete or clear methods call a
 * notify method, so the caller must notify the adapter after changing the list for the rows to
 * update. Each holder gets the click listener given to the constructor.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.FollowListClickListener;
import com.branorix.fandom.model.Common.FollowData;

import java.util.ArrayList;
import java.util.List;

public class FollowingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    /**
     * Owned by the adapter and changed in place by every mutator.
     */
    List<FollowData> followDataList = new ArrayList<>();
    public FollowListClickListener cclickListener;

    public FollowingListAdapter(Context mContext, FollowListClickListener clickListener) {
        this.mContext = mContext;
        this.cclickListener = clickListener;
    }


    public void addList(List<FollowData> items) {
        followDataList.addAll(items);
    }

    /**
     * Inserts before the current items, so every existing position shifts by items.size().
     */
    public void addListAtFirst(List<FollowData> items) { followDataList.addAll(0, items); }

    public void addData(FollowData item) {
        followDataList.add(item);
    }

    public void addDataAtPosition(FollowData item, int pos) {
        followDataList.add(pos, item);
    }

    public void delData(FollowData item) {
        // remove(Object) uses equals and drops only the first matching element; no match leaves
        // the list unchanged.
        followDataList.remove(item);
    }

    public void delDataAtPosition(int pos) {
        followDataList.remove(pos);
    }

    public FollowData getItem(int pos) {
        // An out-of-range position returns null instead of throwing, unlike getItemId.
        try {
            return followDataList.get(pos);
        } catch (IndexOutOfBoundsException e) {
        }

        return null;
    }

    public List<FollowData> getFollowList() {
        // Returns the live backing list, so changes made through it change the adapter's data.
        return followDataList;
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses these ids only when stable ids are enabled, and then each user_id
        // should be unique in the list.
        return followDataList.get(position).getUser_id();
    }

    public void clear() {
        followDataList.clear();
    }


    @Override
    public int getItemCount() {
        return followDataList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listview_follow, parent, false);
        return new FollowingListViewHolder(itemLayoutView, cclickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding with an empty list does nothing, so the row keeps what it showed before.
        if(followDataList.size() > 0){
            FollowingListViewHolder followingListViewHolder = (FollowingListViewHolder) holder;
            followingListViewHolder.setData(followDataList.get(position),mContext);
        }
    }
}

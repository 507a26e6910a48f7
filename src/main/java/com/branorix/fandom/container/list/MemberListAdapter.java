/*
 * Backs a RecyclerView with a list of MemberTagData: each holder is a listview_member row given
 * the constructor's listener, and each bind passes the item at that position. The list is changed
 * only by these methods, and none of them call a notify method, so the caller must notify the
 * adapter afterwards.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.model.Common.MemberTagData;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<MemberTagData> memberDataArrayList = new ArrayList<>();
    public MainListClickListener clickListener;

    public MemberListAdapter(Context mContext, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        this.mContext = mContext;

    }

    public void addList(List<MemberTagData> items) {
        memberDataArrayList.addAll(items);
    }

    /**
     * Inserts before the current items, so every existing position shifts by items.size().
     */
    public void addListAtFirst(List<MemberTagData> items) { memberDataArrayList.addAll(0, items); }

    public void addData(MemberTagData item) {
        memberDataArrayList.add(item);
    }

    public void delData(MemberTagData item) {
        // remove(Object) uses equals and drops only the first match.
        memberDataArrayList.remove(item);
    }

    public void clear() {
        memberDataArrayList.clear();
    }

    public MemberTagData getItem(int pos) {
        // Unlike FollowingListAdapter.getItem, an out-of-range position throws
        // IndexOutOfBoundsException here.
        return memberDataArrayList.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses these ids only when stable ids are enabled.
        return memberDataArrayList.get(position).member_id;
    }

    @Override
    public int getItemCount() {
        return memberDataArrayList.size();
    }

    /**
     * Removing and then adding at the same index replaces the item in place; pos must be below the
     * current size, or remove throws.
     */
    public void addDataReplace(MemberTagData item, int pos){
        memberDataArrayList.remove(pos);
        memberDataArrayList.add(pos,item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.listview_member, parent, false);
        return new MemberListViewHolder(itemLayoutView,clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding with an empty list does nothing, so the row keeps what it showed before.
        if(memberDataArrayList.size() > 0){
            MemberListViewHolder memberListViewHolder = (MemberListViewHolder) holder;
            memberListViewHolder.setData(memberDataArrayList.get(position),mContext);
        }
    }
}

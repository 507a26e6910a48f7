/*
 * Feeds member tag entries to a RecyclerView, one listview_member_tag row per item, each bound by
 * a TagListViewHolder that colors the tag by its selected flag. List order is display order. The
 * add, delete, replace and clear methods send no change notifications, so the caller must notify
 * the adapter afterwards.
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

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<MemberTagData> memberDataArrayList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public TagListAdapter(Context context, MainListClickListener listener){

        this.clickListener = listener;
        this.mContext = context;
    }

    public  void addList(List<MemberTagData> list){
        memberDataArrayList.addAll(list);
    }
    public  void addListAtFirst(List<MemberTagData> list){
        memberDataArrayList.addAll(0, list);
    }

    public void addData(MemberTagData fcData){
        memberDataArrayList.add(fcData);
    }


    public void delData(MemberTagData fcData){
        memberDataArrayList.remove(fcData);
    }

    public void clear(){
        memberDataArrayList.clear();
    }

    /**
     * Unlike the rank adapters, this throws IndexOutOfBoundsException for a position outside the
     * list instead of returning null.
     */
    public MemberTagData getItem(int position){
        return memberDataArrayList.get(position);
    }

    /**
     * Row ids come from member_id.
     */
    @Override
    public long getItemId(int position) {
        return memberDataArrayList.get(position).member_id;
    }

    @Override
    public int getItemCount() {
        return memberDataArrayList.size();
    }

    /**
     * Replaces the entry at position and keeps the list size: [a, b, c] with x at 1 becomes [a, x,
     * c]. A bad position throws at the remove, so the list is left unchanged.
     */
    public void addDataReplace(MemberTagData fcData, int position) {

        memberDataArrayList.remove(position);
        memberDataArrayList.add(position, fcData);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_member_tag, parent, false);

        return new TagListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(memberDataArrayList.size()>0) {
            TagListViewHolder viewHolder = (TagListViewHolder) holder;
            viewHolder.setData(memberDataArrayList.get(position), mContext);

        }
    }
}

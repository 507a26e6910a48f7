/*
 * Feeds a RecyclerView of community posts from one in-memory list. Each row is inflated from the
 * community list layout and bound through CommunityListViewHolder with the held context and the
 * click listener. The mutators only change the list; callers issue the notify calls that make the
 * RecyclerView redraw.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.model.Common.PostData;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PostData> postDataList = new ArrayList<>();
    Context mContext;

    public MainListClickListener clickListener;

    public CommunityListAdapter(Context context, MainListClickListener listener) {
        this.clickListener = listener;
        mContext = context;
    }

    public void addList(List<PostData> data) {
        postDataList.addAll(data);
    }

    public void addListAtFirst(List<PostData> data) {
        postDataList.addAll(0, data);
    }

    public void addData(PostData data){
        postDataList.add(data);
    }

    public void delData(PostData data){
        postDataList.remove(data);
    }

    public void clear() {
        postDataList.clear();
    }

    public PostData getItem(int position){
        // Throws IndexOutOfBoundsException for a position outside the list, such as
        // RecyclerView.NO_POSITION.
        return postDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // post_id becomes the row id that RecyclerView uses when stable ids are enabled.
        return postDataList.get(position).post_id;
    }

    @Override
    public int getItemCount() {
        return postDataList.size();
    }

    public void addDataReplace(PostData data, int position){
        // Replaces the item in place by removing and then inserting at the same index, so the size
        // is unchanged. The position must be below the size, or remove throws.
        postDataList.remove(position);
        postDataList.add(position, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_community_list, parent, false);
        return new CommunityListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (postDataList.size() > 0) {
            ((CommunityListViewHolder)holder).setData(postDataList.get(position), mContext);
        }
    }

}

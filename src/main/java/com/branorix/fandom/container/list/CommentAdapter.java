/*
 * Backs a RecyclerView of comments with one in-memory list that the add, delete and clear methods
 * change directly. None of these methods notify the RecyclerView, so a caller changes the list
 * first and then issues the matching notify call. Each row is inflated from the comment layout and
 * bound by a CommentViewHolder, which gets the click listener and the context held here.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.CommentClickListener;
import com.branorix.fandom.model.Common.CommentData;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CommentData> commentDataList = new ArrayList<>();
    Context mContext;

    public CommentClickListener cclickListener;

    public CommentAdapter(Context context, CommentClickListener listener) {
        mContext = context;
        cclickListener = listener;
    }

    public void addCommentList(List<CommentData> data) {
        commentDataList.addAll(data);
    }
    public void addCommentListAtFirst(List<CommentData> data) {
        commentDataList.addAll(0, data);
    }

    public void addCommentData(CommentData data){
        commentDataList.add(data);
    }
    public void addCommentDataAtPosition(CommentData data, int position){
        commentDataList.add(position, data);
    }

    public void delCommentData(CommentData data){
        commentDataList.remove(data);
    }
    public void delCommentDataAtPosition(int position){
        commentDataList.remove(position);
    }

    /**
     * Returns null instead of throwing when the position is outside the list, e.g. -1 or any index
     * equal to or above the size.
     */
    public CommentData getCommentItem(int position){
        try {
            return commentDataList.get(position);
        }catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    /**
     * Hands back the live list itself, not a copy, so edits made through it change what the
     * adapter shows.
     */
    public List<CommentData> getCommentList() {
        return commentDataList;
    }

    @Override
    public long getItemId(int position) {
        // Uses comment_id as the row id, which RecyclerView consults when stable ids are enabled.
        return commentDataList.get(position).comment_id;
    }

    public void clear() {
        commentDataList.clear();
    }

    @Override
    public int getItemCount() {
        return commentDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_comment, parent, false);
        return new CommentViewHolder(view, cclickListener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped on an empty list; otherwise the position must lie inside the list.
        // The cast holds because onCreateViewHolder only ever creates CommentViewHolder instances.
        if (commentDataList.size() > 0) {
            ((CommentViewHolder) holder).setData(commentDataList.get(position), mContext);
        }
    }

}

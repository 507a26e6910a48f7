/*
 * Feeds tag entries to a RecyclerView using the tablecell_tag_side layout and TagSideViewHolder.
 * Clicks travel through two static listeners. Every holder calls TagSideViewHolder.clickListener,
 * which this adapter sets once to forward to its own static clickListener. As a result, one
 * listener serves every instance of the adapter, and the last one assigned wins.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.TagClickListener;
import com.branorix.fandom.model.Common.TagData;

import java.util.ArrayList;
import java.util.List;

public class TagSideListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<TagData> tagDataList = new ArrayList<>();
    Context mContext;

    /**
     * Static, so all instances share it. It must be set before the first tap on any row, because
     * the forwarder reads it at click time.
     */
    public static TagClickListener clickListener;

    public TagSideListAdapter(Context context){
        mContext = context;
    }

    public  void addList(List<TagData> list){
        tagDataList.addAll(list);
    }
    public  void addListAtFirst(List<TagData> list){
        tagDataList.addAll(0, list);
    }

    public void addData(TagData fcData){
        tagDataList.add(fcData);
    }

    public void delData(TagData fcData){
        tagDataList.remove(fcData);
    }


    public void clear(){
        tagDataList.clear();
    }

    public TagData getItem(int position){
        return tagDataList.get(position);
    }


    @Override
    public int getItemCount() {
        return tagDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tablecell_tag_side, parent, false);

        TagSideViewHolder tagViewHolder = new TagSideViewHolder(view);
        // The forwarder is installed only while the holder's listener is still null, so it is
        // created on the first inflation and kept afterwards. If a listener was assigned to the
        // holder class beforehand, it stays in place and this forwarding never happens.
        if(TagSideViewHolder.clickListener==null){
            TagSideViewHolder.clickListener = new TagClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    TagSideListAdapter.clickListener.onItemClick(position, view);
                }
            };
        }


        return tagViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(tagDataList.size()>0) {
            TagSideViewHolder viewHolder = (TagSideViewHolder) holder;

            viewHolder.setData(tagDataList.get(position), mContext);
        }
    }
}

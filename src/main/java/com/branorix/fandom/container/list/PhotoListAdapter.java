/*
 * Holds the posts of a photo grid and binds each one to a PhotoListViewHolder inflated from
 * cardview_list_photo, passing taps to the main list listener. The list is changed only through
 * the add, replace, delete and clear helpers. These helpers do not notify the RecyclerView
 * themselves.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.HouseAdClickListener;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.model.Common.PostData;

import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MainListClickListener clickListener;
    public HouseAdClickListener hclickListener;

    Context mContext;

    List<PostData> postDataList = new ArrayList<>();

    public PhotoListAdapter(Context context, MainListClickListener mainListClickListener) {
        this.clickListener = mainListClickListener;
        this.mContext = context;
    }

    public void addDataAtFirst(PostData dataitem){
        postDataList.add(0, dataitem);
    }

    public void addList(List<PostData> list){
        postDataList.addAll(list);
    }

    public void addListAtFirst(List<PostData> list){
        postDataList.addAll(0, list);
    }

    public void addData(PostData dataitem){
        postDataList.add(dataitem);
    }

    public void delData(PostData dataitem){
        postDataList.remove(dataitem);
    }

    public void clear(){
        postDataList.clear();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; there is no null fallback
     * here.
     */
    public PostData getItem(int position){
        return postDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The post's post_id serves as the row id, which RecyclerView uses when stable ids are
        // enabled on this adapter.
        return postDataList.get(position).post_id;
    }

    @Override
    public int getItemCount() {
        return postDataList.size();
    }

    /**
     * Replaces the entry in place so the list size stays the same; the position must already
     * exist, otherwise remove throws before anything is added.
     */
    public void addDataReplace(PostData dataitem, int position) {

        postDataList.remove(position);
        postDataList.add(position, dataitem);

	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_list_photo, parent, false);

        return new PhotoListViewHolder(view, clickListener);

	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding is skipped only when the list is empty; any other position must be in range for
        // get.
        if(postDataList.size()>0)
        ((PhotoListViewHolder)holder).setData(postDataList.get(position), mContext);

	}


}

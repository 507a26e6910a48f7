/*
 * Supplies search-result RankData rows to a RecyclerView, reusing the top-rank cell layout but
 * binding through SearchListViewHolder, which labels each row with the item's own rank. Items sit
 * in an in-memory list whose order is the display order. sort reorders that list by rank, and like
 * the add, delete and clear methods it sends no change notification, so callers must notify the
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
import com.branorix.fandom.model.Common.RankData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    
    
    Context mContext;
    List<RankData> rankDataList = new ArrayList<>();
    
    public MainListClickListener cclickListener;
    
    public SearchListAdapter(Context context, MainListClickListener listener){
        mContext = context;
        this.cclickListener = listener;
        
    }

    /**
     * Orders items by ascending getRank(). Collections.sort is stable, so equal ranks keep their
     * current order. Ranks [3, 0, 1] come out as [0, 1, 3], which puts rank-0 items, shown as "-",
     * before ranked ones.
     */
    public void sort() {
        Collections.sort(rankDataList, new Comparator<RankData>() {
            @Override
            public int compare(RankData rankData, RankData t1) {


                if(rankData.getRank() > t1.getRank()) return 1;
                else if(rankData.getRank() == t1.getRank()) return 0;
                else return -1;

            }
        });
    }


    public  void addList(List<RankData> list){
        rankDataList.addAll(list);
    }
    public  void addListAtFirst(List<RankData> list){
        rankDataList.addAll(0, list);
    }

    public void addData(RankData fcData){
        rankDataList.add(fcData);
    }

    public void addDataAtPosition(RankData fcData, int position){
        rankDataList.add(position, fcData);
    }

    public void delData(RankData fcData){
        rankDataList.remove(fcData);
    }

    public void delDataAtPosition(int position){
        rankDataList.remove(position);
    }

    /**
     * Out-of-range positions return null rather than throwing.
     */
    public RankData getItem(int position){
        try{

            return rankDataList.get(position);
        }catch (IndexOutOfBoundsException e){
            return null;
        }
    }
    
    /**
     * Row ids are the user ids, as in the rank list adapter.
     */
    @Override
    public long getItemId(int position) {
        return rankDataList.get(position).getUser_id();
    }


    public void clear(){
        rankDataList.clear();
    }

    @Override
    public int getItemCount() {
        return rankDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tablecell_rank_top, parent, false);


        return new SearchListViewHolder(view, cclickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(rankDataList.size()>0) {
            SearchListViewHolder viewHolder = (SearchListViewHolder) holder;

            viewHolder.setData(rankDataList.get(position), mContext);
        }
    }
}

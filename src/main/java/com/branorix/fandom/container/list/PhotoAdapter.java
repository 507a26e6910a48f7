/*
 * Keeps an in-memory list of MediaData and binds each entry to a PhotoMediaViewHolder inflated
 * from listview_photo_media; all rows use that one view type. Callers add, insert, remove or clear
 * entries through the helper methods. None of these methods notify the RecyclerView, so the caller
 * must send the matching notify call after each change.
 */
package com.branorix.fandom.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.MainListClickListener;
import com.branorix.fandom.model.Common.MediaData;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public MainListClickListener mclickListener;

    Context mContext;

    /**
     * Backing list for every row; getMediaList hands out this same list, so edits made through it
     * also change what the adapter shows.
     */
    List<MediaData> mediaDataList = new ArrayList<>();

    public PhotoAdapter(Context context, MainListClickListener clickListener) {
        this.mContext = context;
        mclickListener = clickListener;
    }

    public void addMediaList(List<MediaData> list) {
        mediaDataList.addAll(list);
    }

    public void addMediaListAtFirst(List<MediaData> list) {
        // Inserts the whole batch before the existing items and keeps its order: adding [c, d] to
        // [a, b] gives [c, d, a, b].
        mediaDataList.addAll(0, list);
    }

    public void addMediaData(MediaData mediaData) {
        mediaDataList.add(mediaData);
    }

    public void addMediaDataAtPosition(MediaData mediaData, int position) {
        mediaDataList.add(position, mediaData);
    }

    public void delMediaData(MediaData mediaData) {
        // Removes only the first entry equal to the argument; if it is not present, nothing
        // changes.
        mediaDataList.remove(mediaData);
    }

    /**
     * Returns null instead of throwing when the position is negative or past the end.
     */
    public MediaData getMediaItem(int position) {

        MediaData mediaData = null;
        try {
            mediaData = mediaDataList.get(position);
        } catch (IndexOutOfBoundsException e) {
            // out of range: no item
        }

        return mediaData;
    }

    public List<MediaData> getMediaList() {
        return mediaDataList;
    }

    public void clearMedia() {
        mediaDataList.clear();
    }

    public void clear() {
        mediaDataList.clear();
    }

    @Override
    public int getItemCount() {
        return mediaDataList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_photo_media, parent, false);

        return new PhotoMediaViewHolder(view, mclickListener);

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Skips binding when the position is beyond the list, so the holder keeps whatever it
        // showed before.
        if (mediaDataList.size() > 0 && position < mediaDataList.size()) {
            ((PhotoMediaViewHolder) holder).setData(mediaDataList.get(position), mContext);
        }
    }
}

/*
 * Shows a post's items in one RecyclerView with two kinds of row. MediaData entries whose media_id
 * is -1 become a post info row bound by PostBottomViewHolder from listview_post_bottom. Every
 * other entry becomes a PostMediaViewHolder from listview_post_media. getItemViewType decides the
 * kind and onBindViewHolder asks it again, so the holder cast matches the layout inflated for that
 * type. The helper methods that change the list do not notify the RecyclerView, so the notify call
 * is left to the caller.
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

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType and received as viewType in onCreateViewHolder; they must
     * stay distinct.
     */
    static final int VIEW_TYPE_CONTENTS = 0;
    static final int VIEW_TYPE_TOP = 1;

    public MainListClickListener mclickListener;

    Context mContext;

    /**
     * Live backing list; getMediaList returns this same instance.
     */
    List<MediaData> mediaDataList = new ArrayList<>();

    public PostAdapter(Context context, MainListClickListener clickListener) {
        this.mContext = context;
        mclickListener = clickListener;
    }

    public void addMediaList(List<MediaData> list) {
        mediaDataList.addAll(list);
    }

    public void addMediaListAtFirst(List<MediaData> list) {
        mediaDataList.addAll(0, list);
    }

    public void addMediaData(MediaData mediaData) {
        mediaDataList.add(mediaData);
    }

    public void addMediaDataAtPosition(MediaData mediaData, int position) {
        // Inserts before the item currently at position; a position equal to the size appends, and
        // a larger or negative one throws.
        mediaDataList.add(position, mediaData);
    }

    public void delMediaData(MediaData mediaData) {
        mediaDataList.remove(mediaData);
    }

    /**
     * Returns null for a position outside the list instead of throwing.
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
    public int getItemViewType(int position) {

        // media_id -1 marks the post info row
        int _id = mediaDataList.get(position).media_id;
        // For example, an entry with media_id -1 gives VIEW_TYPE_TOP (1), while media_id 42 gives
        // VIEW_TYPE_CONTENTS (0).
        if(_id==-1)
            return VIEW_TYPE_TOP;
        else
            return VIEW_TYPE_CONTENTS;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        switch (viewType) {
            case VIEW_TYPE_CONTENTS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_post_media, parent, false);

                return new PostMediaViewHolder(view, mclickListener);
            case VIEW_TYPE_TOP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_post_bottom, parent, false);

                return new PostBottomViewHolder(view, mclickListener);

            // Unknown view types fall back to the media layout, although getItemViewType only
            // returns the two constants above.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_post_media, parent, false);

                return new PostMediaViewHolder(view, mclickListener);
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Recomputing the type from the same position keeps the cast in step with the holder
        // created for that type.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_CONTENTS:
                if (mediaDataList.size() > 0 && position < mediaDataList.size()) {
                    ((PostMediaViewHolder) holder).setData(mediaDataList.get(position), mContext);
                }

                break;
            // The info row is bound without the range check used for media rows.
            case VIEW_TYPE_TOP:
                ((PostBottomViewHolder) holder).setData(mediaDataList.get(position), mContext);
                break;
        }
    }
}

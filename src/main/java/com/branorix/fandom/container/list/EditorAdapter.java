/*
 * Holds the ordered media items of the post editor and lets the user reorder them by dragging.
 * Pressing a row's sort handle asks the EditorDragListener to start a drag, and each resulting
 * move arrives through onItemMove, which swaps the items and notifies the RecyclerView. Clicks and
 * deletes pass from EditorViewHolder's static listener to this class's static clickListener, and
 * every instance shares both. Apart from onItemMove, the mutators leave notifying to the caller.
 */
package com.branorix.fandom.container.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branorix.fandom.R;
import com.branorix.fandom.container.listener.EditorClickListener;
import com.branorix.fandom.container.listener.EditorDragListener;
import com.branorix.fandom.container.listener.EditorTouchHelperCallback;
import com.branorix.fandom.model.Common.MediaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditorTouchHelperCallback.OnItemMoveListener {
    /**
     * Static, so it must be assigned before any row is clicked, and the latest assignment applies
     * to every EditorAdapter instance.
     */
    public static EditorClickListener clickListener;
    private List<MediaData> mediaDataList = new ArrayList<>();
    private Context mContext;
    private final EditorDragListener dragListener;

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries, e.g. a move from 2 to 3 swaps the items at indexes 2 and 3.
        // It returns true in every case.
        Collections.swap(mediaDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public EditorAdapter(Context context, EditorDragListener listener) {
        mContext = context;
        this.dragListener = listener;
    }

    public void addList(List<MediaData> data) {
        mediaDataList.addAll(data);
    }

    public void addListAtFirst(List<MediaData> data) {
        mediaDataList.addAll(0, data);
    }

    public void addData(MediaData data) {
        mediaDataList.add(data);
    }

    public void addDataAtPosition(MediaData data, int position) {
        mediaDataList.add(position, data);
    }

    public void replaceData(MediaData data, int position){
        // The position must be below the size, or remove throws; inserting at the same index keeps
        // the size unchanged.
        mediaDataList.remove(position);
        addDataAtPosition(data, position);
    }


    public void delData(MediaData data){
        mediaDataList.remove(data);
    }
    public void delDataPosition(int position){
        mediaDataList.remove(position);
    }

    public void clear() {
        mediaDataList.clear();
    }

    public MediaData getItem(int position){
        return mediaDataList.get(position);
    }
    public List<MediaData> getList(){
        return mediaDataList;
    }

    @Override
    public int getItemCount() {
        return mediaDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_edit_post, parent, false);
        EditorViewHolder holder = new EditorViewHolder(view);
        // The forwarder is installed only once, and it reads clickListener when a click happens,
        // so later assignments to this adapter's static field still take effect.
        if (EditorViewHolder.clickListener == null) {
            EditorViewHolder.clickListener = new EditorClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                clickListener.onItemClick(position, v);
                }

                @Override
                public void onItemDelete(int position, View v) {
                    clickListener.onItemDelete(position, v);
                }
            };
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final EditorViewHolder pvholder = (EditorViewHolder) holder;

        pvholder.btnSort.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEvent copy = MotionEvent.obtain(event);
                if (copy.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the initial press starts the drag. Returning false leaves the event
                    // unconsumed, so the handle's other touch handling still runs, and the
                    // obtained copy is recycled after the check.
                    dragListener.onStartDrag(pvholder);
                }
                copy.recycle();
                return false;
            }
        });
        if (mediaDataList.size() > 0) {
            // A position past the end skips binding, and the holder keeps whatever it showed
            // before.
            if (position < mediaDataList.size()) {
                pvholder.setData(mediaDataList.get(position), mContext);
            }
        }

    }
}

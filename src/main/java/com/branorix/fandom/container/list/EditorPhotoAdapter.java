/*
 * Keeps the ordered photo items of the photo editor and supports reordering them by drag. A press
 * on a row's sort handle asks the EditorPhotoDragListener to begin a drag, and every move it
 * produces comes back through onItemMove, which swaps the two items and notifies the RecyclerView.
 * Item clicks and deletes run from EditorPhotoViewHolder's static listener into this class's
 * static clickListener, so all instances share them. The other mutators change only the list, and
 * the caller must notify.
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
import com.branorix.fandom.container.listener.EditorPhotoDragListener;
import com.branorix.fandom.container.listener.EditorTouchHelperCallback;
import com.branorix.fandom.model.Common.MediaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditorPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements EditorTouchHelperCallback.OnItemMoveListener {
    /**
     * Being static, it has to be set before the first click, and whichever adapter assigns it last
     * decides the target for all instances.
     */
    public static EditorClickListener clickListener;
    private List<MediaData> mediaDataList = new ArrayList<>();
    private Context mContext;
    private final EditorPhotoDragListener dragListener;

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps rather than shifts, e.g. moving 0 to 1 exchanges the items at indexes 0 and 1,
        // then reports the move so the rows animate. It always returns true.
        Collections.swap(mediaDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public EditorPhotoAdapter(Context context, EditorPhotoDragListener listener) {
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
        // Removing and then inserting at the same index replaces the item without changing the
        // size. The position must be below the size, or remove throws.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_edit_photo, parent, false);
        EditorPhotoViewHolder holder = new EditorPhotoViewHolder(view);
        // Installed only on the first holder creation. The forwarder looks up clickListener at
        // click time, so reassigning this class's static field later still redirects clicks.
        if (EditorPhotoViewHolder.clickListener == null) {
            EditorPhotoViewHolder.clickListener = new EditorClickListener() {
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
        final EditorPhotoViewHolder pvholder = (EditorPhotoViewHolder) holder;

        pvholder.btnSort.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MotionEvent copy = MotionEvent.obtain(event);
                if (copy.getAction() == MotionEvent.ACTION_DOWN) {
                    // A drag starts only on the initial press. Returning false lets the handle
                    // keep processing the event, and the copy from obtain is recycled once
                    // checked.
                    dragListener.onStartDrag(pvholder);
                }
                copy.recycle();
                return false;
            }
        });
        if (mediaDataList.size() > 0) {
            // Binding is skipped for positions at or past the end, which leaves the holder's
            // earlier contents in place.
            if (position < mediaDataList.size()) {
                pvholder.setData(mediaDataList.get(position), mContext);
            }
        }

    }
}

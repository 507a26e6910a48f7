/*
 * Passes ItemTouchHelper's drag moves to a listener, whose return value decides whether each move
 * is accepted. No swipe direction is ever allowed, so swipes do not happen.
 */
package com.branorix.fandom.container.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical reordering of editor cards. The drag is started by the code (the sort handle), so
 * long-press drag and swipe are off.
 */
public class EditorTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    private final OnItemMoveListener listener;

    public EditorTouchHelperCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are UP and DOWN and swipe flags are 0, so a card can only move up or down the
        // list.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions are read from the holders at each move, so the listener gets live adapter
        // positions. It must reorder its own data and notify the adapter; true tells
        // ItemTouchHelper the move happened, and false leaves the card where it is.
        return listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * Left empty because swipe is disabled and no swipe flag is set.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}

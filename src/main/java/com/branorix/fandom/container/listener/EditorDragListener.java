/*
 * Lets an editor block row ask its owner to start a drag on its holder.
 */
package com.branorix.fandom.container.listener;

import com.branorix.fandom.container.list.EditorViewHolder;

public interface EditorDragListener {
    void onStartDrag(EditorViewHolder viewHolder);
}

/*
 * The same drag-start request, raised by a photo row of the editor instead of a block row.
 */
package com.branorix.fandom.container.listener;

import com.branorix.fandom.container.list.EditorPhotoViewHolder;

public interface EditorPhotoDragListener {
    void onStartDrag(EditorPhotoViewHolder viewHolder);
}

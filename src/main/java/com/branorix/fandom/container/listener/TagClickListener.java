/*
 * Tap callback of a tag item, given its adapter position and view.
 */
package com.branorix.fandom.container.listener;

import android.view.View;

public interface TagClickListener {
    void onItemClick(int position, View view);
}

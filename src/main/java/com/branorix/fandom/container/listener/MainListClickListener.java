/*
 * Tap callback of a main list row, given its position and view.
 */
package com.branorix.fandom.container.listener;

import android.view.View;

public interface MainListClickListener {
    void onItemClick(int position, View view);
}

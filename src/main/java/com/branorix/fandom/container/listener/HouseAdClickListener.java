/*
 * Tap callback a house-ad row raises with its position and view.
 */
package com.branorix.fandom.container.listener;

import android.view.View;

public interface HouseAdClickListener {
    void onItemClick(int position, View view);
}

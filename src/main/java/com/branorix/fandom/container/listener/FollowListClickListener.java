/*
 * Callbacks of a follow-list row: a tap on the row with its view, and a tap on its follow control.
 */
package com.branorix.fandom.container.listener;

import android.view.View;

public interface FollowListClickListener {
    void onItemClick(int position, View view);

    void onItemFollow(int position);
}

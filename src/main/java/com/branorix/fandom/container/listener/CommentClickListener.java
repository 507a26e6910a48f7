/*
 * Callbacks a comment row raises, each with its adapter position: for its menu, its comment type
 * and its profile.
 */
package com.branorix.fandom.container.listener;

import android.view.View;

public interface CommentClickListener {
    void onItemMenu(int position, View v);

    void onItemType(int position, int commentType);

    void onItemProfile(int position, int profileId);
}

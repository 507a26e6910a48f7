/*
 * Callbacks an editor block row raises, with its position, for a tap or for a delete.
 */
package com.branorix.fandom.container.listener;

import android.view.View;

public interface EditorClickListener {
    void onItemClick(int position, View v);

    void onItemDelete(int position, View v);
}

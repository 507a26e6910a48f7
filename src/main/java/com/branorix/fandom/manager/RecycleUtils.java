package com.branorix.fandom.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Releases the drawables of a destroyed screen's views. Bitmaps are only let go, never recycled,
 * since Glide may still own them.
 */
public class RecycleUtils {

    /**
     * Clears backgrounds and image drawables depth-first, then detaches the children. A null root
     * is ignored.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        root.setBackground(null);
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are visited before removeAllViews, so each subtree is cleared as well.
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView refuses removeAllViews, and RecyclerView keeps its own child bookkeeping.
            if (!(root instanceof AdapterView) && !(root instanceof RecyclerView)) {
                group.removeAllViews();
            }
        }
    }
}

package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoView (not served by any registry here); written from this app's calls.
 * The app declares it in a layout, loads images into it and draws it, so it is a plain ImageView.
 */
public class PhotoView extends ImageView {

    /**
     * Unlike the library's PhotoView, which adds pinch zoom and panning, this stub handles no
     * gestures.
     */
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

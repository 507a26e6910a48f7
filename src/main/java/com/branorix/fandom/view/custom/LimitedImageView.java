/*
 * When a drawable is set, this image view ignores the parent's size and measures to a height of
 * 200 dp converted to pixels, with the width scaled to keep the drawable's aspect ratio. At
 * density 2 the height is 400 px, and a 300x600 drawable gets a width of ceil(400*300/600) = 200.
 * With no drawable it measures like a plain image view.
 */
package com.branorix.fandom.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class LimitedImageView extends AppCompatImageView {
    public LimitedImageView(Context context) {
        super(context);
    }

    public LimitedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int maxHeight = 0, maxWidth = 0;
            maxWidth = d.getIntrinsicWidth();
            maxHeight = 3 * d.getIntrinsicHeight() / 2;

            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            int width = (int) Math.ceil((float) height * (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

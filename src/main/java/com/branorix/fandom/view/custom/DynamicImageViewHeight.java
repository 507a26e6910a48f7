/*
 * Image view that takes the height it is given and sets its width to keep the drawable's aspect
 * ratio, so a 600 px height with a 400x300 drawable gives a width of ceil(600*400/300) = 800. With
 * no drawable it measures like a plain image view.
 */
package com.branorix.fandom.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicImageViewHeight extends AppCompatImageView {

    public DynamicImageViewHeight(Context context) {
        super(context);
    }

    public DynamicImageViewHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        Drawable d = getDrawable();

        if (d != null) {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = (int) Math.ceil((float) height * (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

}

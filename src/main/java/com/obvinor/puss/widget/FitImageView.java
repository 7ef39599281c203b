/*
 * Sizes an image to the full offered width and to the height that keeps the drawable's
 * proportions, while FIT_XY stretches the picture to fill exactly that box.
 */
package com.obvinor.puss.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fills its width and takes the height that keeps its picture's proportions.
 */
public class FitImageView extends ImageView {

    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Without positive intrinsic sizes, ImageView's own measuring is used.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates: a width of 1080 with a 400 by 300 drawable gives 1080 * 300
        // / 400 = 810.
        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}

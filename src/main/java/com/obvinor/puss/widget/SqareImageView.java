/*
 * Lets ImageView measure itself as usual, then forces the height to equal the width it settled on.
 */
package com.obvinor.puss.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as tall as it is wide.
 */
public class SqareImageView extends ImageView {

    public SqareImageView(Context context) {
        super(context);
    }

    public SqareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height from the spec or from the picture is dropped, so only the width counts.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}

package com.obvinor.puss.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** The image button form of WordImageView: shows its word (contentDescription) over its picture. */
public class WordImageButton extends ImageButton {

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the picture, so the word lies on top of it. Only the layout constructor
        // exists.
        WordImageView.drawWord(this, canvas);
    }
}

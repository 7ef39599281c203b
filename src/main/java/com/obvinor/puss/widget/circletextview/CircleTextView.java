/*
 * Paints an opaque filled circle, as large as the shorter side allows, behind the TextView's own
 * text, which the centre gravity places on it.
 */
package com.obvinor.puss.widget.circletextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView with its text centred on a filled circle, used for step and rank numbers.
 */
public class CircleTextView extends TextView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.argb(0xFF, 0xFF, 0x6E, 0x8E));
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw so the text lands on top; on a 40x30 view the circle has
        // radius 15.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
        super.onDraw(canvas);
    }
}

/*
 * Custom view that paints two filled circles centred in its bounds, one of radius 18dp and one of
 * 26dp, and draws a short text over them in white at 14dp. The text starts as 1 and is replaced
 * through setText, which schedules a redraw.
 */
package com.obvinor.puss.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obvinor.puss.common.util.GroupUtils;

public class CircleShadowTextView extends View {

    private final Paint circlePaint = new Paint();
    private final Paint shadowCirclePaint = new Paint();
    private final Paint textPaint = new Paint();
    private int radius;
    private int shadowRadius;
    private String mText = "1";
    private int color = Color.argb(0xFF, 0xC5, 0xC5, 0xC5);
    private int shadowColor = Color.argb(0x4d, 0xC5, 0xC5, 0xC5);


    public CircleShadowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(color);
        circlePaint.setAntiAlias(true);
        shadowCirclePaint.setStyle(Paint.Style.FILL);
        shadowCirclePaint.setColor(color);
        shadowCirclePaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        textPaint.setTextSize(GroupUtils.dip2px(14));

    }

    /**
     * Sizing is left to View, so the view's size comes from its layout parameters.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, GroupUtils.dip2px(18), circlePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, GroupUtils.dip2px(26), shadowCirclePaint);
        if (!TextUtils.isEmpty(mText)) {
            // With the paint's default left alignment the text begins at the horizontal centre,
            // and the y value is its baseline, so the text sits to the right of and above the
            // middle.
            canvas.drawText(mText, getWidth() / 2, getHeight() / 2, textPaint);
        }
    }

    public void setText(String text) {
        mText = text;
        // postInvalidate lets setText be called from a thread other than the UI thread.
        postInvalidate();
    }


}

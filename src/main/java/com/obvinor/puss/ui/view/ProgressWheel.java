/*
 * Draws a progress ring inside the view's padded square. A full rim circle is drawn first, and the
 * bar arc goes over it from the top, clockwise, for the current number of degrees. Colors and
 * stroke widths come from XML attributes when they are given, and the code defaults otherwise. The
 * paints take these values once, in the constructor.
 */
package com.obvinor.puss.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvinor.puss.R;

/**
 * Ring that shows a progress as an arc: a full rim circle with a bar drawn over it from the top,
 * clockwise, for setProgress degrees (0 to 360).
 */
public class ProgressWheel extends View {

    /**
     * These defaults hold unless the XML attributes override them.
     */
    private int barColor = 0xff5588ff;
    private int rimColor = 0xffdddddd;
    private int barWidth = 6;
    private int rimWidth = 6;
    private int progress = 0;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
            barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
            rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
            barWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_barWidth, barWidth);
            rimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_rimWidth, rimWidth);
            a.recycle();
        }
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
    }

    /**
     * @param progress the arc length in degrees; values outside 0..360 are clamped
     */
    public void setProgress(int progress) {
        // Clamped to 0..360, so setProgress(400) draws a full bar and setProgress(-5) draws none.
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset is half the wider stroke, so neither stroke is clipped at the edge; with
        // barWidth 6 and rimWidth 10 it is 5.
        float inset = Math.max(barWidth, rimWidth) / 2f;
        // The ring fits the smaller side of the content area. A 200×120 view with no padding and
        // an inset of 5 gives size 120 and bounds (5, 5, 115, 115).
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getPaddingLeft() + size - inset, getPaddingTop() + size - inset);
        // The rim is drawn first so that the bar paints over it.
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Angle 0 is at three o'clock, so a start of -90 begins the bar at the top, and a positive
        // sweep runs clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}

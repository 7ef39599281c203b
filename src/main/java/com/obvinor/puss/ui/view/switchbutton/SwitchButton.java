/*
 * Draws an on/off switch by hand: a rounded track in one of two colors and a round thumb at its
 * left or right end, both chosen from the checked state. CompoundButton toggles that state on
 * click, and setChecked forces a redraw so the picture follows it. Colors may come from styled
 * attributes; the preferred size is 50 by 30 dp.
 */
package com.obvinor.puss.ui.view.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.obvinor.puss.R;

/**
 * On/off switch drawn as a rounded track with a round thumb: the thumb sits right on a track in
 * onColor when checked, left on offColor when not. A tap toggles it (CompoundButton) and reports
 * the change through setOnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    /**
     * Defaults, kept when there are no attributes or an attribute is missing from them.
     */
    private int onColor = 0xff4cd964;
    private int offColor = 0xffcccccc;
    private int thumbColor = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
            onColor = a.getColor(R.styleable.SwitchButton_onColor, onColor);
            offColor = a.getColor(R.styleable.SwitchButton_offColor, offColor);
            thumbColor = a.getColor(R.styleable.SwitchButton_thumbColor, thumbColor);
            a.recycle();
        }
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // onDraw reads isChecked, so a changed state needs a redraw before it shows.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The 50 by 30 dp size is only a request: resolveSize keeps an exact size from the parent
        // and caps it by an at-most one. At density 2 the request is 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        paint.setColor(isChecked() ? onColor : offColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // With h = 60 the track's corner radius is 30 and the inset is 6, so the thumb's radius is
        // 24 and its centre sits 30 px from the left edge, or from the right edge when checked.
        float inset = h / 10f;
        float cx = isChecked() ? w - radius : radius;
        paint.setColor(thumbColor);
        canvas.drawCircle(cx, radius, radius - inset, paint);
    }
}

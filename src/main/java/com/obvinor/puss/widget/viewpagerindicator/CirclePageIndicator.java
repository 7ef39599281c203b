/*
 * Draws one circle per page of the attached ViewPager's adapter and paints a filled circle over
 * the current page. It registers itself as the pager's page change listener, tracks the selected
 * page and forwards all three callbacks to an optional outside listener. Spacing and size all
 * derive from radius: dot centers are 3 * radius apart. setViewPager must come before
 * setCurrentItem, which drives the pager directly.
 */
package com.obvinor.puss.widget.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.obvinor.puss.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled (fillColor);
 * the others are pageColor with a strokeColor ring. centered puts the row in the middle.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * Body of every dot.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring drawn inside each dot; skipped when the stroke width is 0.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawn last, over the current page's dot.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private boolean centered;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Kept in step through onPageSelected and setCurrentItem.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are in dp: a 1 dp stroke and a 3 dp radius.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.GRAY));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.DKGRAY));
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        a.recycle();
        // Set after reading attributes so the ring is outlined, not filled.
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The same pager again is ignored, so the listener is not added twice.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // A null pager throws here.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The page count, and so the measured width, may differ for the new pager.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // currentPage is also set here so the redraw does not wait for onPageSelected.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // A changed page count changes the measured width.
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        // No pager or no adapter means 0 dots: nothing is drawn and only padding is measured.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Example for 4 pages with radius 6: step 18, rowWidth 18 * 3 + 12 = 66.
        float step = radius * 3;
        float rowWidth = step * (count - 1) + 2 * radius;
        float left = getPaddingLeft() + radius;
        if (centered) {
            // With width 200 and no padding: (200 - 66) / 2 + 6 = 73 is the first dot's center.
            left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        }
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, radius, pagePaint);
            if (strokePaint.getStrokeWidth() > 0) {
                // Shrinking the radius by half the stroke keeps the ring inside the dot's edge.
                canvas.drawCircle(cx, cy, radius - strokePaint.getStrokeWidth() / 2, strokePaint);
            }
        }
        // Clamped so a page index past a shrunk page count still marks the last dot.
        canvas.drawCircle(left + Math.min(currentPage, count - 1) * step, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Same span as rowWidth plus 1 px for rounding: 4 pages at radius 6 give 48 + 18 + 1 = 67.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        // resolveSize lets an exact or at-most spec from the parent limit the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

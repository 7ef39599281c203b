/*
 * Lays out an adapter's views from left to right and starts a new line when the next view would
 * pass the right padding. rebuild turns the adapter into child views whenever an adapter is set or
 * reports a change. place runs twice: onMeasure uses it to measure every child and add up the line
 * heights, then onLayout uses it to position the children with those measured sizes. Children
 * carry MarginLayoutParams, so their margins count in both passes.
 */
package com.obvinor.puss.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Shows an adapter's rows side by side, wrapping to a new line when a row does not fit, like
 * words in a paragraph (for short phrases to pick from). It is as tall as its lines.
 */
public class ClutterListView extends ViewGroup {

    private ListAdapter adapter;

    /**
     * Any change in the data discards every child and builds all of them again.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public ClutterListView(Context context) {
        super(context);
    }

    public ClutterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is always null, so no old view is offered to the adapter for reuse.
                addView(adapter.getView(i, null, this));
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Views added with other params fail this check and are converted through
        // generateLayoutParams(p), so the MarginLayoutParams cast in place holds.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec's size whatever its mode; only the height follows the content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = place(width, false);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Measures (or lays out) the rows line by line and returns the height used.
     */
    private int place(int width, boolean layout) {
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (!layout) {
                // Each child may be at most as wide as the view; measureChildWithMargins subtracts
                // padding and margins from that, and leaves the height open.
                measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            }
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A new line starts only if the current one already holds a view, so a view too wide
            // for any line still gets a line of its own. Example: width 300 with 10 px padding on
            // each side gives maxRight 290; views 120 wide go to x = 10 and x = 130, and a third
            // one, which would end at 370, starts the next line.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                        y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // With no visible children, this is just the top padding plus the bottom padding.
        return y + lineHeight + getPaddingBottom();
    }
}

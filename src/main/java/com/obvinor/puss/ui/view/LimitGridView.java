package com.obvinor.puss.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all of its rows, for grids placed inside a list row, a list header
 * or a scroll view, where a scrolling grid would show only its first row.
 */
public class LimitGridView extends GridView {

    public LimitGridView(Context context) {
        super(context);
    }

    public LimitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST size the spec can hold lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height is unbounded. The width spec passes through, so columns still fit the
        // given width. AT_MOST makes GridView add up every row, where UNSPECIFIED gives one row.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

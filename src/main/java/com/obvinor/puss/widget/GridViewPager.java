/*
 * Splits a ListAdapter's items into pages of columns × rows and shows each page as a GridView
 * inside a ViewPager. GridPagerAdapter builds one GridView per page, each backed by a PageAdapter
 * that forwards to the list adapter at an offset of page × pageSize. Changes in the list adapter
 * go through notifyDataSetChanged, which refreshes the pager and the grids already attached. When
 * the height is not fixed, onMeasure measures the pages again with room for all their rows and
 * takes the tallest one.
 */
package com.obvinor.puss.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.obvinor.puss.R;

/**
 * ViewPager that pages a ListAdapter's items as grids of gvpColumnNumber by gvpRowNumber cells
 * (gvpColumnMargin and gvpRowMargin apart). Its height, when not fixed, is the tallest page's.
 */
public class GridViewPager extends ViewPager {

    private int columns;
    private int rows;
    private int columnMargin;
    private int rowMargin;
    private ListAdapter listAdapter;
    private final GridPagerAdapter pagerAdapter = new GridPagerAdapter();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public GridViewPager(Context context) {
        this(context, null);
    }

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridViewPager);
        // Columns and rows are kept at 1 or more, so pageSize is never zero where getCount divides
        // by it.
        columns = Math.max(a.getInt(R.styleable.GridViewPager_gvpColumnNumber, 4), 1);
        rows = Math.max(a.getInt(R.styleable.GridViewPager_gvpRowNumber, 2), 1);
        columnMargin = a.getDimensionPixelSize(R.styleable.GridViewPager_gvpColumnMargin, 0);
        rowMargin = a.getDimensionPixelSize(R.styleable.GridViewPager_gvpRowMargin, 0);
        a.recycle();
    }

    public void setAdapter(ListAdapter adapter) {
        if (listAdapter != null) {
            listAdapter.unregisterDataSetObserver(observer);
        }
        listAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Hands the internal pager adapter to ViewPager's own setAdapter; the list adapter itself
        // never reaches the ViewPager.
        setAdapter(pagerAdapter);
        notifyDataSetChanged();
    }

    /**
     * Redraws every page from the adapter, e.g. after the picked items changed.
     */
    public void notifyDataSetChanged() {
        pagerAdapter.notifyDataSetChanged();
        // Also refreshes each GridView among the pager's children by casting its adapter to
        // BaseAdapter, which holds for the PageAdapter set in instantiateItem.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GridView) {
                ((BaseAdapter) ((GridView) child).getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass makes the pages; a height left open then becomes the tallest page's.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int tallest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // AT_MOST, not UNSPECIFIED: a GridView measures all its rows only then.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                tallest = Math.max(tallest, child.getMeasuredHeight());
            }
            // A second measure with the tallest page plus the vertical padding as an exact height,
            // so the pager and its pages all take that height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    tallest + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    private int pageSize() {
        return columns * rows;
    }

    private class GridPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count rounds up: 10 items at 4 × 2 per page give (10 + 7) / 8 = 2 pages,
            // and an empty adapter gives 0.
            return listAdapter == null ? 0 : (listAdapter.getCount() + pageSize() - 1) / pageSize();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the page's key object.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every change, as the items may have moved between pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(columns);
            grid.setHorizontalSpacing(columnMargin);
            grid.setVerticalSpacing(rowMargin);
            // Page 1 with a page size of 8 starts at item 8 of the list adapter.
            grid.setAdapter(new PageAdapter(page * pageSize()));
            container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused; a removed grid is simply dropped from the pager.
            container.removeView((View) object);
        }
    }

    /**
     * The adapter's items of one page.
     */
    private class PageAdapter extends BaseAdapter {
        /**
         * Index in the list adapter of this page's first cell.
         */
        private final int first;

        PageAdapter(int first) {
            this.first = first;
        }

        @Override
        public int getCount() {
            // The number of cells on this page is a full page, or whatever is left on the last
            // page. For page 1 of 10 items at 8 per page, that is min(8, 2) = 2 cells, and a start
            // past the end gives 0.
            return listAdapter == null ? 0 : Math.max(0, Math.min(pageSize(), listAdapter.getCount() - first));
        }

        @Override
        public Object getItem(int position) {
            return listAdapter.getItem(first + position);
        }

        @Override
        public long getItemId(int position) {
            return listAdapter.getItemId(first + position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions here are page-relative; adding first maps them to the list adapter, which
            // also receives the grid's recycled view.
            return listAdapter.getView(first + position, convertView, parent);
        }
    }
}

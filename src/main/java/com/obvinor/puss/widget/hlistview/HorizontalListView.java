/*
 * Keeps one child per adapter item and lays them side by side, shifted left by scrollOffset,
 * instead of scrolling the view itself. Every touch goes to a GestureDetector first: drags set the
 * offset, flings run a Scroller that computeScroll follows, and taps are hit-tested against the
 * children. Offset changes only request layout; onLayout clamps the offset and places the
 * children. Any adapter change rebuilds all children.
 */
package com.obvinor.puss.widget.hlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.obvinor.puss.R;

/**
 * AdapterView that lays its rows out from left to right and scrolls them sideways (drag and
 * fling). A tap on a row calls the OnItemClickListener. Its height, when not fixed, is the
 * tallest row's. Rows are all made at once, which suits the short strips it is used for (tags,
 * picked pictures); dividerWidth (or android:divider's width) spaces them.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int dividerWidth;
    private int scrollOffset;
    /**
     * Set once the detector sees a drag and cleared on up or cancel; while true,
     * onInterceptTouchEvent takes the touch away from the rows.
     */
    private boolean dragging;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        Drawable divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
        // An explicit dividerWidth wins; otherwise the divider drawable's intrinsic width is used,
        // with a negative value (no intrinsic size) taken as 0.
        dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
                divider != null ? Math.max(divider.getIntrinsicWidth(), 0) : 0);
        a.recycle();
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling, and returning true lets the detector report the
                // scroll, fling and tap that follow.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragging = true;
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value and raises the offset.
                scrollTo(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has a negative velocityX but must
                // raise the offset; the Scroller is bounded to 0..maxScroll.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are laid out already shifted by the offset, so their bounds compare
                    // directly with the touch point in this view's coordinates.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index equals the adapter position because rebuild adds one
                        // child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Rows without params get a wrap-content width; the MATCH_PARENT height falls
                    // through to the spec onMeasure derives from the parent.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout skips the layout request addView would make, so the
                // requestLayout below covers all the additions at once.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height each row gets that same spec, padding not subtracted; otherwise
        // rows measure unconstrained and the tallest sets the height.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive pixel width is fixed; other values let the row take its natural
            // width, which may exceed the view.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(widthSpec, heightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clamped again here because rows may have shrunk, or the view changed width, since the
        // offset was set.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));
        int left = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
            left += w + dividerWidth;
        }
    }

    private int contentWidth() {
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
        }
        return width;
    }

    /**
     * Three 100px rows with a 10px divider make 320px of content; in a 200px view without padding
     * the offset runs 0..120, and content narrower than the view gives 0.
     */
    private int maxScroll() {
        return Math.max(0, contentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollTo(int offset) {
        scrollOffset = Math.max(0, Math.min(offset, maxScroll()));
        requestLayout();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, also those going to a row.
        gestureDetector.onTouchEvent(ev);
        boolean handled = super.dispatchTouchEvent(ev);
        // Cleared only after super has handled the up or cancel, so the drag ends with its gesture
        // and the next down starts undragged.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a sideways drag has begun, the row under the finger no longer gets the touch.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming every event, even a down on empty space, keeps the rest of the gesture coming
        // to this view.
        return true;
    }
}

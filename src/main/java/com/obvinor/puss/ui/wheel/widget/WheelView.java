package com.obvinor.puss.ui.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obvinor.puss.ui.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows of the adapter around the current item, which sits
 * in the middle between two lines. Dragging or flinging moves the current item, and the wheel
 * settles on a whole row. A cyclic wheel wraps past its ends; otherwise it stops at the first and
 * last item. Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * Length of the snap to the nearest row, in milliseconds.
     */
    private static final int SETTLE_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    // Rows for currentItem - (visibleItems / 2 + 1) .. currentItem + (visibleItems / 2 + 1); the
    // extra row on each side shows while the wheel is between two rows.
    private LinearLayout itemsLayout;
    private boolean itemsDirty = true;
    private int itemHeight = 0;
    // Pixels the rows are moved down from their resting place; kept within one row.
    private int scrollingOffset = 0;

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any adapter change may alter row contents and heights, so the rows are rebuilt and
            // the view is measured again.
            itemsDirty = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or settle so the finger takes over; returning true
                // lets the detector report the later scroll and fling.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old position minus the new one, so it is negated to make a
                // downward drag positive, as doScroll expects.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at 0 and computeScroll feeds doScroll only the change since
                // lastScrollY; the wide bounds leave stopping at the ends to doScroll.
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF / 2, 0x7FFFFFFF / 2);
                invalidate();
                return true;
            }
        });
        linePaint.setColor(0xff999999);
        linePaint.setStrokeWidth(2);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        itemsDirty = true;
        // Rows are rebuilt on the next draw, where the ends now show wrapped items or blanks.
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Rows start at rest for the new adapter; currentItem is kept as it was.
        scrollingOffset = 0;
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Listeners are called in the order added; one added twice is called twice.
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners when it differs from the old
     * one. An index outside the adapter's items wraps round on a cyclic wheel and is ignored on
     * any other, as it is while there is no adapter or it is empty.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Java's % keeps the sign of the dividend, hence the + count: with 5 items, -1 gives 4
            // and 7 gives 2.
            index = ((index % count) + count) % count;
        }
        // The offset is dropped even when the index is unchanged, so a call also snaps the wheel
        // to rest.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            itemsDirty = true;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    /**
     * Moves the rows by delta pixels (down is positive), stepping the current item back for every
     * whole row moved down and forward for every row moved up.
     */
    private void doScroll(int delta) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        // Division truncates toward zero, so offset keeps the sign of scrollingOffset and stays
        // under one row: with itemHeight 40, 95 px gives 2 steps back and 15 px left, -95 gives 2
        // steps forward and -15.
        int steps = scrollingOffset / itemHeight;
        int target = currentItem - steps;
        int offset = scrollingOffset - steps * itemHeight;
        if (!isCyclic) {
            // The first and last items stop the wheel: no row moves past them.
            if (target < 0 || (target == 0 && offset > 0)) {
                target = 0;
                offset = 0;
            }
            if (target > count - 1 || (target == count - 1 && offset < 0)) {
                target = count - 1;
                offset = 0;
            }
        }
        if (target != currentItem) {
            setCurrentItem(target);
        }
        // Stored only after setCurrentItem, which zeroes scrollingOffset.
        scrollingOffset = offset;
        invalidate();
    }

    /**
     * Starts the short scroll that brings the nearest whole row to the middle.
     */
    private void settle() {
        if (scrollingOffset == 0 || itemHeight == 0) {
            return;
        }
        int delta = -scrollingOffset;
        // More than half a row away rounds on to the next row, otherwise back: with itemHeight 40,
        // offset 25 gets +15 and doScroll then steps an item; offset 20 gets -20.
        if (scrollingOffset > itemHeight / 2) {
            delta = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            delta = -itemHeight - scrollingOffset;
        }
        // startScroll begins at 0 as well, so the differences in computeScroll count from here.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, delta, SETTLE_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            // Events are consumed even when disabled or without an adapter, so they do not reach
            // views below.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over vertical drags once the wheel is touched.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // The detector runs first, so a fling started on this ACTION_UP leaves the scroller
        // running; only a release without a fling settles here, and a fling settles when it ends
        // in computeScroll.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // After a fling this starts the settle; after a settle the offset is 0 and settle does
            // nothing.
            if (scroller.isFinished()) {
                settle();
            }
            // Keeps frames coming while the scroller runs.
            invalidate();
        }
    }

    /**
     * Refills the row layout from the adapter and measures it at the given width.
     */
    private void buildItems(int width) {
        // Old rows are offered back to the adapter, in order, as cachedView for reuse.
        List<View> recycled = new ArrayList<View>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycled.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        // One extra row on each side: 5 visible items give half 3 and rows currentItem - 3 to
        // currentItem + 3.
        int half = visibleItems / 2 + 1;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View cached = recycled.isEmpty() ? null : recycled.remove(0);
            View view = null;
            // A non-cyclic wheel fills the places before the first and after the last item with
            // the adapter's empty item.
            if (count > 0 && (isCyclic || (i >= 0 && i < count))) {
                view = viewAdapter.getItem(((i % count) + count) % count, cached, itemsLayout);
            } else if (viewAdapter != null) {
                view = viewAdapter.getEmptyItem(cached, itemsLayout);
            }
            // A placeholder keeps every slot filled, so row k stays item currentItem - half + k.
            if (view == null) {
                view = new View(getContext());
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Width 0 means not yet known: rows are measured at their natural width, which onMeasure
        // uses when its width is not exact.
        itemsLayout.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Rows need bounds before onDraw calls draw on them directly.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        // All rows share the height of the tallest one.
        itemHeight = 0;
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
        }
        itemsDirty = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int padding = getPaddingLeft() + getPaddingRight();
        // Only an exact width is final here; otherwise the rows' natural width, capped under
        // AT_MOST, sets it.
        buildItems(widthMode == MeasureSpec.EXACTLY ? width - padding : 0);
        if (widthMode != MeasureSpec.EXACTLY) {
            int wanted = itemsLayout.getMeasuredWidth() + padding;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        // Height is visibleItems rows plus padding, e.g. 5 rows of 40 px give 200.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Forces onDraw to rebuild the rows at the width actually laid out.
        itemsDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (itemsDirty || itemsLayout.getMeasuredWidth() != width) {
            buildItems(width);
        }
        if (itemHeight == 0) {
            return;
        }
        // Top of the middle slot, centred vertically; the current item's row rests there.
        int middleTop = (getHeight() - itemHeight) / 2;
        int half = visibleItems / 2 + 1;
        canvas.save();
        // Clip so the extra rows above and below stay inside the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Row k shows item currentItem - half + k; every row gets an itemHeight slot.
        for (int k = 0; k < itemsLayout.getChildCount(); k++) {
            View row = itemsLayout.getChildAt(k);
            canvas.save();
            // Row half lands on middleTop; with half 3 and itemHeight 40, row 0 sits at middleTop
            // - 120. A shorter row is centred in its slot.
            canvas.translate(getPaddingLeft(), middleTop + (k - half) * itemHeight + scrollingOffset
                    + (itemHeight - row.getMeasuredHeight()) / 2);
            row.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        // The lines bounding the middle slot are drawn outside the clip, across the full width.
        canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
        canvas.drawLine(0, middleTop + itemHeight, getWidth(), middleTop + itemHeight, linePaint);
    }
}

package com.obvinor.puss.widget.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page by itself at an interval, back to the first after the
 * last. It waits while a finger is on it and stops when it leaves the window.
 */
public class AutoScrollViewPager extends ViewPager {

    private int interval;
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no pages or one page nothing turns, but the next turn is still scheduled.
            if (adapter != null && adapter.getCount() > 1) {
                int item = getCurrentItem() + 1;
                // Moving forward slides. The wrap back to page 0 jumps, so it does not slide back
                // through every page.
                setCurrentItem(item >= adapter.getCount() ? 0 : item, item < adapter.getCount());
            }
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the page every intervalMillis from now on.
     */
    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        autoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(next);
    }

    private void schedule() {
        // Removes the pending turn first, so at most one turn is ever pending.
        removeCallbacks(next);
        if (autoScroll) {
            postDelayed(next, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A finger going down cancels the turn. Up or cancel starts a full interval again.
                removeCallbacks(next);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                schedule();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after reattaching only if auto scroll was not stopped.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}

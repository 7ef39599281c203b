package com.obvinor.puss.ui.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touches its parents may not take over: while a finger is on the emoticon pages,
 * a surrounding list or scroll view does not steal the swipe.
 */
public class UninterceptableViewPager extends ViewPager {

    public UninterceptableViewPager(Context context) {
        super(context);
    }

    public UninterceptableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event, since a ViewGroup clears this request at each new ACTION_DOWN.
        // getParent is null while the pager is detached.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}

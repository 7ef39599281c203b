package com.obvinor.puss.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvinor.puss.widget.hlistview.HorizontalListView;

/**
 * HorizontalListView for a row inside a vertical list: while the finger moves it keeps the
 * enclosing list from taking the drag, so that the strip scrolls sideways.
 */
public class SmartHorizontalListView extends HorizontalListView {

    public SmartHorizontalListView(Context context) {
        super(context);
    }

    public SmartHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getAction();
            // Down and move forbid the ancestors to intercept, and up or cancel lift it. Any drag
            // that starts on the strip, vertical ones too, stays with the strip.
            getParent().requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        }
        return super.dispatchTouchEvent(ev);
    }
}

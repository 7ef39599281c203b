package com.obvinor.puss.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * XListView for rows that hold a horizontal strip: a drag that goes more sideways than up or down
 * is left to the strip instead of scrolling the list.
 */
public class XHListView extends XListView {

    private float downX;
    private float downY;

    public XHListView(Context context) {
        super(context);
    }

    public XHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag since the down is wider than it is tall, the list stops
                // intercepting, so the child strip keeps the gesture.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

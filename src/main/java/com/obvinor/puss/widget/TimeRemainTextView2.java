/*
 * Text view that registers itself in the static countDownMap under a non-zero id, so code holding
 * only an id can look up the view currently showing it. setData binds the end time and id, and
 * attach and detach keep the registry in step with the window.
 */
package com.obvinor.puss.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Map;
import java.util.HashMap;

public class TimeRemainTextView2 extends TextView
{
    /**
     * Static registry from id to view. A view's entry is removed when it detaches from the
     * window and restored when it attaches again.
     */
    public static  Map<Long, TimeRemainTextView2> countDownMap = new HashMap<Long, TimeRemainTextView2>();

    private long endTime;

    private long currentId;
    private boolean isAttachedWindow = false;

    public TimeRemainTextView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TimeRemainTextView2(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        isAttachedWindow = true;
        // Registers only when the id is free, so attaching never displaces another view already
        // holding this id.
        if (currentId != 0 && countDownMap.get(currentId) == null) {
            countDownMap.put(currentId, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachedWindow = false;
        // Removes the entry only if it still points to this view, so another view bound to the
        // same id keeps its entry.
        if (currentId != 0 && countDownMap.get(currentId) == this) {
            countDownMap.remove(currentId);
        }
    }

    public void setData(long endTime, long currentId){
        this.currentId = currentId;
        this.endTime = endTime;
        if(currentId != 0){
            // Registers at once, even while detached, replacing any view mapped to this id; an id
            // of 0 is not stored here.
            countDownMap.put(currentId, this);
        }
    }

    public static void startTimeRemain()
    {
    }

    public long getEndTime() {
        return endTime;
    }

    public long getCurrentId() {
        return currentId;
    }
}

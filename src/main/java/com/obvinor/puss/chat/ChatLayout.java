package com.obvinor.puss.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the chat screens; it reports its height changes, which is how the screens see the soft
 * keyboard open and close.
 */
public class ChatLayout extends RelativeLayout {

    private ISizeChanged iSizeChanged;

    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setiSizeChanged(ISizeChanged iSizeChanged) {
        this.iSizeChanged = iSizeChanged;
    }

    /**
     * On the first layout oldh is 0, so the first call is not a keyboard change. Without a
     * listener, size changes are only laid out.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (iSizeChanged != null) {
            iSizeChanged.sizeChanged(h, oldh);
        }
    }

    public interface ISizeChanged {
        void sizeChanged(int h, int oldh);
    }
}

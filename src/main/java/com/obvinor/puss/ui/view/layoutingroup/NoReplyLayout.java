package com.obvinor.puss.ui.view.layoutingroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvinor.puss.R;

/**
 * "No reply yet" block of a diary page; the caller switches it on and off in its merged list.
 */
public class NoReplyLayout extends LinearLayout {

    public NoReplyLayout(Context context) {
        this(context, null);
    }

    public NoReplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed content with nothing to fill; both constructors reach this inflate.
        LayoutInflater.from(context).inflate(R.layout.layout_no_reply, this);
    }
}

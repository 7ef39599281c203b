package com.obvinor.puss.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvinor.puss.R;

/**
 * Blank block added as the last row of a merged list so that the bottom bar of the page does not
 * cover the last item.
 */
public class BottomBlockSpace extends LinearLayout {

    public BottomBlockSpace(Context context) {
        this(context, null);
    }

    public BottomBlockSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Construction from code and from XML both reach this inflate. The block's height comes
        // from bottom_block_space.
        LayoutInflater.from(context).inflate(R.layout.bottom_block_space, this);
    }
}

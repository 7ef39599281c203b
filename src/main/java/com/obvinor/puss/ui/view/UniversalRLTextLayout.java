package com.obvinor.puss.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

/**
 * One row with a text on the left and one on the right (e.g. "price" and its value); layouts
 * declare it and callers fill both texts.
 */
public class UniversalRLTextLayout extends RelativeLayout {

    private TextView leftText;
    private TextView rightText;

    public UniversalRLTextLayout(Context context) {
        this(context, null);
    }

    public UniversalRLTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this view, so both TextViews become its children and are ready right after
        // construction. Either getter returns null if the layout lacks that id.
        LayoutInflater.from(context).inflate(R.layout.layout_universal_rl_text, this);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }
}

/*
 * A RelativeLayout that inflates its empty-state layout into itself on construction and exposes
 * the two tip text views as public fields, so callers can set their text.
 */
package com.obvinor.puss.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

public class EmptysLayout extends RelativeLayout {

    public TextView tip1;
    public TextView tip2;
    private LayoutInflater inflater;

    public EmptysLayout(Context context) {
        // Delegates with null attributes, so both constructors inflate the same children.
        this(context, null);
    }

    public EmptysLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        inflater.inflate(R.layout.layout_mys_empty, this);
        tip1 = (TextView) findViewById(R.id.empty_tip1);
        tip2 = (TextView) findViewById(R.id.empty_tip2);
    }
}

/*
 * Builds a single label row from layout_events_label. The text view is private and reached only
 * through getLabel.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

/**
 * Label row heading a group of events in a merged list; callers set the text through getLabel.
 */
public class EventsLabelLayout extends LinearLayout {

    private LayoutInflater inflater;
    private TextView label;

    public EventsLabelLayout(Context context) {
        this(context, null);
    }

    public EventsLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        inflater.inflate(R.layout.layout_events_label, this);
        label = (TextView) findViewById(R.id.tv_events_label);
    }

    /**
     * Callers set the heading text on the returned view.
     */
    public TextView getLabel() {
        return label;
    }
}

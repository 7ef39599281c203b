package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvinor.puss.R;

/**
 * Empty space at the top of the events list, above the first label.
 */
public class EventsTopSpaceLayout extends LinearLayout {

    public EventsTopSpaceLayout(Context context) {
        this(context, null);
    }

    public EventsTopSpaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views as children here, so this
        // LinearLayout's size and orientation hold them.
        LayoutInflater.from(context).inflate(R.layout.layout_events_top_space, this);
    }
}

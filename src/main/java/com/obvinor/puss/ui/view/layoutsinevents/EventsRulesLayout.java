/*
 * Inflates the event rules layout into this LinearLayout and exposes a label, a flow image and two
 * containers, one for rules and one for notices, as public fields found once during construction.
 * Callers add their own rows to those containers.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.widget.FitImageView;

public class EventsRulesLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    public FitImageView flowImage;
    public TextView label;
    public LinearLayout rulesLl;
    /**
     * An empty container for notice rows; nothing is added to it here.
     */
    public LinearLayout attenctionLl;

    public EventsRulesLayout(Context context) {
        this(context, null);
    }

    public EventsRulesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        inflater.inflate(R.layout.layout_events_rules, this);
        rulesLl = (LinearLayout) findViewById(R.id.event_rules_ll);
        label = (TextView) findViewById(R.id.group_diary_label_text);
        // The cast needs a FitImageView in the XML under this id.
        flowImage = (FitImageView) findViewById(R.id.iv_flowimg);
        attenctionLl = (LinearLayout) findViewById(R.id.event_attencation_ll);
    }
}

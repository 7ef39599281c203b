/*
 * Inflates the event headline layout into this RelativeLayout and exposes its picture, left and
 * right headline texts, kind tag and bottom bar as public fields. The lookups run once, from the
 * constructor, so callers can fill them right after creating the view.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

public class EventsHeadlineLayout extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;

    public ImageView eventsHeadlinePic;
    public TextView headlineLeft;
    public TextView headlineRight;
    public TextView eventsKindTag;
    /**
     * The bottom bar is exposed as a whole container, so callers can show, hide or restyle it as
     * one unit.
     */
    public RelativeLayout headlineBottomRl;

    public EventsHeadlineLayout(Context context) {
        this(context, null);
    }

    /**
     * The XML constructor also serves the one-argument constructor, which passes null attrs.
     */
    public EventsHeadlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews(){
        inflater.inflate(R.layout.layout_events_headline,this);
        eventsHeadlinePic = (ImageView)findViewById(R.id.iv_events_headline);
        headlineLeft = (TextView)findViewById(R.id.tv_headline_left);
        headlineRight = (TextView)findViewById(R.id.tv_headline_right);
        eventsKindTag = (TextView)findViewById(R.id.event_kind_tag);
        headlineBottomRl = (RelativeLayout)findViewById(R.id.headline_bottom_rl);
    }
}

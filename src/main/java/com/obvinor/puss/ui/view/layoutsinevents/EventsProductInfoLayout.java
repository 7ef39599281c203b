/*
 * Builds the product details block of an event page from layout_events_product_info. It exposes
 * its label and the image container as public fields for callers to fill.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

/**
 * Product details block of an event page: a label and a container the caller fills with the
 * product images.
 */
public class EventsProductInfoLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    public TextView label;
    public LinearLayout productInfoImagesLl;

    public EventsProductInfoLayout(Context context) {
        this(context, null);
    }

    public EventsProductInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        inflater.inflate(R.layout.layout_events_product_info, this);
        // The events_detail_label id is the same one EventsGroupSignedInfoLayout looks up, each in
        // its own inflated layout.
        label = (TextView) findViewById(R.id.events_detail_label);
        productInfoImagesLl = (LinearLayout) findViewById(R.id.product_info_ll);
    }
}

/*
 * Inflates the event intro layout into this LinearLayout and exposes its label, intro text, price
 * texts, countdown view and countdown container as public fields. setUpViews binds all of them
 * once during construction. Callers then fill the texts and show or hide the countdown block.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.widget.TimeRemainTextView;

public class EventsIntroLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;

    public TextView introContent;
    public TextView label;
    /**
     * Two price texts are kept apart, so callers can show the sale price and the plain price
     * together.
     */
    public TextView salePrice, price;
    public TimeRemainTextView timeRemainTextView;
    public TextView preorderPriceTextView;
    /**
     * 限时大促的剩余时间、预约界面剩余时间
     */
    public LinearLayout timeRemainLL;
    public TextView typePriceLabel;

    public EventsIntroLayout(Context context) {
        this(context, null);
    }

    public EventsIntroLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        inflater.inflate(R.layout.layout_events_intro, this);
        label = (TextView) findViewById(R.id.events_detail_label);
        introContent = (TextView) findViewById(R.id.tv_events_intro_content);
        salePrice = (TextView) findViewById(R.id.tv_sale_price);
        price = (TextView) findViewById(R.id.price);
        // The cast needs the XML to declare a TimeRemainTextView under this id; any other view
        // type there throws ClassCastException when the view is built.
        timeRemainTextView = (TimeRemainTextView) findViewById(R.id.scale_time_remaining);
        preorderPriceTextView = (TextView) findViewById(R.id.tv_preorder_price);
        // The container is what callers toggle; the TimeRemainTextView inside it only holds the
        // countdown text.
        timeRemainLL = (LinearLayout) findViewById(R.id.limit_time_big_sale_time_remaining_ll);
        typePriceLabel = (TextView) findViewById(R.id.type_price_label);
    }
}

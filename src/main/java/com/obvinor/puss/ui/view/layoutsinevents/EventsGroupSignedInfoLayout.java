package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.widget.AdjustAvatarCountLinearLayout;

/**
 * Block listing the avatars of the users who signed up for (or bought) an event; callers set the
 * avatar size and list through signedUpInfoLl.
 */
public class EventsGroupSignedInfoLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    public TextView label;
    public AdjustAvatarCountLinearLayout signedUpInfoLl;

    public EventsGroupSignedInfoLayout(Context context) {
        this(context, null);
    }

    public EventsGroupSignedInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        inflater.inflate(R.layout.layout_events_group_signed_info, this);
        // events_detail_label is also used by EventsProductInfoLayout. findViewById searches only
        // this view's children, so the two do not clash.
        label = (TextView) findViewById(R.id.events_detail_label);
        // The cast requires signed_up_info_ll to be an AdjustAvatarCountLinearLayout in the
        // layout.
        signedUpInfoLl = (AdjustAvatarCountLinearLayout) findViewById(R.id.signed_up_info_ll);
    }
}

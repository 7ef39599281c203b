/*
 * Inflates the group-leader layout into this LinearLayout and hands its label, leader name, avatar
 * and ask button to callers as public fields, looked up once when the view is constructed.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

public class EventsGroupLeaderLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;

    public TextView label;
    public TextView leaderName;
    public ImageView leaderAvatar;
    /**
     * No click listener is set here, so the owner of this layout has to attach one.
     */
    public Button doAskHerBtn;

    public EventsGroupLeaderLayout(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so views built from XML and views built in code share one setup
     * path; attrs may be null.
     */
    public EventsGroupLeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        inflater.inflate(R.layout.layout_events_group_leader, this);
        label = (TextView) findViewById(R.id.events_detail_label);
        leaderAvatar = (ImageView) findViewById(R.id.group_leader_avatar);
        leaderName = (TextView) findViewById(R.id.group_leader_name);
        doAskHerBtn = (Button) findViewById(R.id.btn_do_ask_her);
    }
}

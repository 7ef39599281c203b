/*
 * Inflates the hospital card layout into this LinearLayout and exposes its label, name, avatar,
 * scope, case and doctor counts and a view-hospital control as public fields. All of them are
 * found once in setUpViews, and callers fill them and attach any click handling themselves.
 */
package com.obvinor.puss.ui.view.layoutsinevents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

public class EventsHospitalLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    public TextView label;
    public TextView hospitalName;
    public ImageView hospitalAvatar;
    public TextView hospitalScope;
    public TextView hospitalCases;
    public TextView hospitalDoctors;
    /**
     * The view-hospital control is a LinearLayout rather than a Button, so callers attach an
     * ordinary View click listener to the whole row.
     */
    public LinearLayout viewHosptialBtn;

    public EventsHospitalLayout(Context context) {
        this(context, null);
    }

    public EventsHospitalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews(){
        inflater.inflate(R.layout.layout_events_hospital ,this);
        // findViewById searches only this view's own subtree, so this id also appearing in the
        // rules layout does not clash.
        label = (TextView)findViewById(R.id.group_diary_label_text);
        hospitalAvatar = (ImageView)findViewById(R.id.hospital_avatar);
        hospitalScope = (TextView)findViewById(R.id.hospital_scope);
        hospitalCases = (TextView)findViewById(R.id.hospital_cases);
        hospitalDoctors = (TextView)findViewById(R.id.hospital_doctors);
        viewHosptialBtn = (LinearLayout)findViewById(R.id.btn_view_hospital_page);
        hospitalName = (TextView)findViewById(R.id.hospital_name);
    }
}

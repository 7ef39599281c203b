/*
 * Builds the hospital cases block from layout_events_hospital_cases. It exposes a section label
 * and an image container, which callers fill directly through public fields.
 */
package com.obvinor.puss.ui.view.layoutinhospitaldeital;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.view.layoutingroup.GroupDiaryLabel;

/**
 * Hospital cases block: a section label and a container the caller fills with the case images.
 */
public class EventsHospitalCasesLayout extends LinearLayout {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is the nested GroupDiaryLabel, so callers set its text through caseLabel.labelText.
     */
    public GroupDiaryLabel caseLabel;
    public LinearLayout casesImageLL;

    public EventsHospitalCasesLayout(Context context) {
        this(context, null);
    }

    public EventsHospitalCasesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // children.
        inflater.inflate(R.layout.layout_events_hospital_cases, this);
        caseLabel = (GroupDiaryLabel) findViewById(R.id.hospital_cases_label);
        casesImageLL = (LinearLayout) findViewById(R.id.hospital_cases_imgs_ll);
    }
}

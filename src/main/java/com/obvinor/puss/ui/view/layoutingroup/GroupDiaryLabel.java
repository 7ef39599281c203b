package com.obvinor.puss.ui.view.layoutingroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

/**
 * Section label row put between the blocks of a merged list; callers set its text through
 * labelText.
 */
public class GroupDiaryLabel extends LinearLayout {

    private LayoutInflater inflater;
    public TextView labelText;

    public GroupDiaryLabel(Context context) {
        this(context, null);
    }

    public GroupDiaryLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setUpViews();
    }

    private void setUpViews() {
        // The same label id is used by EventsHospitalLayout and EventsRulesLayout.
        inflater.inflate(R.layout.layout_group_diary_label, this);
        // Public and set during construction, so callers can write labelText right after creating
        // the label. It is null if the layout lacks this id.
        labelText = (TextView) findViewById(R.id.group_diary_label_text);
    }
}

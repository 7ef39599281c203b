package com.obvinor.puss.ui.view.layoutingroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvinor.puss.R;

/**
 * Plain split block that separates the pinned topics from the ordinary ones in a merged list.
 */
public class GroupTopicSplitLayout extends LinearLayout {

    public GroupTopicSplitLayout(Context context) {
        this(context, null);
    }

    public GroupTopicSplitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shares layout_universal_split_block, so editing that layout changes every block built
        // from it.
        LayoutInflater.from(context).inflate(R.layout.layout_universal_split_block, this);
    }
}

/*
 * Header bar with a title and an icon on the left, on the right or on neither side, chosen once
 * from the type given at construction. The setters change the title text and show or hide the
 * whole bar, and the icons cannot be changed afterwards.
 */
package com.obvinor.puss.ui.view.layoutingroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;

public class GroupLabelLayout2 extends RelativeLayout {
    private Context context;
    public LayoutInflater inflater;

    private RelativeLayout layout;
    private TextView label;
    private ImageView left, right;

    public GroupLabelLayout2(Context context, int type) {
        this(context, null, type);
    }

    public GroupLabelLayout2(Context context) {
        // Passes type 0, so this constructor shows the left icon.
        this(context, null, 0);
    }

    public GroupLabelLayout2(Context context, AttributeSet attrs, int type) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setUpViews(type);
    }

    private void setUpViews(int type) {
        // Attaching to this makes rootView this view, so the lookups search its inflated children.
        View rootView = inflater.inflate(R.layout.layout_group_label2, this);
        layout = (RelativeLayout) rootView.findViewById(R.id.layout);
        label = (TextView) rootView.findViewById(R.id.label);
        left = (ImageView) rootView.findViewById(R.id.icon_left);
        right = (ImageView) rootView.findViewById(R.id.icon_right);
        // Type 0 shows the left icon, -1 shows none, and any other value, such as 1, shows the
        // right icon.
        if (type == 0) {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
        } else if (type == -1) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else {
            left.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 隐藏“标签头” - setLabelGone
     */
    public void setLabelGone() {
        // Hides the inner layout; this view's own visibility does not change.
        layout.setVisibility(View.GONE);
    }

    /**
     * 显示“标签头” - setLabelVisible
     */
    public void setLabelVisible() {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标签头文字
     *
     * @param title
     */
    public void setLabel(String title) {
        label.setText(title);
    }

}

/*
 * Header bar for a group list, with a title, an optional group-count text and an optional arrow.
 * The layoutType given at construction picks the look once in setUpViews. Type 1 shows the count,
 * and types 2 and 4 show only the title, with 4 also on a white background. Any other value shows
 * a "more" arrow that opens MorePlateActivity. The setters then change the title, the count, or
 * the visibility of the whole bar.
 */
package com.obvinor.puss.ui.view.layoutingroup;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.ui.MorePlateActivity;

/**
 * Desc: 我的群组头部
 */
public class GroupLabelLayout extends RelativeLayout {
    private Context context;
    private LayoutInflater inflater;

    private RelativeLayout labelLayout;
    private TextView label;
    private ImageView arrow;
    private TextView number;

    public GroupLabelLayout(Context context, int layoutType) {
        this(context, null, layoutType);
    }

    public GroupLabelLayout(Context context) {
        // Type 0 falls into the default branch, so this constructor shows the "more" arrow.
        this(context, null, 0);
    }

    public GroupLabelLayout(Context context, AttributeSet attrs, int layoutType) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setUpViews(layoutType);
    }

    /**
     * Init
     *
     * @param layoutType
     */
    private void setUpViews(int layoutType) {
        // Inflating with this as root attaches the views and returns this, so the lookups on
        // rootView search this view.
        View rootView = inflater.inflate(R.layout.layout_group_label, this);
        labelLayout = (RelativeLayout) rootView.findViewById(R.id.labelLayout);
        label = (TextView) rootView.findViewById(R.id.label);
        arrow = (ImageView) rootView.findViewById(R.id.arrow);
        number = (TextView) rootView.findViewById(R.id.number);

        // Type 4 only changes colors here; its visibility settings come from the branch below,
        // shared with type 2.
        if (layoutType == 4) {
            labelLayout.setBackgroundColor(0xffffffff);
            label.setTextColor(context.getResources().getColor(R.color.text_color_20_32));
        }

        if (layoutType == 1) {
            number.setVisibility(View.VISIBLE);
            // The arrow image is set but then hidden, so type 1 shows only the title and the
            // count.
            arrow.setImageResource(R.drawable.main_arrow);
            arrow.setVisibility(View.GONE);//我的群组不显示更多箭头
        } else if (layoutType == 2 || layoutType == 4) {
            number.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        } else {
            number.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.main_label_more);
            // The click starts the activity from the context that was passed to the constructor.
            arrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, MorePlateActivity.class));
                }
            });
        }
    }

    /**
     * 隐藏“标签头” - setLabelGone
     */
    public void setLabelGone() {
        // Hides the inner label layout; this view's own visibility does not change.
        labelLayout.setVisibility(View.GONE);
    }

    /**
     * 显示“标签头” - setLabelVisible
     */
    public void setLabelVisible() {
        labelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标签头文字
     *
     * @param title
     */
    public void setLabel(String title) {
        label.setText(title);
    }

    /**
     * 设置群组数量文字
     *
     * @param number
     */
    public void setNumber(int number) {
        // The text is visible only for type 1; for example, 12 gives "约有12个群组".
        this.number.setText("约有" + number + "个群组");
    }

}

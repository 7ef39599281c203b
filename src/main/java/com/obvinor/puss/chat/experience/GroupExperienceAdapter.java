/*
 * Binds a list of GroupExperience entries as two row kinds, chosen by each entry's type. Activity
 * cards have an image, a gradient background, a strip of applicant head images and a sign-up
 * button; label rows show only intro. Type doubles as the view type, so it must be 0 or 1 to match
 * the two view types declared. setData() replaces the list, and setMoreData() appends to it.
 */
package com.obvinor.puss.chat.experience;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.whisper.adapter.LetterBaseAdapter;
import com.obvinor.puss.ui.SignUpConfirmActivity;
import com.obvinor.puss.ui.view.LimitGridView;

import java.util.List;

public class GroupExperienceAdapter extends LetterBaseAdapter {

    /**
     * These values double as view types, so they must stay 0 and 1, within getViewTypeCount().
     */
    public static final int EXC_ACTIVITY = 0;
    public static final int EXC_LABEL = 1;

    private List<GroupExperience> experiences;

    public GroupExperienceAdapter(FragmentActivity context) {
        super(context);
    }

    public void setData(List<GroupExperience> items) {
        if (items != null) {
            experiences = items;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the list set by setData(), so setData() must first have been called with a
     * non-null list.
     */
    public void setMoreData(List<GroupExperience> items) {
        if (items != null) {
            experiences.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        GroupExperience experience = getItem(position);
        return experience.type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return experiences != null ? experiences.size() : 0;
    }

    @Override
    public GroupExperience getItem(int position) {
        return experiences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the holder that matches this row's type is filled; the other stays null and is not
        // used.
        ViewHolder holder = null;
        LabelHolder labelHolder = null;

        final GroupExperience experience = getItem(position);
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case EXC_ACTIVITY:
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_group_experience_act, parent, false);
                    holder.initView(convertView);
                    convertView.setTag(holder);
                    break;
                case EXC_LABEL:
                    labelHolder = new LabelHolder();
                    convertView = inflater.inflate(R.layout.item_group_experience_label, parent, false);
                    labelHolder.initView(convertView);
                    convertView.setTag(labelHolder);
                    break;
            }
        } else {
            // A recycled convertView comes from a row of the same view type, so its tag is the
            // holder of that type.
            switch (type) {
                case EXC_ACTIVITY:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case EXC_LABEL:
                    labelHolder = (LabelHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {

            case EXC_ACTIVITY: {

                // The divider is hidden only under the last row of the whole list.
                if (position == getCount() - 1) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }

                imageLoader.displayImage(experience.img, holder.imageView, DisplayOptions.getSquareHeadOptions());
                // A new grid adapter is created on every bind, and the one-argument constructor
                // selects head-image mode.
                final ExperienceUserAdapter adapter = new ExperienceUserAdapter(activity);
                holder.gridView.setAdapter(adapter);
                if (experience.applys != null) {
                    ViewGroup.LayoutParams params = holder.gridView.getLayoutParams();
                    // The width fits the applicant count at 25 dp per head plus 3 dp spacing, plus
                    // a further 3 dp; for example, 4 applicants give 4 × 28 + 3 = 115 dp,
                    // converted to pixels by dip2px. When applys is null, the grid keeps its
                    // current width.
                    params.width = DisplayOptions.dip2px(activity, experience.applys.size() * (25 + 3) + 3);
                    holder.gridView.setLayoutParams(params);
                }

                ShapeDrawable shapeD = new ShapeDrawable();
                // Builds a vertical gradient from y 0 to 60 between the two colours, mirrored
                // beyond that span, and rebuilds it on every bind.
                Shader shader = new LinearGradient(0, 0, 0, 60, Color.parseColor("#C8E153A7"), Color
                        .parseColor("#C8FF7058"), Shader.TileMode.MIRROR);
                shapeD.getPaint().setShader(shader);
                holder.ad_bg_layout.setBackgroundDrawable(shapeD);

                adapter.setData(experience.applys);

                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sign-up passes the entry's aid, an empty string and reachway; experience
                        // is final, so the listener set on this bind keeps this row's entry.
                        activity.startActivity(SignUpConfirmActivity.newIntent(activity, experience.aid, "",
                                experience.reachway));
                    }
                });
            }
                break;

            case EXC_LABEL:

                // Label rows use only the entry's intro.
                labelHolder.label.setText(experience.intro);

                break;
        }
        return convertView;
    }

    class LabelHolder {

        TextView label;

        public void initView(View view) {
            label = (TextView) view.findViewById(R.id.label);
        }
    }

    class ViewHolder {

        ImageView imageView;
        TextView textView;
        LimitGridView gridView;
        Button button;
        View line;
        RelativeLayout ad_bg_layout;

        public void initView(View view) {
            imageView = (ImageView) view.findViewById(R.id.ad_image);
            textView = (TextView) view.findViewById(R.id.ad_number);
            gridView = (LimitGridView) view.findViewById(R.id.ad_grid);
            line = view.findViewById(R.id.line);
            button = (Button) view.findViewById(R.id.baoming);
            ad_bg_layout = (RelativeLayout) view.findViewById(R.id.ad_bg_layout);
        }
    }

}

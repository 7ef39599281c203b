/*
 * Binds GroupingPlastic entries to list rows, using the list, context and display options from
 * PussBaseAdapter. getView inflates or reuses a row through ViewHolder. It then fills the picture,
 * title, intro, up to five applicant avatars, a gradient background built by cookDrawable, a tag
 * color and a type label. Tapping an avatar opens that applicant's home screen. The sign-up button
 * opens the detail or bucket screen depending on the entry type.
 */
package com.obvinor.puss.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.GroupingPlastic;
import com.obvinor.puss.common.model.PussAccount;
import com.obvinor.puss.ui.EventsBucketActivity;
import com.obvinor.puss.ui.EventsDetailActivity;
import com.obvinor.puss.ui.MyHomeActivity;
import com.obvinor.puss.widget.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EventsGroupingPlasticAdapter extends PussBaseAdapter<GroupingPlastic> {

    private LayoutInflater inflater;
    private ImageLoader loader;

    public EventsGroupingPlasticAdapter(Context context, List<GroupingPlastic> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child lookups happen once per inflated row and are kept in the view's tag; a reused row
        // only rebinds data.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_events_grouping_plastic, parent, false);
            holder.eventsPicIv = (ImageView) convertView.findViewById(R.id.iv_events_pic);
            holder.eventsSignUpInfoTv = (TextView) convertView.findViewById(R.id.events_signup_info);
            holder.joinedUserInfoLl = (LinearLayout) convertView.findViewById(R.id.joined_user_info_ll);
            holder.joinedUserInfoRl = (RelativeLayout) convertView.findViewById(R.id.joined_user_info_rl);
            holder.eventsSignUpBtn = (Button) convertView.findViewById(R.id.btn_events_sign_up);
            holder.groupTypeTv = (TextView) convertView.findViewById(R.id.group_platic_type_te_mai);
            holder.joinedNumberTv = (TextView) convertView.findViewById(R.id.events_joined_number);
            holder.bottomSplitView = convertView.findViewById(R.id.bottom_split_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupingPlastic groupingPlastic = list.get(position);
        if (groupingPlastic != null && groupingPlastic.img != null) {
            loader.displayImage(groupingPlastic.img.img, holder.eventsPicIv, displayImageOptions);
        }
        holder.eventsSignUpInfoTv.setText(groupingPlastic.title);
        holder.joinedNumberTv.setText(groupingPlastic.intro);
        // Only the last row hides its bottom divider, for example position 4 in a 5-item list.
        if (position + 1 == list.size()) {
            holder.bottomSplitView.setVisibility(View.GONE);
        } else {
            holder.bottomSplitView.setVisibility(View.VISIBLE);
        }
        final List<PussAccount> accounts = groupingPlastic.applys;
        // At most five avatars are shown. For example, 7 applicants fill children 0–4, and 3
        // applicants fill children 0–2 while the loop below hides the rest. The first children of
        // joinedUserInfoLl must be CircleImageViews, at least as many as are shown.
        if (groupingPlastic.applys != null && groupingPlastic.applys.size() > 0) {
            int count = 0;
            if (groupingPlastic.applys.size() > 5) {
                count = 5;
            } else {
                count = groupingPlastic.applys.size();
            }
            for (int k = 0; k < count; k++) {
                CircleImageView view = (CircleImageView) holder.joinedUserInfoLl.getChildAt(k);
                view.setVisibility(View.VISIBLE);
                loader.displayImage(accounts.get(k).head, view, displayImageOptions);
                final PussAccount account = accounts.get(k);
                // Each avatar gets a new listener bound to its own account, replacing the listener
                // from the row's previous binding.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyHomeActivity.startMyHomeActivity((Activity) context, account.uid);
                    }
                });
            }
            // Avatar slots beyond the applicant count are hidden, walking down from the last
            // child; for example, 3 applicants with 5 children hides children 4 and 3.
            if (accounts.size() < holder.joinedUserInfoLl.getChildCount()) {
                for (int k = holder.joinedUserInfoLl.getChildCount() - 1; k >= accounts.size(); k--) {
                    holder.joinedUserInfoLl.getChildAt(k).setVisibility(View.GONE);
                }
            }
        } else {
            // With no applicants, every avatar slot is hidden.
            for (int k = 0; k < holder.joinedUserInfoLl.getChildCount(); k++) {
                holder.joinedUserInfoLl.getChildAt(k).setVisibility(View.GONE);
            }
        }
        // When cookDrawable returns null, the panel is left with no background.
        holder.joinedUserInfoRl.setBackgroundDrawable(cookDrawable(groupingPlastic.color));
        // Color.parseColor throws on a malformed string, so a value is parsed only if it is
        // non-empty, begins with '#' and has no other '#'. That color tints both the type label
        // background and the button text; otherwise both keep their previous colors.
        if (!TextUtils.isEmpty(groupingPlastic.tcolor) && groupingPlastic.tcolor.startsWith("#") && groupingPlastic.tcolor.lastIndexOf("#") == 0) {
            // mutate() gives this view its own drawable state, so changing the color does not
            // alter other views that share the same background resource.
            GradientDrawable drawable = (GradientDrawable) holder.groupTypeTv.getBackground().mutate();
            drawable.setColor(Color.parseColor(groupingPlastic.tcolor));
            holder.eventsSignUpBtn.setTextColor(Color.parseColor(groupingPlastic.tcolor));
        }
        // Type 0 is labeled special sale and also gets its own background drawable. Type 1 (group)
        // and type 2 (theme) change only the text, and any other value leaves the label as it was.
        switch (groupingPlastic.type) {
            case 0:
                holder.groupTypeTv.setBackgroundResource(R.drawable.bg_events_group_plastic_type_temai);
                holder.groupTypeTv.setText("特卖");
                break;
            case 1:
                holder.groupTypeTv.setText("组团");
                break;
            case 2:
                holder.groupTypeTv.setText("主题");
                break;
        }
        holder.eventsSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 opens EventsBucketActivity with the activity id and the image URL, or an
                // empty string when there is no image; every other type opens
                // EventsDetailActivity.
                if (groupingPlastic.type != 2) {
                    context.startActivity(EventsDetailActivity.newIntent(context, 1, groupingPlastic.aid));
                } else {
                    context.startActivity(EventsBucketActivity.newIntent(context, groupingPlastic.aid, groupingPlastic.img == null ? "" : groupingPlastic.img.img));
                }
            }
        });
        return convertView;
    }

    /**
     * Builds a top-to-bottom gradient from exactly two colors written as '#' plus hex digits. The
     * leading '#' is replaced by "#CC", which adds an alpha of 0xCC (about 80% opacity); for
     * example, "#FF0000" becomes "#CCFF0000". A null list, or one of any other size, returns null.
     */
    public Drawable cookDrawable(List<String> colors) {
        GradientDrawable drawable = null;
        if (colors != null && colors.size() == 2) {
            String startColor = "#CC" + colors.get(0).substring(1);
            String endColor = "#CC" + colors.get(1).substring(1);
            drawable =
                    new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
        }
        return drawable;
    }

    class ViewHolder {
        ImageView eventsPicIv;
        TextView eventsSignUpInfoTv;
        TextView joinedNumberTv;
        LinearLayout joinedUserInfoLl;
        RelativeLayout joinedUserInfoRl;
        Button eventsSignUpBtn;
        TextView groupTypeTv;
        View bottomSplitView;
    }
}

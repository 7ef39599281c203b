/*
 * Lists group members with avatar, nickname and role label, in one of two modes fixed by the
 * constructor's from value. With from 1, rows depend on the role set through setRole: the owner,
 * and for role 2 also admins, get a label, while other members get a "more" button. In the other
 * mode each row shows the owner or admin label and a name color chosen by member type. Tapping an
 * avatar opens that user's home screen, and tapping "more" posts a GroupEvent on the default
 * EventBus.
 */
package com.obvinor.puss.chat.group.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.group.job.MemberJob;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.ui.MyHomeActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class GroupUserAdapter extends GroupBaseAdapter {
    private List<PussUser> pussUsers;
    private GroupParams params;
    private MemberJob memberJob;
    /**
     * Checked by getView only when from is 1; values 1 and 2 are the ones it handles.
     */
    private int role;
    /**
     * Fixes the row mode for this adapter's lifetime; a value of 1 also hides the manager buttons
     * in each new row.
     */
    private int from;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public List<PussUser> getPussUsers() {
        return pussUsers;
    }


    public GroupUserAdapter(FragmentActivity activity, int from) {
        super(activity);
        this.from = from;
    }

    /**
     * Also builds a MemberJob around the given params; the shorter constructor leaves both null.
     */
    public GroupUserAdapter(FragmentActivity activity, GroupParams params, int from) {
        this(activity, from);
        this.params = params;
        this.memberJob = new MemberJob(params);
    }

    /**
     * A null list keeps the current members but still refreshes the view.
     */
    public void setData(List<PussUser> pussUsers) {
        if (pussUsers != null) {
            this.pussUsers = pussUsers;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the list set earlier and refreshes only when a list was passed.
     */
    public void setMoreData(List<PussUser> pussUsers) {
        if (pussUsers != null) {
            this.pussUsers.addAll(pussUsers);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return pussUsers != null ? pussUsers.size() : 0;
    }

    @Override
    public PussUser getItem(int position) {
        return pussUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new UserViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_group_user, parent, false);
            viewHolder.initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }
        final PussUser user = getItem(position);
        imageLoader.displayImage(user.getUsericon(), viewHolder.imageView, DisplayOptions.getCircleHeadOptions());
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomeActivity.startMyHomeActivity(activity,user.getUserid());
            }
        });
        // Label and "more" visibility are set inside each branch because a recycled row keeps the
        // previous member's state.
        if (from == 1) {
            //群邀请页面
            viewHolder.name.setText(user.getUsernick());
            // For example, a member with usertype 2 falls to the else branch under role 1 and gets
            // the "more" button, but under role 2 the same member shows the admin label instead.
            if (role == 1) {
                //超级管理员
                if (user.getUsertype() == 1) {
                    viewHolder.label.setText("群主");
                    viewHolder.label.setVisibility(View.VISIBLE);
                    viewHolder.more.setVisibility(View.GONE);
                    viewHolder.label.setTextColor(activity.getResources().getColor(R.color.text_color_99_153));
                } else {
                    //普通用户邀请
                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.label.setVisibility(View.GONE);
                }
            } else if (role == 2) {
                //普通管理员
                if (user.getUsertype() == 1) {
                    viewHolder.label.setText("群主");
                    viewHolder.label.setVisibility(View.VISIBLE);
                    viewHolder.more.setVisibility(View.GONE);
                    viewHolder.label.setTextColor(activity.getResources().getColor(R.color.text_color_99_153));
                } else if (user.getUsertype() == 2) {
                    viewHolder.label.setText("管理员");
                    viewHolder.label.setVisibility(View.VISIBLE);
                    viewHolder.more.setVisibility(View.GONE);
                    viewHolder.label.setTextColor(activity.getResources().getColor(R.color.text_color_99_153));
                } else {
                    //普通用户邀请
                    viewHolder.more.setVisibility(View.VISIBLE);
                    viewHolder.label.setVisibility(View.GONE);
                }
            }
        } else {
            // Outside the invite page only the label and the name color change: the owner's name
            // uses the theme color, and admins and other members use the default text color.
            if (user.getUsertype() == 1) {
                viewHolder.label.setText("群主");
                viewHolder.label.setVisibility(View.VISIBLE);
                viewHolder.label.setTextColor(activity.getResources().getColor(R.color.text_color_99_153));
                viewHolder.name.setText(user.getUsernick());
                viewHolder.name.setTextColor(activity.getResources().getColor(R.color.theme_primary));
            } else if (user.getUsertype() == 2) {
                viewHolder.label.setText("管理员");
                viewHolder.name.setText(user.getUsernick());
                viewHolder.name.setTextColor(activity.getResources().getColor(R.color.text_color_20_32));
                viewHolder.label.setTextColor(activity.getResources().getColor(R.color.text_color_99_153));
                viewHolder.label.setVisibility(View.VISIBLE);
            } else {
                viewHolder.name.setText(user.getUsernick());
                viewHolder.name.setTextColor(activity.getResources().getColor(R.color.text_color_20_32));
                viewHolder.label.setVisibility(View.GONE);
            }
        }

        // The event has id 89 and carries the tapped member in editUser and its row position in
        // start.
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupEvent event = new GroupEvent(89);
                event.editUser = user;
                event.start = position;
                EventBus.getDefault().post(event);
            }
        });


        return convertView;
    }


    /**
     * Caches the row's child views, found once when the row is inflated.
     */
    class UserViewHolder {
        ImageView imageView;
        ImageView more;
        TextView name;
        TextView label;
        LinearLayout mangerLayout;
        Button button1;
        Button button2;
        Button button3;

        private void initView(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.u_head);
            name = (TextView) convertView.findViewById(R.id.u_name);
            label = (TextView) convertView.findViewById(R.id.u_lable);
            more = (ImageView) convertView.findViewById(R.id.more);
            mangerLayout = (LinearLayout) convertView.findViewById(R.id.mangerLayout);
            button1 = (Button) convertView.findViewById(R.id.button1);
            button2 = (Button) convertView.findViewById(R.id.button2);
            button3 = (Button) convertView.findViewById(R.id.button3);

            // Since from is fixed per adapter, the manager layout is hidden once at inflation
            // rather than on each bind.
            if (from == 1) {
                mangerLayout.setVisibility(View.GONE);
            }
        }
    }
}

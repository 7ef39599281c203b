/*
 * Lists group notices and lets the user accept or refuse join requests from each row. setData
 * replaces the list and redraws, and setMoreData appends to it. getView binds one notice per row
 * through a recycled ViewHolder, showing the group's locally stored icon and name and the notice
 * text and time. The accept and refuse buttons write the request type and target user into the
 * shared params object, then call memberJob with the row position. updateNotice and getLastId read
 * the first and last loaded notices.
 */
package com.obvinor.puss.chat.group.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.chat.MessageUtils;
import com.obvinor.puss.chat.group.job.MemberJob;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.db.DbListMsg;
import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.PussApplication;

import java.util.List;

public class GroupNoticeAdapter extends GroupBaseAdapter {
    private List<GroupNotice> notices;
    /**
     * One params object serves every row. It is the one handed to the MemberJob below, and each
     * button click overwrites its type and touid before the job runs, so it holds only the values
     * from the latest click.
     */
    private GroupParams params = new GroupParams(PussApplication.getInstance().getMuid(), 0L);
    private MemberJob memberJob = new MemberJob(params);

    public GroupNoticeAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A null list keeps the current notices, but the view is still refreshed.
     */
    public void setData(List<GroupNotice> notices) {
        if (notices != null) {
            this.notices = notices;
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the list set earlier without calling notifyDataSetChanged, so the new rows appear
     * only once the adapter is refreshed.
     */
    public void setMoreData(List<GroupNotice> notices) {
        if (notices != null) {
            this.notices.addAll(notices);
        }
    }

    @Override
    public int getCount() {
        return notices != null ? notices.size() : 0;
    }

    @Override
    public GroupNotice getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and stores its holder as the tag, while a recycled row
        // reuses that holder. Every view below must therefore be set on each call, or it keeps the
        // previous notice's state.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_group_notice, parent, false);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupNotice notice = getItem(position);
        // Only message types 0 and 11 carry a decision. Status -3, -2 and -1 hide the buttons and
        // show "ignored", "refused" or "accepted", and any other status shows the buttons. All
        // other types hide both the buttons and the status label.
        if (notice.getMsgType() == 0 || notice.getMsgType() == 11) {
            switch (notice.getMsgStatus()) {
                case -3:
                    holder.btnLayout.setVisibility(View.GONE);
                    holder.processed.setVisibility(View.VISIBLE);
                    holder.processed.setText("已忽略");
                    break;
                case -2:
                    holder.btnLayout.setVisibility(View.GONE);
                    holder.processed.setVisibility(View.VISIBLE);
                    holder.processed.setText("已拒绝");
                    break;
                case -1:
                    holder.btnLayout.setVisibility(View.GONE);
                    holder.processed.setVisibility(View.VISIBLE);
                    holder.processed.setText("已同意");
                    break;
                default:
                    holder.btnLayout.setVisibility(View.VISIBLE);
                    holder.processed.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.btnLayout.setVisibility(View.GONE);
            holder.processed.setVisibility(View.GONE);
        }

        // When no group info is stored locally, the icon and name are cleared, so a recycled row
        // does not keep the previous row's icon and name.
        PussGroupInfo groupInfo = DbQunInfo.getGroupInfo(notice.getQid());
        if (groupInfo != null) {
            imageLoader.displayImage(groupInfo.getQicon(), holder.imageView, DisplayOptions.getCircleHeadOptions());
            holder.name.setText(groupInfo.getQname());
        } else {
            imageLoader.displayImage(null, holder.imageView, DisplayOptions.getCircleHeadOptions());
            holder.name.setText("");
        }
        holder.content.setText(notice.getMsgContent());
        holder.time.setText(MessageUtils.formatTimeStampString(activity, notice.getMsgCt()));
        // The listeners are rebound on each call because the row may be recycled, and they capture
        // this row's notice and position. Accept sends type 1 and refuse sends type 2, both aimed
        // at the notice's sender in the notice's group.
        holder.btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                params.type = 1;
                params.touid = notice.getFromUid();
                memberJob.setQid(notice.getQid());
                memberJob.jobEditAskMember(1, position);
            }
        });

        holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                params.type = 2;
                params.touid = notice.getFromUid();
                memberJob.setQid(notice.getQid());
                memberJob.jobEditAskMember(2, position);
            }
        });
        return convertView;
    }


    /**
     * Passes the notice at index 0 to DbListMsg.updateGroupNotice with false and returns that
     * call's result, or -1 when nothing is loaded.
     */
    public long updateNotice() {
        return getCount() > 0 ? DbListMsg.updateGroupNotice(getItem(0), false) : -1;
    }

    /**
     * Returns the message id of the last loaded notice, or 0 when the list is empty; for example,
     * notices with ids 50, 42 and 37 give 37.
     */
    public long getLastId() {
        return getCount() > 0 ? getItem(getCount() - 1).getMsgId() : 0;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        ImageView imageView;
        TextView name;
        ImageView vip;
        TextView content;
        View btnLayout;
        RelativeLayout btnRefuse;
        LinearLayout btnOK;
        TextView time;
        TextView processed;

        private void initView(View view) {
            time = (TextView) view.findViewById(R.id.time);
            imageView = (ImageView) view.findViewById(R.id.icon);
            vip = (ImageView) view.findViewById(R.id.vip);
            name = (TextView) view.findViewById(R.id.name);
            content = (TextView) view.findViewById(R.id.content);
            btnLayout = view.findViewById(R.id.btnLayout);
            btnRefuse = (RelativeLayout) view.findViewById(R.id.refuse);
            btnOK = (LinearLayout) view.findViewById(R.id.ok);
            processed = (TextView) view.findViewById(R.id.processed);
        }
    }
}

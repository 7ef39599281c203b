package com.obvinor.puss.chat;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.adapter.GroupBaseAdapter;
import com.obvinor.puss.chat.group.job.GroupInfoJob;
import com.obvinor.puss.chat.group.job.MemberJob;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussListMsg;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.ui.PussApplication;
import com.obvinor.puss.ui.emoji.EmoticonsTextView;

import java.util.HashMap;
import java.util.List;

/**
 * Conversation rows for the list screen. Rows with missing group or user info show a placeholder
 * and request the info once per id.
 */
public class ConversationListAdapter extends GroupBaseAdapter {

    private List<PussListMsg> listMsgs;

    protected ConversationListAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void setData(List<PussListMsg> listMsgs){
        if(listMsgs != null){
            // A null list leaves the current rows unchanged.
            this.listMsgs = listMsgs;
        }
        notifyDataSetChanged();
    }

    public void setMore(List<PussListMsg> listMsgs){
        if(listMsgs != null){
            // Requires setData to have run with a non-null list first, otherwise listMsgs is null
            // here.
            this.listMsgs.addAll(listMsgs);
        }
        notifyDataSetChanged();
    }

    public HashMap<Long, PussListMsg> getInfoMap() {
        return infoMap;
    }
    //用于缓存查询的用户与群列表
    private HashMap<Long, PussListMsg> infoMap = new HashMap<>();

    @Override
    public int getCount() {
        return listMsgs != null ? listMsgs.size() : 0;
    }

    @Override
    public PussListMsg getItem(int position) {
        return listMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_conversation_list,parent,false);
            holder.initView(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        PussListMsg msg = getItem(position);
        // Recycled row views keep their old state, so every optional view is reset before the
        // per-type branch sets it.
        holder.vipMark.setVisibility(View.INVISIBLE);
        holder.msgStatus.setVisibility(View.GONE);
        holder.time.setText(MessageUtils.formatTimeStampString(activity,msg.getMsgct()));
        holder.label.setVisibility(View.GONE);
        switch (msg.getOrigin()){
            case 100:
                holder.label.setVisibility(View.VISIBLE);
                PussGroupInfo groupInfo = msg.getGroupInfo();
                if(groupInfo != null){
                    holder.name.setText(groupInfo.getQname());
                    imageLoader.displayImage(groupInfo.getQicon(),holder.head,DisplayOptions.getCircleHeadOptions());
                }else {
                    holder.name.setText("喵群");
                    imageLoader.displayImage("",holder.head,DisplayOptions.getCircleHeadOptions());
                    if(!infoMap.containsKey(msg.getQid())){
                        infoMap.put(msg.getQid(),msg);
                        GroupParams params = new GroupParams(PussApplication.getInstance().getMuid(),msg.getQid());
                        GroupInfoJob infoJob = new GroupInfoJob(params);
                        infoJob.jobGetGroupInfo();
                    }
                }
                setContent(holder,msg);
                break;
            case 101:
                holder.name.setText("群组通知");
                holder.content.setText(msg.getMsgsubtitle());
                holder.head.setImageResource(R.drawable.conversation_icon_qun);
                break;
            case 200:
                PussUser user = msg.getPussUser();
                if(user != null){
                    holder.name.setText(user.getUsernick());
                    imageLoader.displayImage(user.getUsericon(),holder.head,DisplayOptions.getCircleHeadOptions());
                }else {
                    holder.name.setText("喵星人");
                    imageLoader.displayImage("",holder.head,DisplayOptions.getCircleHeadOptions());
                    // the map is keyed by the uid that is requested, i.e. the other party
                    long peerUid = PussApplication.getInstance().getMuid() == msg.getFromuid() ? msg.getTouid() : msg.getFromuid();
                    if(!infoMap.containsKey(peerUid)){
                        infoMap.put(peerUid,msg);
                        // A member lookup has no group, so the group id is 0 and the uid goes in
                        // the uids field.
                        GroupParams params = new GroupParams(PussApplication.getInstance().getMuid(),0L);
                        MemberJob job = new MemberJob(params);
                        params.setUids(""+peerUid);
                        job.jobGetCMembers(0);
                    }
                }
                setContent(holder,msg);
                break;
            case 204:
                holder.name.setText("群组创建");
                holder.content.setText(msg.getMsgsubtitle());
                holder.head.setImageResource(R.drawable.conversation_icon_create);

                break;
            case 300:
                holder.name.setText("小组通知");
                holder.head.setImageResource(R.drawable.conversation_icon_group);
                holder.content.setText("你有"+msg.getPost_reply()+"新回复+"+msg.getPost_help()+"个有用");
               break;
            default:
                break;
        }

        // 1–9 use the small badge and 10 or more the large one; counts above 99 show "99+", e.g.
        // 150 shows "99+". The 99 check in the first branch can never be true.
        if(msg.getNoread() > 0 && msg.getNoread() < 10){
            holder.noRead.setVisibility(View.VISIBLE);
            holder.noRead.setBackgroundResource(R.drawable.one_page_home_icon_unread_less);
            holder.noRead.setText(msg.getNoread() > 99 ? "99+" : String.valueOf(msg.getNoread()));
        }
        else if (msg.getNoread() > 9){
            holder.noRead.setVisibility(View.VISIBLE);
            holder.noRead.setBackgroundResource(R.drawable.one_page_home_icon_unread_more);
            holder.noRead.setText(msg.getNoread() > 99 ? "99+" : String.valueOf(msg.getNoread()));
        }else {
            holder.noRead.setVisibility(View.INVISIBLE);
        }
        holder.noReadPoint.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Message type 1 and unknown types show the subtitle text; 2 and 3 show fixed labels in place
     * of the media.
     */
    private void setContent(ViewHolder viewHolder,PussListMsg pussListMsg){
        switch (pussListMsg.getMsgtype()){
            case 1:
                viewHolder.content.setText(pussListMsg.getMsgsubtitle());
                break;
            case 2:
                viewHolder.content.setText("图片");
                break;
            case 3:
                viewHolder.content.setText(" 声音");
                break;
            default:
                viewHolder.content.setText(pussListMsg.getMsgsubtitle());
                break;
        }
    }
    class ViewHolder{
        ImageView head;
        TextView name,time,noRead,label;
        EmoticonsTextView content;
        ImageView vipMark,msgStatus,noReadPoint;

        public void initView(View convertView){
            head = (ImageView) convertView.findViewById(R.id.head);
            name = (TextView) convertView.findViewById(R.id.name);
            time = (TextView) convertView.findViewById(R.id.time);
            content = (EmoticonsTextView) convertView.findViewById(R.id.content);
            noRead = (TextView) convertView.findViewById(R.id.noRead);
            vipMark = (ImageView) convertView.findViewById(R.id.vipMark);
            msgStatus = (ImageView) convertView.findViewById(R.id.msgStatus);
            noReadPoint = (ImageView) convertView.findViewById(R.id.noReadPoint);
            label = (TextView) convertView.findViewById(R.id.nameLable);
        }
    }
}

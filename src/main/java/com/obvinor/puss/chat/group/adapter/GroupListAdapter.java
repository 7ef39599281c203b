package com.obvinor.puss.chat.group.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.ui.view.ProgressWheel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Rows of group info. The layout depends on "from", which is set once in the constructor.
 */
public class GroupListAdapter extends GroupBaseAdapter {

    private List<PussGroupInfo> infos;
    
    private DisplayImageOptions options;

    /**
     * 0 by default. With 1 or 3, the bottom bar is hidden and qNick is never looked up. With 3,
     * the arrow shows only on row 1.
     */
    private int from;

    public GroupListAdapter(FragmentActivity activity, int from) {
        super(activity);
        this.from     = from;
        options = DisplayOptions.getCircleHeadOptions();
    }

    public GroupListAdapter(FragmentActivity activity) {
        super(activity);
        this.from     = 0;
        options = DisplayOptions.getCircleHeadOptions();
    }

    public List<PussGroupInfo> getInfos() {
        return infos;
    }

    /**
     * Null keeps the current list. The list is held by reference, so later changes by the caller
     * show up after the next notify.
     */
    public void setData(List<PussGroupInfo> infos){
        if(null != infos) {
            this.infos = infos;
        }
        notifyDataSetChanged();
    }

    /**
     * This appends into the current list. setData with a non-null list must have run first, or
     * this throws NullPointerException.
     */
    public void setMoreData(List<PussGroupInfo> infos){
        if(null != infos) {
            if(!infos.isEmpty()) {
                this.infos.addAll(infos);
            }
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return null != infos ? infos.size() : 0;
    }

    @Override
    public PussGroupInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_chat_group_list, parent, false);
            holder.initView(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        PussGroupInfo info = getItem(position);
        
        showNumber(holder.number, info.getReadNumber());
    
        imageLoader.displayImage(info.getQicon(), holder.qIcon, options);
        holder.qName.setText(info.getQname());

        holder.qDesc.setText(info.getQnotice());

        // This test must match the one in ViewHolder.initView. qNick is null whenever from is 1 or
        // 3.
        if (from == 1 || from == 3){
            if (from == 3){
                // The arrow is reset to GONE on other rows because recycled views keep their last
                // visibility.
                if (position == 1){
                    holder.arrow.setVisibility(View.VISIBLE);
                }else {
                    holder.arrow.setVisibility(View.GONE);
                }
            }
        }else {
            holder.qNick.setText(info.getQnick());
        }
        // Concatenation makes these Strings. setText(int) would treat the number as a resource id.
        holder.mnum.setText(""+ info.getQmnum());
        holder.active.setText("" + info.getActive());
        // Maps active, read as a percentage, onto the wheel's 360 degrees. For example, 50 gives
        // 180, and 33 gives floor(118.8) = 118.
        holder.wheel.setProgress((int)Math.floor(info.getActive()*360*0.01));
        return convertView;
    }

    class ViewHolder{
        ImageView qIcon;

        TextView qName;

        TextView qDesc;

        TextView qNick;

        LinearLayout bottom;

        TextView number;

        TextView mnum;

        TextView active;

        ProgressWheel wheel;

        ImageView arrow;

        private void initView(View convertView) {
            qIcon = (ImageView) convertView.findViewById(R.id.qIcon);
            qName = (TextView) convertView.findViewById(R.id.qName);
            qDesc = (TextView) convertView.findViewById(R.id.qDesc);
            
            bottom = (LinearLayout) convertView.findViewById(R.id.bottom);
            
            arrow  = (ImageView)convertView.findViewById(R.id.arrow);

            wheel = (ProgressWheel)convertView.findViewById(R.id.pw_spinner);
            
            number = (TextView) convertView.findViewById(R.id.number);

            mnum = (TextView) convertView.findViewById(R.id.mnum);
            active = (TextView) convertView.findViewById(R.id.active);
            if (from == 1 || from == 3){
                bottom.setVisibility(View.GONE);
            }else {
                bottom.setVisibility(View.VISIBLE);
                qNick = (TextView)convertView.findViewById(R.id.qNick);
            }
        }
    }

    /**
     * Counts 1 to 9 use the small badge. Counts of 10 and up use the large badge and show "99+"
     * above 99. Zero and negative counts hide the badge.
     */
    private void showNumber(TextView textView, int number){
        if (number > 0 && number < 10) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundResource(R.drawable.one_page_home_icon_unread_less);
            textView.setText(number > 99 ? "99+" : String.valueOf(number));
        }else if(number > 9) {
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundResource(R.drawable.one_page_home_icon_unread_more);
            textView.setText(number > 99 ? "99+" : String.valueOf(number));
        }else {
            textView.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows selectable tag labels and reports each tap. A tap flips the tag's isCheck flag, first
 * clearing every other tag when from is 0 or 2, then redraws the list and posts a Tag2RegEvent
 * carrying the tapped tag on the default EventBus. setData and addOne fill the list, and getTags
 * returns it so the selection can be read.
 */
package com.obvinor.puss.chat.group.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.events.Tag2RegEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PussTagsAdapter extends GroupBaseAdapter {

    private List<PussTag> tags;
    private int from;

    public PussTagsAdapter(FragmentActivity activity, int from) {
        super(activity);
        this.from = from;
    }

    public PussTagsAdapter(FragmentActivity activity) {
        super(activity);
        this.from = 0;
    }

    /**
     * A null list keeps the current tags but still refreshes the view.
     */
    public void setData(List<PussTag> tags) {
        if (tags != null) {
            this.tags = tags;
        }
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use but does not refresh the view; the new tag appears on the next
     * notifyDataSetChanged.
     */
    public void addOne(PussTag pussTag) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        this.tags.add(pussTag);
    }

    @Override
    public int getCount() {
        return tags != null ? tags.size() : 0;
    }

    @Override
    public PussTag getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TagHolder holder;
        if (convertView == null) {
            holder = new TagHolder();
            // The layout is chosen once per inflated row; because from is fixed, recycled rows
            // always have the matching layout.
            if (from == 2) {
                convertView = inflater.inflate(R.layout.item_puss_tagg, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.item_puss_tag, parent, false);
            }
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }
        final PussTag tag = getItem(position);
        holder.textView.setText(tag.name);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //0和2为单选标签，其他为多选标签
                if (from == 0 || from == 2) {
                    for (PussTag tag : tags) {
                        if (tag.isCheck) {
                            tag.isCheck = false;
                        }
                    }
                }
                // For from 0 or 2 the loop has already cleared this tag too, so the toggle always
                // turns it on. With A selected, tapping A keeps A selected, and tapping B leaves
                // only B selected. In other modes a tap turns just this tag on or off.
                if (tag.isCheck) {
                    tag.isCheck = false;
                } else {
                    tag.isCheck = true;
                }
                notifyDataSetChanged();
                Tag2RegEvent event=new Tag2RegEvent(1);
                event.pussTag=tag;
                EventBus.getDefault().post(event);
            }
        });
        // Checked tags are drawn in white on the red pressed background, and unchecked ones in
        // gray on the gray background. Both are set on every bind because rows are recycled.
        if (tag.isCheck) {
            holder.textView.setTextColor(activity.getResources().getColor(android.R.color.white));
            holder.textView.setBackgroundResource(R.drawable.btn_label_red_pressed);
        } else {
            holder.textView.setBackgroundResource(R.drawable.btn_label_gray_normal);
            holder.textView.setTextColor(activity.getResources().getColor(R.color.text_color_99_153));
        }
        return convertView;
    }

    public List<PussTag> getTags() {
        // The empty list returned when nothing is loaded is new and not kept, so adding to it does
        // not change the adapter.
        return tags == null ? new ArrayList<PussTag>() : tags;
    }

    class TagHolder {

        TextView textView;

        private void initView(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.tag_label);
        }
    }
}

/*
 * Shows a group's tags, drawing the one at the selected position with the selected background and
 * red text and the rest grey. Setting the position redraws the list; the starting -1 highlights no
 * tag.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.GroupTag;

import java.util.List;

/**
 * The tags of a group in a horizontal row; the tag picked last is drawn as selected.
 */
public class GroupTagsAdapter extends PussBaseAdapter<GroupTag> {

    private int selectedPosition = -1;

    public GroupTagsAdapter(Context context, List<GroupTag> list) {
        super(context, list);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws all visible rows, so the old selected tag goes back to the normal look.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_tag, parent, false);
        }
        TextView tag = (TextView) convertView.findViewById(R.id.group_tag);
        tag.setText(list.get(position).name);
        // Both branches set the background and colour, since a recycled view may still carry the
        // selected look from another position.
        if (position == selectedPosition) {
            tag.setBackgroundResource(R.drawable.btn_group_tag_selected_bg);
            tag.setTextColor(Color.parseColor("#ff4461"));
        } else {
            tag.setBackgroundResource(R.drawable.btn_group_tag_normal_bg);
            tag.setTextColor(Color.parseColor("#999999"));
        }
        return convertView;
    }
}

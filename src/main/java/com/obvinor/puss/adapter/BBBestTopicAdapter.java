/*
 * Shows one title line per topic, reusing a recycled row view when the list hands one in and
 * otherwise inflating a new row.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Topic;

import java.util.List;

/**
 * The pinned topics above a group's topic list, one title line each.
 */
public class BBBestTopicAdapter extends PussBaseAdapter<Topic> {

    public BBBestTopicAdapter(Context context, List<Topic> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bbbest_topic, parent, false);
        }
        // The title is looked up and reset on every call, so a recycled row never keeps the title
        // of the topic it showed before.
        TextView title = (TextView) convertView.findViewById(R.id.bbbest_topic_title);
        title.setText(list.get(position).title);
        return convertView;
    }
}

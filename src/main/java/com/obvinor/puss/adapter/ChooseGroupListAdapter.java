/*
 * Lists groups with their icon and name and marks at most one as picked. Callers set the picked
 * position, which redraws the list, and read it back to learn the choice; it stays -1 while
 * nothing is picked.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.GroupModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Groups to pick one from; the picked row shows its sign. -1 means nothing is picked.
 */
public class ChooseGroupListAdapter extends PussBaseAdapter<GroupModel> {

    private int selectPosition = -1;

    public ChooseGroupListAdapter(Context context, List<GroupModel> list) {
        super(context, list);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        // Redraws the visible rows, so the old picked row loses its sign and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_group, parent, false);
        }
        GroupModel group = list.get(position);
        ImageLoader.getInstance().displayImage(group.icon,
                (ImageView) convertView.findViewById(R.id.group_icon), displayImageOptions);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.name);
        // Set on every row, not only the picked one, because a recycled view may still show the
        // sign from its earlier position; INVISIBLE keeps the sign's space in the layout.
        convertView.findViewById(R.id.group_select_sign)
                .setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

/*
 * Shows one avatar image per GroupManager, reusing inflated rows through ViewHolder. Each image
 * URL is loaded with the shared ImageLoader and PussBaseAdapter's display options.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.GroupManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupManagersAdapter extends PussBaseAdapter<GroupManager> {

    public class ViewHolder {
        public ImageView managerAvatar;
    }

    private ImageLoader loader = ImageLoader.getInstance();

    public GroupManagersAdapter(Context context, List<GroupManager> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_manager, parent, false);
            holder.managerAvatar = (ImageView) convertView.findViewById(R.id.manager_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry falls back to an empty URL, so displayImage is still called for this row's
        // ImageView.
        String url = "";
        if (list.get(position) != null) {
            url = list.get(position).img;
        }
        loader.displayImage(url, holder.managerAvatar, displayImageOptions);
        return convertView;
    }
}

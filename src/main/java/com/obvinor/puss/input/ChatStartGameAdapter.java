/*
 * Feeds a list of InputInfo entries to a list-style view, inflating one plugin item layout per row
 * and reusing rows through a ViewHolder stored in each view's tag. Each row gets an icon chosen by
 * the entry's appId and, when it is not empty, the entry's name. The data starts empty and is
 * replaced as a whole through setData, which also triggers a refresh.
 */
package com.obvinor.puss.input;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvinor.puss.R;

import java.util.ArrayList;
import java.util.List;

public class ChatStartGameAdapter extends BaseAdapter {
    /**
     * setData stores the caller's list itself rather than a copy, so later changes to that list
     * show after the next notify.
     */
    private List<InputInfo> infos = new ArrayList<InputInfo>();
    private LayoutInflater inflater;

    public ChatStartGameAdapter(Activity activity){
        this(new ArrayList<InputInfo>(),activity);
    }

    public ChatStartGameAdapter(ArrayList<InputInfo> list, Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return infos != null ? infos.size() : 0;
    }

    @Override
    public InputInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chatting_item_plugin, null);

            // The holder caches both child views, so recycled rows skip findViewById.
            holder.gameIcon = (ImageView) convertView.findViewById(R.id.gameIcon);
            holder.gameName = (TextView) convertView.findViewById(R.id.gameName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InputInfo info = getItem(position);
        // appId selects the plugin icon: 0 picture, 1 camera, 2 emoji
        if (info.getAppId() == 0L) {
            holder.gameIcon.setImageResource(R.drawable.ic_menu_pic_btn);
        } else if (info.getAppId() == 1L) {
            holder.gameIcon.setImageResource(R.drawable.ic_menu_camera_btn);
        } else if (info.getAppId() == 2L){
            holder.gameIcon.setImageResource(R.drawable.ic_menu_emoji_btn);
        }

        // Text is set only for a non-empty name; otherwise the view keeps whatever text it already
        // holds.
        if (!TextUtils.isEmpty(info.getAppName())) {
            holder.gameName.setText(info.getAppName());
        }
        return convertView;
    }

    /**
     * A null list is ignored, which keeps the current data and skips the refresh.
     */
    public void setData(List<InputInfo> temp) {
        if (temp != null) {
            infos = temp;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's icon and name views and is stored as that row's tag.
     */
    class ViewHolder {
        ImageView gameIcon;
        TextView gameName;
    }

}

/*
 * Shows a list of groups as round icons only: setData replaces the list, getView loads each
 * group's icon into a recycled row, and getInfos hands back the held list.
 */
package com.obvinor.puss.chat.group.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.chat.DisplayOptions;
import com.obvinor.puss.model.PussGroupInfo;

import java.util.List;

public class GroupShareAdapter extends GroupBaseAdapter {
    private List<PussGroupInfo> infos;

    public GroupShareAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A null list leaves the current groups in place while still refreshing the view.
     */
    public void setData(List<PussGroupInfo> infos) {
        if (infos != null) {
            this.infos = infos;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, or null before any non-null setData.
     */
    public List<PussGroupInfo> getInfos() {
        return infos;
    }

    @Override
    public int getCount() {
        return infos != null ? infos.size() : 0;
    }

    @Override
    public PussGroupInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder is created once per inflated row and reused when convertView is recycled; only
     * the group icon is loaded, using the circular head display options.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShareHolder holder;
        if (convertView == null) {
            holder = new ShareHolder();
            convertView = inflater.inflate(R.layout.item_group_share, parent, false);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShareHolder) convertView.getTag();
        }
        PussGroupInfo info = getItem(position);
        imageLoader.displayImage(info.getQicon(), holder.imageView, DisplayOptions.getCircleHeadOptions());
        return convertView;
    }

    /**
     * Caches the icon view so findViewById runs only once per row.
     */
    class ShareHolder {
        ImageView imageView;

        private void initView(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.qimage);
        }
    }

}

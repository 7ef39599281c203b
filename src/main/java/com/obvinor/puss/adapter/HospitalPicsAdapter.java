/*
 * Shows a list of hospital picture URLs with one ImageView per row. Inflated rows are reused
 * through ViewHolder, and each URL is loaded with the shared ImageLoader.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HospitalPicsAdapter extends PussBaseAdapter<String> {

    private LayoutInflater inflater;
    private ImageLoader loader = ImageLoader.getInstance();

    public HospitalPicsAdapter(Context context, List<String> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_hospital_pic, parent, false);
            holder.hospitalPicIv = (ImageView) convertView.findViewById(R.id.hospital_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each string in the list is passed straight to the loader as the image URL, together with
        // PussBaseAdapter's display options; the child lookup runs only when a row is first
        // inflated.
        loader.displayImage(list.get(position), holder.hospitalPicIv, displayImageOptions);
        return convertView;
    }

    class ViewHolder {
        public ImageView hospitalPicIv;
    }
}

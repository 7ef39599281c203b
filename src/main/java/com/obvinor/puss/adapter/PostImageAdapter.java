/*
 * Shows each picture of a post in its own row, loading its address with the base adapter's display
 * options. A tap opens PhotoViewerActivity with that one address.
 */
package com.obvinor.puss.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.model.Pic;
import com.obvinor.puss.ui.PhotoViewerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The pictures of a post or reply, one under the other; a tap shows the picture full screen.
 */
public class PostImageAdapter extends PussBaseAdapter<Pic> {

    public PostImageAdapter(FragmentActivity activity, List<Pic> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_post_image, parent, false);
        }
        // Final so the listener captures this position's picture; the listener is set again on
        // each bind, so a recycled row opens its current picture, not the one it showed before.
        final Pic pic = list.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.postImage);
        ImageLoader.getInstance().displayImage(pic.img, image, displayImageOptions);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoViewerActivity.class);
                // Only this single address goes along, under I_IMAGE_URL; the viewer is not given
                // the post's other pictures.
                intent.putExtra(PhotoViewerActivity.I_IMAGE_URL, pic.img);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}

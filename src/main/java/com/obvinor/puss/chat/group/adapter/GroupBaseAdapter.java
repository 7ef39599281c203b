package com.obvinor.puss.chat.group.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base for the group adapters. It holds the activity, an inflater built from it and the shared
 * ImageLoader instance.
 */
abstract public class GroupBaseAdapter extends BaseAdapter {
    
    protected FragmentActivity  activity;
    
    protected LayoutInflater inflater;

    protected ImageLoader imageLoader;

    protected GroupBaseAdapter(FragmentActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        imageLoader = ImageLoader.getInstance();
    }
}

/*
 * Base for the letter adapters: it keeps the hosting activity and builds, once per adapter, a
 * layout inflater from that activity and a reference to the shared image loader instance, which
 * subclasses use to inflate and fill rows.
 */
package com.obvinor.puss.chat.whisper.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Description:
 * Adapter基类
 */
public abstract class LetterBaseAdapter extends BaseAdapter {

    protected FragmentActivity activity;

    protected LayoutInflater inflater;

    protected ImageLoader imageLoader;


    protected LetterBaseAdapter(FragmentActivity activity) {

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = ImageLoader.getInstance();
    }
}

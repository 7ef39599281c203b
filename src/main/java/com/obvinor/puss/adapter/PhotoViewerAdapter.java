/*
 * Builds one pager page per picture string, inflating it on demand, loading it with the group
 * picture options, and adding it to or removing it from the container. The view type given at
 * construction decides whether the strings are file paths or network addresses. The selection list
 * is only stored and handed out here; nothing in this class reads or changes it.
 */
package com.obvinor.puss.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvinor.puss.R;
import com.obvinor.puss.common.util.ImageOptions;
import com.obvinor.puss.ui.PhotoViewerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One full-screen page per picture: local file paths or network URLs, after the viewer's type.
 * It also holds the pictures picked so far, matched by their path or URL.
 */
public class PhotoViewerAdapter extends PagerAdapter {

    private List<String> picList;
    private PhotoViewerActivity.TYPE viewType;
    private Context context;
    /**
     * Starts empty, not null, so getSelectList works before any setSelectList call.
     */
    private ArrayList<String> selectList = new ArrayList<String>();

    public PhotoViewerAdapter(List<String> picList, PhotoViewerActivity.TYPE viewType, Context context) {
        this.picList = picList;
        this.viewType = viewType;
        this.context = context;
    }

    public List<String> getPicList() {
        return picList;
    }

    public ArrayList<String> getSelectList() {
        return selectList;
    }

    public void setSelectList(ArrayList<String> selectList) {
        // Keeps the caller's list object itself, so later changes made through either reference
        // show in both.
        this.selectList = selectList;
    }

    @Override
    public int getCount() {
        // picList must be non-null here, as no null check is made.
        return picList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_viewer, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_normal_pic);
        // Local pictures are file paths, which the image loader reads as file URIs.
        String pic = picList.get(position);
        String uri = viewType == PhotoViewerActivity.TYPE.LOCAL ? "file://" + pic : pic;
        ImageLoader.getInstance().displayImage(uri, image, ImageOptions.groupImagesDisplayOptions());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

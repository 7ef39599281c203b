/*
 * Pager adapter that makes one page per layout resource id: pages are inflated on demand, passed
 * to OnViewLoadedListener so the owner can wire up their child views, and then added to the pager.
 * The page object returned to ViewPager is the inflated view itself, which is why isViewFromObject
 * is an identity check and why destroyItem can cast and remove it directly.
 */
package com.obvinor.puss.input;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LayoutPagerAdapter extends PagerAdapter {
    private List<Integer> layoutIds = new ArrayList<>();
    private OnViewLoadedListener onViewLoadedListener = null;

    public interface OnViewLoadedListener {
        void onViewLoadedListener(LayoutPagerAdapter adapter, View view, int position);
    }

    public LayoutPagerAdapter() {

    }

    public LayoutPagerAdapter(List<Integer> layoutIds) {
        this.layoutIds = layoutIds;
    }

    /**
     * Replaces the id list and tells the ViewPager to re-query the count and pages.
     */
    public void setLayoutIds(List<Integer> layoutIds) {
        this.layoutIds = layoutIds;
        notifyDataSetChanged();
    }

    public OnViewLoadedListener getOnViewLoadedListener() {
        return onViewLoadedListener;
    }

    public void setOnViewLoadedListener(OnViewLoadedListener onViewLoadedListener) {
        this.onViewLoadedListener = onViewLoadedListener;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes the id list, so it must be below getCount().
        int layoutId = layoutIds.get(position);
        View view = View.inflate(container.getContext(), layoutId, null);
        // The listener runs before the view is attached, so child views can be set up before the
        // pager shows the page.
        if (null != view && null != onViewLoadedListener) {
            onViewLoadedListener.onViewLoadedListener(this, view, position);
        }
        if (null != view)
            container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return layoutIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

/*
 * Declares the contract for a ViewPager page indicator that listens for page changes and follows
 * an attached pager's current item.
 */
package com.obvinor.puss.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    
    void notifyDataSetChanged();
}

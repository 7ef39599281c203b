/*
 * Declares the contract for views whose top zoom or header view enlarges while pulled down at the
 * top and then springs back.
 */
package com.obvinor.puss.widget.pullzoomview;

import android.content.res.TypedArray;
import android.view.View;

/***
 * 下拉到顶部背景图变大的回弹效果抽象接口
 */
public interface IPullToZoom<T extends View> {

    boolean isParallax();

    boolean isPullToZoomEnabled();

    void handleStyledAttributes(TypedArray a);

    T getRootView();

    View getZoomView();

    View getHeaderView();

    boolean isHideHeader();

    boolean isZooming();
}

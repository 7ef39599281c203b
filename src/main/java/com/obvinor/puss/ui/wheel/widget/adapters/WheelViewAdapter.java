package com.obvinor.puss.ui.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮数据适配器接口
 */
public interface WheelViewAdapter {

	/**
     * @return 数据项数量
     */
	public int getItemsCount();
	
	/**
     * 返回根据指定索引构造的数据项的View
     *
     * @param index 数据项位置
     * @param cachedView 可能已存在的之前构造的Item View，如果没有，则为 <code>null</code>
     * @param parent 数据项的最终View的父View
     * @return 数据项索引处的View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 返回空数据项的View
     *
     * @param cachedView 可能已存在的之前构造的Item View，如果没有，则为 <code>null</code>
     * @param parent 数据项的最终View的父View
     * @return 空数据项View或<code>null</code>
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * 注册当前数据源的观察者
     * @param observer 要注册的数据集观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销当前数据源的观察者
     * @param observer 要注销的数据集观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}

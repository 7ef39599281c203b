package com.obvinor.puss.ui.wheel.widget;

/**
 * 滚轮数据适配器接口
 */
public interface WheelAdapter {

	/**
     * @return 数据项数量
     */
	public int getItemsCount();
	
	/**
     * 需要使用索引获取数据项
     *
     * @param index 数据项索引
     * @return 对应索引处的数据项
     */
    public String getItem(int index);

    /**
     * 获取字符串中数据项的最大长度 如果任何元素具有不同的长度,
     * 则可以自动填充 其他更短的元素
     *
     * @return 数据项的最大长度
     */
    public int getMaximumLength();
}

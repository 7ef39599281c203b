package com.obvinor.puss.common.model;

/**
 * Prices and bonus are integers as sent by the server.
 */
public class EventBigSaleProductInfo {
	public int productid;//商品ID
	public int price;//价格
	public int bonus;//返利(当前已抵扣的)
	public String orderno;//订单号
}

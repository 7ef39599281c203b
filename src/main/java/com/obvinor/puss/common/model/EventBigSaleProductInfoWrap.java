/*
 * Bundles an activity detail, a product record and pay options; the pay list starts empty, not
 * null.
 */
package com.obvinor.puss.common.model;

import com.obvinor.puss.pay.PayInfo;

import java.util.ArrayList;
import java.util.List;

public class EventBigSaleProductInfoWrap {
	public ProductActDetail act;
	public EventBigSaleProductInfo pct;
	public List<PayInfo> payInfos = new ArrayList<>();
}

/*
 * Holds a total count and an order list that starts empty.
 */
package com.obvinor.puss.common.model;

import java.util.ArrayList;
import java.util.List;

public class LimitedTimeBigScaleWrap {
    public int total;//活动总数
    public List<RecommendEvents> orders = new ArrayList<>();
}

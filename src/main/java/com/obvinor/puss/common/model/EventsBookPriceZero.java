/*
 * Pairs an activity object with a password string.
 */
package com.obvinor.puss.common.model;

public class EventsBookPriceZero {
    public EventsAllInOne act;//活动对象
    public String orderpwd;//密码
}

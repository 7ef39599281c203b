/*
 * Recommended event: a type flag, an order password and two EventsAllInOne entries.
 */
package com.obvinor.puss.common.model;

public class RecommendEvents {
    
    /**
     * 1：表示单次活动 2：表示组团活动
     */
    public int type;
    
    public String orderpwd;
    
    public EventsAllInOne time;
    
    public EventsAllInOne team;
    
}

/*
 * Groups a session token and a hassina value with the PussAccount they belong to.
 */
package com.obvinor.puss.common.model;

public class PussAccountWrap{
    
    public String token;
    
    public PussAccount user;
    
    public int hassina;
}

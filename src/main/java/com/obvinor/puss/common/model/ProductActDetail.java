/*
 * Plain holder for one product promotion: id, kind, picture, title, end time, contact number, two
 * prices, intro and hospital.
 */
package com.obvinor.puss.common.model;

public class ProductActDetail {
    
    public long aid;
    
    public int type;
    
    public Pic img;
    
    public String title;
    
    // 活动时间
    public long et;
    
    // 咨询电话
    public String mobile;
    
    // 市场价格
    public int tprice;
    
    // 优惠价格
    public int yprice;
    
    // 活动介绍
    public String intro;
    
    // 医院
    public String hospital;
}

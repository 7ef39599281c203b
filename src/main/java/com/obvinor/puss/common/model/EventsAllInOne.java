package com.obvinor.puss.common.model;

import java.util.List;

/**
 * nt is the server time, so countdowns to et can be worked out without relying on the device
 * clock.
 */
public class EventsAllInOne {
    public long aid;//活动ID
    public String title;//活动标题
    public int tprice;//团购价
    public int yprice;//原价
    public Pic img;//logo图片logo图片比例为1:1
    /**
     * 活动时间
     */
    public long et;
    public int staus;//活动状态1: 进行中2:筹备中3: 已报名4: 已结束
    public List<String> color;
    public String tcolor;
    public String intro;
    public String hospital;
    public int type;//1=正在预约、2=即将开始、3=已预约
    public String orderpwd;//密码
    public long nt;//接口返回时的时间戳

    public List<PussAccount> applys;

}

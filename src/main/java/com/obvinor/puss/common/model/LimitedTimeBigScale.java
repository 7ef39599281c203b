package com.obvinor.puss.common.model;

/**
 * nt is the server timestamp, used alongside et.
 */
public class LimitedTimeBigScale {
	public long aid;//活动ID
	public String title;
	public int tprice;//团购价
	public int yprice;//原价
	/**
	 * 活动时间
	 */
	public long et;
	public String hospital;//医院
	public int type;//1=正在预约、2=即将开始、3=已预约
	public String orderpwd;//密码
	public long nt;//接口返回时的时间戳
	public Pic img;
}

package com.obvinor.puss.common.model;

import java.util.List;

/**
 * cpUid is the user id of customer service, and mobile is its phone number.
 */
public class LimitedTimeBigScaleDetail {
	public long aid;//活动Id
	public String title;//标题
	public int tprice;//团购价
	public int yprice;//原价
	public Pic img;//logo图片logo图片比例为1:1
	public List<Pic> info;
	public long et;//活动结束时间
	public List<PussAccount> applys;//已经报名的用户
	public List<String> boons;//惊喜点
	public String shareurl;//分享跳转的H5地址
	public int earnest;//是否交定金，交了就传1，没交就传0
	public int apply;//报名人数
	public String intro;//图片
	/**
	 * 客服电话
	 */
	public String mobile;
	/**
	 * 客服uid
	 */
	public long cpUid;

	public EventsFlow flow;//流程图
	public Hospital hospital;
    public List<Topic> topics;//活动话题
	public long nt;//接口返回时的时间戳
    public String sharec;    // String: (分享的文案)

	public List<RecommendEvents> pact;
}

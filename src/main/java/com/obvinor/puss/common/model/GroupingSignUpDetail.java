package com.obvinor.puss.common.model;

import java.util.List;

/**
 * img is a plain string here, unlike the Pic used in the related models.
 */
public class GroupingSignUpDetail {
    public long aid;//活动Id
    public String title;//标题
    public int tprice;//团购价
    public int yprice;//原价
    public String img;//logo图片logo图片比例为1:1
    /**
     * 活动时间
     */
    public long st;
    public long et;
    /**
     * 病例，报名，队长
     */
    public int lawperson;//病例数量
    public int apply;//申请人数
    public PussAccount leader;//队长
    public List<PussAccount> applys;//已经报名的用户
    public List<String> step;//流程img文字
    public int earnest;//是否交定金，交了就传1，没交就传0
    public List<String> notice;
    public List<String> color;
    public String reachway;//交通方式
    public String hospital;//医院名
    public String intro;//图片
    public List<Topic> topics;//活动话题
    public List<String> info;//详情图片

    public EventsFlow flow;//流程图

    /**
     * 客服电话
     */
    public String mobile;
}

package com.obvinor.puss.common.model;

import com.obvinor.puss.model.PussGroupInfo;

import java.util.List;

/**
 * Detail response; fields may be null when the server leaves them out.
 */
public class GroupingPlasticDetail {
    public long aid;//活动ID
    public String title;//标题标题
    public int tprice;//团购价格
    public int yprice;//原价
    public Pic img;//logo图片logo图片比例为1:1
    public List<Pic> info;//详情图片
    public EventsFlow flow;//流程图
    public long st;//活动开始时间
    public long et;//活动结束时间
    public int apply;//报名人数
    public int lawperson;//案例人数
    public int earnest;//1已交定金0未报名
    public List<String> notice;//注意事项
    public PussAccount leader;//队长信息
    public List<String> color;//色号
    public String reachway;//到达方式
    public Hospital hospital;//医院信息
    public List<RecommendEvents> pact;//推荐活动
    public List<String> step;//流程图
    public String intro;//描述
    /**
     * 已经报名的用户头像
     */
    public List<PussAccount> applys;

    public PussGroupInfo group;//	目标圈子（里面有isJoin标示，res=200印证了用户登录是有效的，但是并不代表已登录用户一定报名团组成功）
    /**
     * 如，[“第七夨的某个圈子”，“百度EDU某个圈子”]
     * res = 200 时，肯定返回相关的圈子相关话题，导入圈子话题
     * res != 200时，再判断isJoin，如果isJoin=1,显示‘进入圈子’
     * 如果isJoin=0, 显示报名。
     * <p>
     * 如果用户没有登录，那么isJoin始终为0（同时，报名这个button要求登录）
     */
    public List<Topic> topics;//	话题

    public String sharec;    // String: (分享的文案)

    public String shareurl;//分享跳转的H5地址

}

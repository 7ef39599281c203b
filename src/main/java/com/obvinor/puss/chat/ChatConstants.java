/*
 * Holds shared chat constants: integer codes for send state, load direction, message type, message
 * origin, group roles, group edits and group notices, plus endpoint addresses. Most endpoints join
 * UrlUtils.BASE_URL with a path, while inform, tagsList and shareAct reuse values taken directly
 * from UrlUtils. The class has no state or methods, and every member is a public static final
 * field that callers compare against or send as is. Several code sets reuse the same numbers, so a
 * bare integer only has meaning together with the field or request it belongs to.
 */
package com.obvinor.puss.chat;

import com.obvinor.puss.common.util.UrlUtils;
/**
 * Send flags run from 0 to 3 (init, ok, sending, failed). Message types use 1 to 5 for content and
 * 100 to 102 for system, activity and share entries. Group roles are 1 for host, 2 for manager and
 * 10 for member, so they do not form a continuous range. Notice types use 0 to 6 plus 10 and 11,
 * while notice statuses are -1 to -3, so a status can never equal a type. Among the member-edit
 * codes, APPLY and APPOINT are both 1, CANCEL and ABORT are both 2, and only REMOVE is 3.
 */
public class ChatConstants {

    /**
     * The key texts here are exact lowercase strings, so any code that builds or reads these keys
     * must use the same spelling.
     */
    public static final String PARAM_QID = "qid";

    public final static String PARAM_MSGGROUP = "msggroup";

    /**
     * This is a long-typed zero. Like the other primitive and string constants here, it is a
     * compile-time constant copied into the classes that use it, so changing its value needs those
     * classes to be recompiled.
     */
    public static final long GID = 0;

    /**
     * 预上传附件文件接口
     */
    public static final String PREPAREUPLOAD = UrlUtils.BASE_URL + "/apiv2/allinone.json";

    /**
     * 私信单条最大字数
     */
    public final static int PRI_MEG_LENGTH = 140;

    /**
     * 请求成功
     */
    public static final int RESPONSE_OK = 200;

    /**
     * 消息发送 ,还没有行动
     */
    public static final int SEND_FLAG_INIT = 0;
    /**
     * 消息发送 ,成功！
     */
    public static final int SEND_FLAG_OK = 1;
    /**
     * 消息发送 ,正在发送
     */
    public static final int SEND_FLAG_ING = 2;
    /**
     * 消息发送 ,发送失败
     */
    public static final int SEND_FLAG_FAIL = 3;

    /**
     * 是否是 上拉加载
     */
    public static final int DIRECTION_UP = 1;

    /**
     * 是否是 下拉加载
     */
    public static final int DIRECTION_DOWN = 2;

    /**
     * The load modes run from -1 to 2: UP -1, FIRST 0, DOWN 1, DESTORY 2. They overlap the
     * direction codes, so DIRECTION_UP and LOAD_DATA_DOWN are both 1 and DIRECTION_DOWN and
     * LOAD_DATA_DESTORY are both 2. Also, the two UP names differ in value: DIRECTION_UP is 1
     * while LOAD_DATA_UP is -1.
     */
    public static final int LOAD_DATA_UP = -1;
    /**
     * 加载从上到下
     * 首次进去,加载历史消息
     */
    public static final int LOAD_DATA_FIRST = 0;
    /**
     * 加载从下到上
     * 收到推送消息时
     */
    public static final int LOAD_DATA_DOWN = 1;
    /**
     * 加载从下到上
     * 销毁聊天时
     */
    public static final int LOAD_DATA_DESTORY = 2;

    /**
     * 文本
     */
    public static final int CHAT_MSG_TYPE_TEXT = 1;
    /**
     * 图片
     */
    public static final int CHAT_MSG_TYPE_IMAGE = 2;
    /**
     * 音频
     */
    public static final int CHAT_MSG_TYPE_SOUND = 3;
    /**
     * 群变更
     */
    public static final int CHAT_MSG_TYPE_CREATE = 4;
    /**
     * 广告
     */
    public static final int CHAT_MSG_TYPE_AD = 5;
    /**
     * 系统
     */
    public static final int CHAT_MSG_TYPE_SYSTEM = 100;
    /**
     * 活动
     */
    public static final int CHAT_MSG_TYPE_ACTIVITY = 101;
    /**
     * 分享消息
     */
    public static final int CHAT_MSG_TYPE_SHARE = 102;

    /**
     * 消息广播
     */
    public static final String ACTION_DESTROY_CHAT_PAGE = "com.obvinor.puss.destroy.chat.page";

    /**
     * 本地发送的信息
     */
    public static final int CHAT_SITE_LOCAL = 0;
    /**
     * 接受的消息
     */
    public static final int CHAT_SITE_WEB = 1;

    /**
     * 群主
     */
    public static final int CHAT_GROUP_ROLE_HOST = 1;
    /**
     * 成员
     */
    public static final int CHAT_GROUP_ROLE_MEMBER = 10;
    /**
     * 管理员
     */
    public static final int CHAT_GROUP_ROLE_MANGER = 2;

    /**
     * 申请加群
     */
    public static final int CHAT_GROUP_APPLY_MEMBER_YES = 1;
    /**
     * 禁止加群
     */
    public static final int CHAT_GROUP_APPLY_MEMBER_NO = 2;

    /**
     * 批量操作群成员 添加
     */
    public static final int CHAT_GROUP_EDIT_MEMBER_APPLY = 1;
    /**
     * 批量操作群成员 发送邀请取消
     */
    public static final int CHAT_GROUP_EDIT_MEMBER_CANCEL = 2;


    /**
     * 批量操作群成员 发送邀请成功 或 缺员加人
     */
    public static final int CHAT_GROUP_EDIT_MEMBER_APPOINT = 1;
    /**
     * 批量操作群成员 发送邀请取消
     */
    public static final int CHAT_GROUP_EDIT_MEMBER_ABORT = 2;
    /**
     * 批量操作群成员 踢出群成员
     */
    public static final int CHAT_GROUP_EDIT_MEMBER_REMOVE = 3;


    /**
     * 同意群公告
     */
    public static final int CHAT_GROUP_EDIT_NOTICE_YES = 0;
    /**
     * 取消同意群公告
     */
    public static final int CHAT_GROUP_EDIT_NOTICE_NO = 1;


    /**
     * 群通知 申请入群
     */
    public static final int CHAT_GROUP_NOTICE_APPLY = 0;

    /**
     * 群通知  同意入群
     */
    public static final int CHAT_GROUP_NOTICE_AGREE = 1;

    /**
     * 群通知  拒绝入群
     */
    public static final int CHAT_GROUP_NOTICE_REJECT = 2;
    /**
     * 群通知  任命管理员
     */
    public static final int CHAT_GROUP_NOTICE_APPOINT_MANGER = 3;

    /**
     * 群通知  取消管理员
     */
    public static final int CHAT_GROUP_NOTICE_CANCEL_MANGER = 4;

    /**
     * 群通知  踢出成员
     */
    public static final int CHAT_GROUP_NOTICE_REMOVE_MEMBER = 5;

    /**
     * 群通知  屏蔽成员
     */
    public static final int CHAT_GROUP_NOTICE_ABORT_MEMBER = 6;

    /**
     * 群通知  解散
     */
    public static final int CHAT_GROUP_NOTICE_DISBAND = 10;

    /**
     * 群通知  邀请加入
     */
    public static final int CHAT_GROUP_NOTICE_INVITE = 11;

    /**
     * 群通知  同意入群
     */
    public static final int CHAT_GROUP_NOTICE_STATUS_AGREE = -1;

    /**
     * 群通知  拒绝入群
     */
    public static final int CHAT_GROUP_NOTICE_STATUS_REJECT = -2;

    /**
     * 群通知  忽略
     */
    public static final int CHAT_GROUP_NOTICE_STATUS_IGNORE = -3;


/**====================接口===================*/

    //用户

    /**
     * 便签列表接口
     */
    public static final String listTagsForReg = UrlUtils.BASE_URL + "/tag/listTagsForReg.json";

    /**
     * 反馈
     */
    public static final String advise = UrlUtils.BASE_URL + "/append/advise.json";

    /**
     * 举报
     */
    public static final String inform = UrlUtils.REPORT;

    /**
     * 拉黑
     */
    public static final String addBlack = UrlUtils.BASE_URL + "/append/addBlack.json";

    /**
     * 等级信息
     */
    public static final String levelInfo = UrlUtils.BASE_URL + "/user/levelInfo.json";


    /**
     * 用户信息修改
     */
    public static final String updateUserInfo = UrlUtils.BASE_URL + "/user/updateUserInfo.json";

    /**
     * 用户个人信息
     */
    public static final String getMyUserInfo = UrlUtils.BASE_URL + "/user/getMyUserInfo.json";

    /**
     * 用户个人消息
     */
    public static final String getUserInfo = UrlUtils.BASE_URL + "/user/getUserInfo.json";

    /**
     * 未读私信消息
     */
    public static final String getMsg = UrlUtils.BASE_URL + "/ptpmsg/getMsg.json";

    /**
     * 未发送私信接口
     */
    public static final String sendMsg = UrlUtils.BASE_URL + "/ptpmsg/sendMsg.json";

    /**
     * 离线私信接口
     */
    public static final String getOfflineMessage = UrlUtils.BASE_URL + "/ptpmsg/getOfflineMessage.json";

    /**
     * 对turn点 评论的评论
     */
    public static final String getOwnRepliedList = UrlUtils.BASE_URL + "/topic/getOwnRepliedList.json";

    /**
     * 获取用户所有点赞内容
     */
    public static final String getOwnPraisedList = UrlUtils.BASE_URL + "/topic/getOwnPraisedList.json";

    /**
     * 生成群
     */
    public static final String createGroup = UrlUtils.BASE_URL + "/group/createGroup.json";

    /**
     * 编辑群信息
     */
    public static final String editGroupInfo = UrlUtils.BASE_URL + "/group/editGroupInfo.json";

    /**
     * 编辑群成员
     */
    public static final String editMembers = UrlUtils.BASE_URL + "/group/editMembers.json";

    /**
     * 群公告确认
     */
    public static final String editAskMembers = UrlUtils.BASE_URL + "/group/editAskMembers.json";

    /**
     * 获取群留言记录
     */
    public static final String getGMessage = UrlUtils.BASE_URL + "/group/getGMessage.json";

    /**
     * 获取群组成员
     */
    public static final String getMembers = UrlUtils.BASE_URL + "/group/getMembers.json";

    /**
     * 创建群二维码
     */
    public static final String creatQua = UrlUtils.BASE_URL + "/group/creatQua.json";

    /**
     * 解散群
     */
    public static final String dissolveGroup = UrlUtils.BASE_URL + "/group/dissolveGroup.json";

    /**
     * 获取聊天信息
     */
    public static final String getChat = UrlUtils.BASE_URL + "/group/getChat.json";

    /**
     * 发送聊天信息
     */
    public static final String sendChat = UrlUtils.BASE_URL + "/group/sendChat.json";

    /**
     * 聊天续聊
     */
    public static final String chatHeart = UrlUtils.BASE_URL + "/group/chatHeart.json";

    /**
     * 重新加入聊天
     */
    public static final String askInChat = UrlUtils.BASE_URL + "/group/askInChat.json";

    /**
     * 退出群聊
     */
    public static final String outChat = UrlUtils.BASE_URL + "/group/outChat.json";

    /**
     * 发咖啡群聊
     */
    public static final String actWarns = UrlUtils.BASE_URL + "/group/actWarns.json";

    /**
     * 获取群信息
     */
    public static final String getGroupInfo = UrlUtils.BASE_URL + "/group/getGroupInfo.json";

    /**
     * 获取群组成员
     */
    public static final String getCMembers = UrlUtils.BASE_URL + "/group/getCMembers.json";

    /**
     * 我的群聊列表
     */
    public static final String myGroups = UrlUtils.BASE_URL + "/group/myGroups.json";

    /**
     * 我的分组
     */
    public static final String listOwnGroups = UrlUtils.BASE_URL + "/plate/listOwnGroups.json";

    /**
     * 其他话题列表
     */
    public static final String otherlist = UrlUtils.BASE_URL + "/plate/otherlist";
    /**
     * 版本更新接口
     */
    public static final String versionupdateinfo = UrlUtils.BASE_URL + "/versionupdateinfo.json";

    /**
     * apphome接口
     */
    public static final String apphome = UrlUtils.BASE_URL + "/apphome/apphome.json";

    /**
     * 自定义分组
     */
    public static final String gListGroups = UrlUtils.BASE_URL + "/group/listGroups.json";

    /**
     * 分组编辑
     */
    public static final String psersonset = UrlUtils.BASE_URL + "/group/psersonset.json";

    /**
     * 关注列表
     */
    public static final String tagsList = UrlUtils.GROUP_TAG_LIST;

    /**
     * 关注列表
     */
    public static final String tListGroups = UrlUtils.BASE_URL + "/tag/listGroups.json";


    /**
     * 群组列表
     */
    public static final String groupActs = UrlUtils.BASE_URL + "/act/groupActs.json";

    /**
     * Group 分享接口
     */
    public static final String shareAct = UrlUtils.SHARE_EVENTS_TO_CHAT_GROUP;

    /**
     * Group 个人主页接口
     */
    public static final String home = UrlUtils.BASE_URL + "/home/home.json";

    /**
     * Group 个人主页接口/我的
     */
    public static final String myhome = UrlUtils.BASE_URL + "/home/myhome.json";

    /**
     * 申请提现
     */
    public static final String bonusList = UrlUtils.BASE_URL + "/bonus/bonusList.json";

    /**
     * 红包信息接口
     */
    public static final String myBonus = UrlUtils.BASE_URL + "/bonus/bonusInfo.json";

    /**
     * 背景图片接口
     */
    public static final String setHomeBackImg = UrlUtils.BASE_URL + "/home/setHomeBackImg.json";


}

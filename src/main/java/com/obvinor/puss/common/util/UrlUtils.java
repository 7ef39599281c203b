/*
 * Holds the server endpoint URLs, the query and header parameter names used by PussClient, and two
 * string helpers. One helper appends a RequestParams query string to a URL, and the other checks
 * that a response looks like a JSON object. Every endpoint is BASE_URL plus a fixed path, joined
 * once when the class loads. The puss.base.url system property therefore has to be set before
 * UrlUtils is first used; changing it later leaves all constants unchanged.
 */
package com.obvinor.puss.common.util;

import com.obvinor.puss.common.model.RequestParams;

/**
 * All members are static, so nothing here needs an instance.
 */
public class UrlUtils {
    /** The API server; the system property puss.base.url points it elsewhere (the stub server in runs and tests). */
    public static final String BASE_URL = System.getProperty("puss.base.url", "https://api.sample-host.example");

    /**
     * 获取AppToken 免费体验
     */
    public static final String PULL_VISITOR = BASE_URL + "/login/visitorLogin.json";

    /**
     * 热门事件
     */
    public static final String EVENTS = BASE_URL + "/act/actIndex.json";
    /**
     * Each constant is a complete URL passed as the url argument of PussClient's helpers.
     */
    public static final String HOSPITAL_DETIAL = BASE_URL + "/act/hospitalInfo.json";
    public static final String ONE_EVENTS_BUCKET_INFO = BASE_URL + "/act/tmactInfo.json";

    public static final String EVENTS_BIG_SALE = BASE_URL + "/act/timeactInfo.json";
    public static final String SEND_EVENT_BOOKING_CODE = BASE_URL + "/pay/getTimeActCode.json";
    public static final String MY_BOOKINGS = BASE_URL + "/act/myActOrders.json";
    /**
     * 定金信息
     */
    public static final String EVENT_SALE_PRODUCT_INFO = BASE_URL + "/pay/timeActEarnest.json";
    public static final String EVENT_FINISH_BOOKING = BASE_URL + "/pay/timeActOrder.json";

    public static final String EVENTS_DETAIL_GROUP = BASE_URL + "/act/teamactInfo.json";
    public static final String EVENTS_SIGN_UP = BASE_URL + "/act/actApply.json";
    public static final String MY_JOINED_EVENTS = BASE_URL + "/act/myteamActs.json";

    public static final String ONE_EVENTS_BUCKET_INFO_1523 = BASE_URL + "/act/tmactInfo1523.json";
    public static final String EVENTS_REQUEST_ALIPAY_CALL_BACK = BASE_URL + "/ali/commitOrder.json";
    public static final String EVENTS_REQUEST_WEICHAT_PAY_CALL_BACK = BASE_URL + "/wei/commitOrder.json";
    /**
     * share 分享
     */
    public static final String SHARE = BASE_URL + "/share/shareInfo.json";
    public static final String SHARE_EVENTS_TO_CHAT_GROUP = BASE_URL + "/share/shareAct.json";
    /**
     * Resolves to the same URL as SHARE_EVENTS_TO_CHAT_GROUP, so the two names are
     * interchangeable.
     */
    public static final String U_SHARE = BASE_URL + "/share/shareAct.json";
    /**
     * 首次注册账号
     */
    // 非三方登录注册
    public static final String REGISTER = BASE_URL + "/user/register.json";
    // 手机注册
    public static final String M_REGISTER = BASE_URL + "/user/registByMobile.json";

    public static final String BIND_PHONE_NUMBER = BASE_URL + "/user/bindByMobile.json";
    // 第三方登录注册
    public static final String THIRD_FIRST_LOGN_REGISTER = BASE_URL + "/user/thirdRegist.json";
    /**
     * 获取验证码接口
     */
    public static final String GET_VERFICATION_CODE = BASE_URL + "/user/getVerifyCode.json";
    /**
     * 获取手机验证码接口
     */
    public static final String GET_VERFICATION_CODE_FOR_RESET_PASSWORD = BASE_URL
            + "/user/getVerifyCode.json";
    /**
     * 重设密码获取验证码
     */
    public static final String VERFICATION_PHONE_NUMBER = BASE_URL
            + "/reset/verifycode.json";
    /**
     * 重置密码
     */
    public static final String RESET_PASSWORD = BASE_URL + "/reset/resetpwd.json";
    /*
     * 检测昵称是否已经存在
     */
    public static final String CHECK_NICK_EXISTS = BASE_URL + "/user/checkInfo.json";
    /**
     * 用户登录边界
     */
    // 手机号登录
    public static final String M_LOGIN = BASE_URL + "/login/uLoginByMobile.json";
    // 非三方登录
    public static final String LOGIN = BASE_URL + "/login/userLogin.json";
    // qq登录
    public static final String LOGIN_WITH_QQ = BASE_URL + "/login/qqLogin.json";
    // 微博登录
    public static final String LOGIN_WITH_WEIBO = BASE_URL + "/login/sinaLogin.json";
    // 微信登录
    public static final String LOGIN_WITH_WECHAT = BASE_URL + "/login/webchatLogin.json";

    public static final String BIND_SINA_WEIBO = BASE_URL + "/bind/sinaBind.json";
    /**
     * 获取xmpp 服务器地址
     */
    public static final String XMPP_SERVER_URL = BASE_URL + "/user/info.json";
    //bind
    public static final String XMPP_PUSH_BIND = BASE_URL + "/user/bindPushInfo.json";

    /**
     * 推荐讨论组列表
     */
    public static final String JOIN_GROUP = BASE_URL + "/plate/joinPlates.json";
    public static final String JOIN_GROUP_SINGLE = BASE_URL + "/plate/join.json";
    public static final String MY_JOINED_GROUP = BASE_URL + "/plate/postable.json";

    /**
     * 审计相关
     */
    public static final String REPORT = BASE_URL + "/append/inform.json";

    /**
     * 讨论组主题边界
     */
    public static final String MY_POST_TOPIC = BASE_URL + "/topic/getOwnTopics.json";
    public static final String MY_DIARY = BASE_URL + "/topic/myDiary.json";
    public static final String SUB_DIARY_LIST = BASE_URL + "/topic/findDiarylist.json";
    public static final String MY_FAVOURITE_TOPIC = BASE_URL + "/topic/getFavorTopics.json";
    public static final String TOPIC_INFO = BASE_URL + "/topic/getTopicInfo.json";
    public static final String VIEW_MORE_REPLY = BASE_URL + "/topic/moreReply.json";
    public static final String DELETE_REPLAY = BASE_URL + "/topic/delReply.json";
    /**
     * Same URL as DELETE_REPLAY above.
     */
    public static final String DELETE_MY_REPLY = BASE_URL + "/topic/delReply.json";
    public static final String DELETE_MY_TOPIC = BASE_URL + "/topic/deleteTopic.json";
    public static final String TOGGLE_FAVOURITE_TOPIC = BASE_URL + "/topic/favorTopic.json";

    public static final String GROUP_TOPICS = BASE_URL + "/topic/findlist.json";
    public static final String CREATE_OR_EDIT_TOPIC = BASE_URL + "/topic/createOrUpdate.json";
    public static final String GROUP_TAG_LIST = BASE_URL + "/tag/list.json";
    /**
     * 我的赞
     */
    public static final String ALL_PRAISE = BASE_URL + "/topic/praise.json";
    /**
     * 我的回复
     */
    public static final String MY_REPLYS = BASE_URL + "/topic/myAllReplyList.json";

    /**
     * 我的回复
     */
    public static final String ALL_REPLAY = BASE_URL + "/topic/reply.json";
    /**
     * 美见承诺。
     */
    public static final String BEAUTY_PROMISE = BASE_URL + "/promotion/wordList.json";
    public static final String SUBMIT_PROMISE = BASE_URL + "/promotion/referInfo.json";

    /**
     * Query key that PussClient adds, with PussConstants.PACKAGE_NAME as its value, to every
     * RequestParams-based request.
     */
    public static final String PARAM_PNAME = "pname";
    /**
     * Used by PussClient as an HTTP header name rather than as a query parameter.
     */
    public static final String PARAM_TOKEN = "token";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_STEP = "pname";


    /**
     * 为请求url加上参数
     *
     */
    public static String getUrlWithQueryString(String url, RequestParams params) {
        // A null params leaves the URL untouched; otherwise the separator depends on whether the
        // URL already has a query. Example: if getParamString returned "page=2",
        // "/topic/findlist.json" becomes "/topic/findlist.json?page=2", while "/x.json?a=1"
        // becomes "/x.json?a=1&page=2".
        if (params != null) {
            String paramString = params.getParamString();
            // contains checks the whole string, so a "?" anywhere in the URL, not just at the
            // start of a real query, selects "&".
            if (url.contains("?")) {
                url += "&" + paramString;
            } else {
                url += "?" + paramString;
            }
        }
        // Returns a new string and does not change the caller's url variable, which is why
        // PussClient reassigns it.
        return url;
    }

    /**
     * 判断请求回来的json 是否有错误
     *
     */
    public static boolean isGoogObjectJson(String response) {
        // Only the first and last characters are checked, and nothing is parsed: "{"code":0}"
        // passes, while a JSON array, a null response, or text with leading or trailing whitespace
        // such as " {}" fails.
        if (response != null && !response.equals("") && response.startsWith("{")
                && response.endsWith("}")) {
            return true;
        }
        return false;
    }

}

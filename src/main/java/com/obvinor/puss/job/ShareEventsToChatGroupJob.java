/*
 * Shares an event, a topic or a diary to one or more chat groups by posting to a single share
 * endpoint, and reports the result through its own nested event types. share always sends type 0
 * for event sharing, while ushare lets the caller choose the type, typically one of the three
 * TYPE_U values. Apart from type, both methods send identical fields and handle replies the same
 * way, writing errorMsg on the shared failure event before posting it.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 分享即将参加的活动的工作
 */
public class ShareEventsToChatGroupJob {

    /**
     * 分享话题或者给朋友的日记
     */
    public static int TYPE_U_SHARE_TOPIC_OR_DIARY = 1;
    /**
     * 已经参加过活动的分享，已经立过flg了
     */
    public static int TYPE_U_SHARE_EVENTS = 0;
    /**
     * 还没参加过活动的分享，还需要立flg
     */
    public static int TYPE_U_BEFORE_SHARE_EVENTS = 2;

    /**
     * Both methods post these same two instances, so each failure overwrites errorMsg on the one
     * shared object.
     */
    private BaseShareSuccessEvent shareSuccessEvent;
    private BaseShareFailureEvent shareFailureEvent;

    /**
     * 构造函数
     */
    public ShareEventsToChatGroupJob(BaseShareSuccessEvent shareSuccessEvent, BaseShareFailureEvent shareFailureEvent) {
        this.shareSuccessEvent = shareSuccessEvent;
        this.shareFailureEvent = shareFailureEvent;
    }

    /**
     * 分享活动
     *
     * @param aid 活动id
     */
    public void share(long aid, String gids) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", PussApplication.getInstance().getMuid() + "");
        builder.add("aid", aid + "");
        builder.add("test", "1");
        // gids is passed through as one string without being split or checked, so its format is
        // whatever the endpoint accepts.
        builder.add("gids", gids);
        // Type 0 equals TYPE_U_SHARE_EVENTS, so share(aid, gids) sends the same form as
        // ushare(aid, gids, TYPE_U_SHARE_EVENTS).
        builder.add("type", "0");

        PussClient.postNCAsync(UrlUtils.SHARE_EVENTS_TO_CHAT_GROUP, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                shareFailureEvent.errorMsg = "网络错误";
                EventBus.post(shareFailureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // Only object-shaped JSON is parsed; anything else is reported as a data error
                // without parsing.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    if (result.status == 200) {
                        EventBus.post(shareSuccessEvent);
                    } else {
                        shareFailureEvent.errorMsg = result.message;
                        EventBus.post(shareFailureEvent);
                    }
                } else {
                    shareFailureEvent.errorMsg = "服务器数据错误";
                    EventBus.post(shareFailureEvent);
                }
            }
        });
    }

    /**
     * 用户分享话题或者日记给朋友
     */
    public void ushare(long aid_or_topic_or_diary_id, String gids, int type) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", PussApplication.getInstance().getMuid() + "");
        // Any id goes under the aid field whatever the type; for example, ushare(topicId, gids,
        // TYPE_U_SHARE_TOPIC_OR_DIARY) sends aid=topicId and type=1.
        builder.add("aid", aid_or_topic_or_diary_id + "");
        builder.add("test", "1");
        builder.add("gids", gids);
        // type is forwarded without checking it against the TYPE_U values.
        builder.add("type", type + "");

        PussClient.postNCAsync(UrlUtils.SHARE_EVENTS_TO_CHAT_GROUP, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                shareFailureEvent.errorMsg = "网络错误";
                EventBus.post(shareFailureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    if (result.status == 200) {
                        EventBus.post(shareSuccessEvent);
                    } else {
                        shareFailureEvent.errorMsg = result.message;
                        EventBus.post(shareFailureEvent);
                    }
                } else {
                    shareFailureEvent.errorMsg = "服务器数据错误";
                    EventBus.post(shareFailureEvent);
                }
            }
        });
    }

    /**
     * Has no fields; posting it signals only that the share reply had status 200.
     */
    public static class BaseShareSuccessEvent {
    }

    /**
     * Failure event whose errorMsg holds either a fixed local message or the server's message.
     */
    public static class BaseShareFailureEvent {

        public String errorMsg;
    }
}

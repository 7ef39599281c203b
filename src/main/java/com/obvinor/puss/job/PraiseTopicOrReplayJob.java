/*
 * Sends like and unlike requests for either a topic or a comment to one shared praise endpoint,
 * and reports the outcome through the event bus. The caller supplies the success and failure event
 * objects and a praiseType at construction. Each call fills fields on those same objects and then
 * posts them, so one job instance reuses its two events across calls. Both request methods build
 * the same form except for the numeric type, post asynchronously, and sort the reply into
 * transport error, non-object body, non-200 status or success.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseTopicPraiseFailureEvent;
import com.obvinor.puss.events.BaseTopicPraiseSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 向服务器发送赞请求的类，赞话题和赞评论使用的是同一个接口
 */
public class PraiseTopicOrReplayJob {

    /**
     * Public and mutable; the callbacks write into these instances just before posting, so a
     * reused job overwrites the previous call's errorMsg.
     */
    public BaseTopicPraiseSuccessEvent successEvent;
    public BaseTopicPraiseFailureEvent failureEvent;

    /**
     * Values meant for the status argument, which both methods forward unchanged as the status
     * form field.
     */
    public static final int PRAISE_TOPIC_USEFUL = 1; //点赞状态,点赞
    public static final int PRAISE_TOPIC_USELESS = 2; //点赞状态,取消点赞
    /**
     * Values meant for praiseType. The form field type uses a different numbering, 0 for a topic
     * and 1 for a comment, so these constants are never sent to the server.
     */
    public static final int PRAISE_TOPIC = 1;
    public static final int PRAISE_TOPIC_COMMENT = 2;

    /**
     * Set once in the constructor; only praiseTopic reads it.
     */
    private int praiseType;

    /**
     * 构造
     */
    public PraiseTopicOrReplayJob(BaseTopicPraiseSuccessEvent successEvent, BaseTopicPraiseFailureEvent failureEvent, int praiseType) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
        this.praiseType = praiseType;
    }

    /**
     * 赞话题
     */
    public void praiseTopic(long topicId, int status) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", PussApplication.getInstance().getMuid() + "");
        formEncodingBuilder.add("itemId", topicId + "");
        formEncodingBuilder.add("type", "0"); //0 赞话题 ,1 赞评论
        formEncodingBuilder.add("status", status + "");
        String url = UrlUtils.ALL_PRAISE;
        // The callback runs after this method returns, so the outcome is seen only through posted
        // events, never as a return value.
        PussClient.postNCAsync(url, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "网络错误";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The raw text goes to checkIsTokenInvalid before any parsing, so that check sees
                // every reply, including ones later rejected as malformed.
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // A body that fails the object-JSON check is reported as a data error without
                // being parsed.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    if (result.status == 200) {
                        // Stamps the constructor's praiseType so subscribers can tell which kind
                        // of like succeeded; for example, a job built with PRAISE_TOPIC_COMMENT
                        // puts 2 here.
                        successEvent.praiseType = praiseType;
                        EventBus.post(successEvent);
                    } else {
                        failureEvent.errorMsg = result.message;
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误";
                    EventBus.post(failureEvent);
                }
            }
        });
    }


    /**
     * 赞回复
     */
    public void praiseComment(long commentId, int staus) {
        // Same form as praiseTopic except that type is 1; staus is forwarded as given, so
        // PRAISE_TOPIC_USELESS sends status=2.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", PussApplication.getInstance().getMuid() + "");
        formEncodingBuilder.add("itemId", commentId + "");
        formEncodingBuilder.add("type", "1");
        formEncodingBuilder.add("status", staus + "");
        String url = UrlUtils.ALL_PRAISE;
        PussClient.postNCAsync(url, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "网络错误";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    if (result.status == 200) {
                        // Posts without writing praiseType, so the event carries whatever value it
                        // already held.
                        EventBus.post(successEvent);
                    } else {
                        failureEvent.errorMsg = result.message;
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误";
                    EventBus.post(failureEvent);
                }
            }
        });
    }
}

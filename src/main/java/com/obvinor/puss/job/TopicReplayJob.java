/*
 * Posts a text reply to a topic, or to a comment under a topic, using one reply endpoint for all
 * three methods. The replyId field decides the target: the two topic methods send 0, and
 * replyComment sends the comment's id. Unlike the other jobs, this one does not inspect the
 * response. Any reply that arrives is handed raw to subscribers in the success event's
 * responseStr, and only transport failures reach the failure event.
 */
package com.obvinor.puss.job;

import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.events.BaseTopicReplayFailureEvent;
import com.obvinor.puss.events.BaseTopicReplaySuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TopicReplayJob {
    /**
     * Public and reused: each call overwrites responseStr on the same success instance before
     * posting.
     */
    public BaseTopicReplaySuccessEvent successEvent;
    public BaseTopicReplayFailureEvent failureEvent;

    public TopicReplayJob(BaseTopicReplaySuccessEvent successEvent, BaseTopicReplayFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    public void replyTopic(String reply, long topicId) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", PussApplication.getInstance().getMuid() + "");
        formEncodingBuilder.add("topicId", topicId + "");
        formEncodingBuilder.add("replyId", "0"); //replyId=0,对话题的回复，当replyId != 0 时，本条信息为对回复的回复
        formEncodingBuilder.add("content", reply);
        formEncodingBuilder.add("test", "1");
        String url = UrlUtils.ALL_REPLAY;
        PussClient.postNCAsync(url, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Posts the failure event without setting any message, so it carries no detail
                // about the IOException.
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // Any HTTP reply counts as success here, including error statuses and malformed
                // bodies. Subscribers must parse responseStr themselves to learn whether the reply
                // was accepted.
                successEvent.responseStr = responseStr;
                EventBus.post(successEvent);
            }
        });
    }
    /**
     * Sends exactly the same fields as replyTopic, with no image data, so both calls produce
     * identical requests for the same arguments.
     */
    public void replyTopicUsePic(String reply, long topicId) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", PussApplication.getInstance().getMuid() + "");
        formEncodingBuilder.add("topicId", topicId + "");
        formEncodingBuilder.add("replyId", "0"); //replyId=0,对话题的回复，当replyId != 0 时，本条信息为对回复的回复
        formEncodingBuilder.add("content", reply);
        formEncodingBuilder.add("test", "1");
        String url = UrlUtils.ALL_REPLAY;
        PussClient.postNCAsync(url, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                successEvent.responseStr = responseStr;
                EventBus.post(successEvent);
            }
        });
    }

    /**
     * Setting replyId to commentId makes this a reply to that comment; a commentId of 0 produces
     * the same request as replyTopic.
     */
    public void replyComment(String reply, long topicId, long commentId) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("uid", PussApplication.getInstance().getMuid() + "");
        formEncodingBuilder.add("topicId", topicId + "");
        formEncodingBuilder.add("replyId", commentId + ""); //replyId=0,对话题的回复，当replyId != 0 时，本条信息为对回复的回复
        formEncodingBuilder.add("content", reply);
        formEncodingBuilder.add("test", "1");
        String url = UrlUtils.ALL_REPLAY;
        PussClient.postNCAsync(url, formEncodingBuilder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // Same raw pass-through as replyTopic: subscribers receive the unparsed body
                // whatever its status.
                successEvent.responseStr = responseStr;
                EventBus.post(successEvent);
            }
        });
    }
}

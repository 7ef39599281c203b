/*
 * Deletes one of the user's topics and reports the result through the same BaseDeleteReply success
 * and failure event types that DeleteReplyJob uses. delete sends uid, tid and a test field as a
 * form POST. Its callback turns a status of 200 into a success post. Every other outcome fills
 * failureEvent.errorMsg first and then posts failureEvent.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseDeleteReplyFailureEvent;
import com.obvinor.puss.events.BaseDeleteReplySuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class DeleteTopicJob {
    private BaseDeleteReplySuccessEvent successEvent;
    private BaseDeleteReplyFailureEvent failureEvent;
    /**
     * Both events must be non-null, since every path in the callback either posts them or writes
     * failureEvent.errorMsg.
     */
    public DeleteTopicJob(BaseDeleteReplySuccessEvent successEvent, BaseDeleteReplyFailureEvent failureEvent)
    {
        this.successEvent=successEvent;
        this.failureEvent=failureEvent;
    }

    /**
     * delete returns nothing, so the outcome is known only from the event posted in the callback.
     */
    public void delete(long tid)
    {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        builder.add("tid",String.valueOf(tid));
        builder.add("test","1");
        String botLoginUrl = UrlUtils.DELETE_MY_TOPIC;
        PussClient.postNCAsync(botLoginUrl, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg="网络错误";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String strJson = response.body().string();
                // The token check runs on every body before the JSON check decides whether to
                // parse it.
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                if(UrlUtils.isGoogObjectJson(strJson)){
                    PussModel<Object> result = JSON.parseObject(strJson, new TypeReference<PussModel<Object>>() {
                    });
                    // For example, tid 15 answered with status 200 posts successEvent unchanged,
                    // while any other status copies result.message into errorMsg.
                    if(result.status== 200)
                    {
                        EventBus.post(successEvent);
                    }
                    else {
                        failureEvent.errorMsg=result.message;
                        EventBus.post(failureEvent);
                    }
                }else {
                    failureEvent.errorMsg="服务器数据错误";
                    EventBus.post(failureEvent);
                }
            }
        });
    }
}

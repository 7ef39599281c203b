/*
 * Asks the server to delete one reply and reports the outcome by posting one of the two event
 * objects passed to the constructor. deleteReply sends uid, replyId and a test field as a form
 * POST. Its callback posts successEvent on status 200; otherwise it sets failureEvent.errorMsg to
 * the server message, a data-error text or a network-error text, then posts failureEvent.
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

public class DeleteReplyJob {
    private BaseDeleteReplySuccessEvent successEvent;
    private BaseDeleteReplyFailureEvent failureEvent;

    public DeleteReplyJob(BaseDeleteReplySuccessEvent successEvent, BaseDeleteReplyFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    /**
     * Every call reuses the same event objects, so overlapping deletions post the same instances
     * and a later failure overwrites errorMsg.
     */
    public void deleteReply(long replyId) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        builder.add("replyId", String.valueOf(replyId));
        builder.add("test","1");
        String deleteReplyUrl = UrlUtils.DELETE_REPLAY;
        PussClient.postNCAsync(deleteReplyUrl, builder, new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                String strJson = response.body().string();
                // The token check comes before the JSON check, so every body reaches it.
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                if (UrlUtils.isGoogObjectJson(strJson)) {
                    PussModel<Object> result = JSON.parseObject(strJson, new TypeReference<PussModel<Object>>() {
                    });
                    // Only status 200 counts as deleted; for example, replyId 7 answered with any
                    // other status posts failureEvent with the server's message.
                    if (result.status == 200) {
                        EventBus.post(successEvent);
                    } else {
                        failureEvent.errorMsg = result.message;
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误!";
                    EventBus.post(failureEvent);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "网络错误";
                EventBus.post(failureEvent);
            }
        });
    }
}

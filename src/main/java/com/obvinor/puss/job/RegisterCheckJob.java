/*
 * Asks the server whether a nickname is already taken, using a GET request, and reports the answer
 * on the event bus. The answer travels in the success event's isUsed field. Network errors,
 * malformed bodies and non-200 statuses instead carry a message on the failure event. Both events
 * are supplied by the caller and reused across calls.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.CheckUser;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseRegisterCheckFailureEvent;
import com.obvinor.puss.events.BaseRegisterCheckSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class RegisterCheckJob {

    private BaseRegisterCheckSuccessEvent successEvent;
    private BaseRegisterCheckFailureEvent failureEvent;

    public RegisterCheckJob(BaseRegisterCheckSuccessEvent successEvent, BaseRegisterCheckFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    /**
     * 开始检查昵称
     */
    public void startCheckNick(String nick) {
        RequestParams params = new RequestParams();
        // Sent as a query parameter through getAsync, unlike the form-posting jobs.
        params.put("nick", nick);
        PussClient.getAsync(UrlUtils.CHECK_NICK_EXISTS, params, new Callback() {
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
                    PussModel<CheckUser> result = JSON.parseObject(responseStr, new TypeReference<PussModel<CheckUser>>() {
                    });
                    if (result.status == 200) {
                        // With status 200 but no attachment, isUsed is not written and success is
                        // still posted, so subscribers get whatever isUsed held before.
                        if (result.attachment != null) {
                            successEvent.isUsed = result.attachment.isUsed;
                        }
                        EventBus.post(successEvent);
                    } else {
                        // The server's message is copied as is and becomes the text shown on
                        // refusal.
                        failureEvent.errorMsg = result.message;
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器数据错误!";
                    EventBus.post(failureEvent);
                }
            }
        });
    }

}

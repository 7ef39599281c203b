/*
 * Exchanges a QQ OAuth token, together with the current user id, for the app's own login result by
 * posting to the QQ login endpoint. The outcome arrives asynchronously. A parsed ThirdLogin is
 * placed on the success event. Transport errors, unparsable bodies and refused replies go out on
 * the failure event, and status 405 is additionally flagged on it.
 */
package com.obvinor.puss.job;

import com.obvinor.puss.common.util.UrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.ThirdLogin;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.events.BaseThirdLoginFailureEvent;
import com.obvinor.puss.events.BaseThirdLoginSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 完成QQ登陆的请求
 */
public class QQLoginJob {
    private BaseThirdLoginSuccessEvent successEvent;
    private BaseThirdLoginFailureEvent failureEvent;

    /**
     * 构造函数
     */
    public QQLoginJob(BaseThirdLoginSuccessEvent successEvent, BaseThirdLoginFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    /**
     * 开始登陆，访问登陆接口
     */
    public void login(String token) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("oauth_token", token);
        builder.add("uid", PussApplication.getInstance().getMuid() + "");
        PussClient.postNCAsync(UrlUtils.LOGIN_WITH_QQ, builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Leaves errorMsg unchanged, so subscribers see whatever value an earlier failure
                // left on this instance.
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // Unlike the other jobs, the body is parsed without an isGoogObjectJson check; a
                // body that does not parse is reported as failure.
                PussModel<ThirdLogin> result;
                try {
                    result = JSON.parseObject(responseStr, new TypeReference<PussModel<ThirdLogin>>() {
                    });
                } catch (RuntimeException e) {
                    result = null;
                }
                // Posts failure without setting errorMsg, the same way the network-error path
                // does.
                if (result == null) {
                    EventBus.post(failureEvent);
                    return;
                }
                // Success needs both status 200 and a non-null attachment. A 200 reply with no
                // attachment falls into the failure branch and carries the server's message.
                if (result.status == 200 && result.attachment != null) {
                    successEvent.thirdLogin = result.attachment;
                    EventBus.post(successEvent);
                } else {
                    failureEvent.errorMsg = result.message;
                    // Only status 405 sets isAABoy, and nothing here clears it, so once set it
                    // stays true on this event object for later failures.
                    if (result.status == 405) {
                        failureEvent.isAABoy = true;
                    }
                    EventBus.post(failureEvent);
                }
            }
        });
    }
}

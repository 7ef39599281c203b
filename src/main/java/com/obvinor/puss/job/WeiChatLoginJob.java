/*
 * Exchanges a WeChat authorization code, together with the app's muid and a fixed "test" field of
 * "1", for a login result through an asynchronous form POST. The result is reported through
 * caller-supplied success and failure events on the EventBus. The raw body is checked, parsed as
 * PussModel<ThirdLogin>, and counts as a success only on status 200 with an attachment. Both event
 * objects are reused and mutated on each call.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.ThirdLogin;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseThirdLoginFailureEvent;
import com.obvinor.puss.events.BaseThirdLoginSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class WeiChatLoginJob {


    private BaseThirdLoginSuccessEvent successEvent;
    private BaseThirdLoginFailureEvent failureEvent;

    public WeiChatLoginJob(BaseThirdLoginSuccessEvent successEvent, BaseThirdLoginFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    /**
     * code goes into the form exactly as given; no null or empty check is made here.
     */
    public void login(String code) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("test", "1");
        builder.add("uid", PussApplication.getInstance().getMuid() + "");
        builder.add("code", code);

        String url = UrlUtils.LOGIN_WITH_WECHAT;

        PussClient.postNCAsync(url,builder, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseStr = response.body().string();
                // Every reply, whatever its content, goes to checkIsTokenInvalid before the JSON
                // check or the parse.
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<ThirdLogin> result = JSON.parseObject(responseStr, new TypeReference<PussModel<ThirdLogin>>(){});
                    // Example: a body with status 200 but a null attachment falls to the failure
                    // branch, with errorMsg built from its message.
                    if (result.status == 200 && result.attachment != null) {
                        successEvent.thirdLogin = result.attachment;
                        EventBus.post(successEvent);
                    } else {
                        // errorMsg is the fixed prefix followed by result.message; string
                        // concatenation turns a null message into the text "null".
                        failureEvent.errorMsg = "登录失败," + result.message;
                        if (result.status == 405) {
                            failureEvent.isAABoy = true;
                        }
                        EventBus.post(failureEvent);
                    }
                } else {
                    failureEvent.errorMsg = "服务器返回数据错误!";
                    EventBus.post(failureEvent);
                }
            }
        });
    }
}

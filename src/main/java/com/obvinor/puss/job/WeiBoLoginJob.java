/*
 * Sends a Weibo token, Weibo uid, expiry value and the app's current muid to the Weibo login URL
 * as an asynchronous form POST. It turns the reply into one of two caller-supplied events posted
 * on the EventBus. Both event objects come from the constructor and are filled in and posted on
 * every call, so fields written by one response stay on them for later calls. login returns at
 * once, and callers learn the outcome only by listening for those events.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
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

public class WeiBoLoginJob {


    /**
     * Posted, with thirdLogin filled from the reply, only when the server answers with status 200
     * and a non-null attachment.
     */
    private BaseThirdLoginSuccessEvent successEvent;
    private BaseThirdLoginFailureEvent failureEvent;

    public WeiBoLoginJob(BaseThirdLoginSuccessEvent successEvent, BaseThirdLoginFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    public void login(String token,String uid,String expirein) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("sinaToken", token);
        builder.add("sinaUid", uid);
        builder.add("expirein", expirein);
        // getMuid() is turned into text by string concatenation, so a numeric id is sent as its
        // decimal form.
        builder.add("uid", PussApplication.getInstance().getMuid() + "");

        RequestParams params = new RequestParams();
        params.put("sinaToken",token);
        params.put("sinaUid",uid);
        params.put("expirein",expirein);
        params.put("uid",PussApplication.getInstance().getMuid() + "");

        String url = UrlUtils.LOGIN_WITH_WEIBO;

        PussClient.postNCAsync(url,builder, new Callback() {
            // Network-level failure: errorMsg is not written here, so the event carries whatever
            // message it already holds.
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body can be read only once, so it is kept in this string for the token check
                // and the parse.
                String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // Only a reply that passes this JSON check is parsed; any other body gets the
                // fixed server-data error message.
                if (UrlUtils.isGoogObjectJson(responseStr)) {
                    PussModel<ThirdLogin> result = JSON.parseObject(responseStr, new TypeReference<PussModel<ThirdLogin>>(){});
                    if (result.status == 200 && result.attachment != null) {
                        successEvent.thirdLogin = result.attachment;
                        EventBus.post(successEvent);
                    } else {
                        failureEvent.errorMsg = "登录失败," + result.message;
                        // Status 405 also sets isAABoy; nothing in this class sets it back to
                        // false.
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

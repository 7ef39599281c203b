/*
 * Sends a request to join one or more groups and reports the outcome through event objects that
 * the caller supplies. The constructor stores one success event and one failure event. joinGroups
 * builds a form with the logged-in uid and the group ids and sends it with PussClient.postNCAsync.
 * On a reply it either posts successEvent unchanged or sets failureEvent.errorMsg and posts that,
 * using the app's own EventBus helper. The same two objects are posted on every call.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseJoinGroupFailureEvent;
import com.obvinor.puss.events.BaseJoinGroupSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class JoinGroupJob {


    /**
     * Posted exactly as the caller built it; this class sets none of its fields.
     */
    private BaseJoinGroupSuccessEvent successEvent;
    /**
     * Its errorMsg is rewritten just before each post.
     */
    private BaseJoinGroupFailureEvent failureEvent;

    public JoinGroupJob(BaseJoinGroupSuccessEvent successEvent, BaseJoinGroupFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }



    /**
     * groupIds goes unchanged into pids; the "" + concatenation turns a null argument into the
     * text null instead of throwing.
     */
    public void joinGroups(String groupIds) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", "" + PussApplication.getInstance().getMuid());
        builder.add("pids", "" + groupIds);
        builder.add("test", "1");
        PussClient.postNCAsync(UrlUtils.JOIN_GROUP, builder, new Callback() {


            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "\u7f51\u7edc\u9519\u8bef!";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // Three failure paths share failureEvent. A body that isGoogObjectJson rejects
                // gets a fixed message, a null parse gets result_null_error, and any status other
                // than 200 gets the server's own message.
                if(UrlUtils.isGoogObjectJson(responseStr)){
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    if(result != null){
                        if(result.status == 200){
                            EventBus.post(successEvent);
                        }else{
                            failureEvent.errorMsg = result.message;
                            EventBus.post(failureEvent);
                        }
                    }else{
                        failureEvent.errorMsg = "result_null_error";
                        EventBus.post(failureEvent);
                    }
                }else{
                    failureEvent.errorMsg = "\u670d\u52a1\u5668\u6570\u636e\u9519\u8bef";
                    EventBus.post(failureEvent);
                }
            }
        });
    }

}

/*
 * Loads the groups the logged-in user has joined and delivers them through event objects that the
 * caller supplies, posted with the app's EventBus helper. fetchGroups builds a new RequestParams
 * holding the uid on each call and sends it with PussClient.getAsync. On a reply with status 200
 * it copies the attachment list into successEvent.list. The other handled outcomes set
 * failureEvent.errorMsg. Both event fields are public, so a caller can replace them after
 * construction.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.GroupModel;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseMyJoinedGroupFailureEvent;
import com.obvinor.puss.events.BaseMyJoinedGroupSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class MyJoinedGroupJob {


    public BaseMyJoinedGroupSuccessEvent successEvent;
    public BaseMyJoinedGroupFailureEvent failureEvent;

    public MyJoinedGroupJob(BaseMyJoinedGroupSuccessEvent successEvent, BaseMyJoinedGroupFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }


    public void fetchGroups() {
        // A new params object is made on each call, so a request carries only what is put here.
        RequestParams params = new RequestParams();
        params.put("uid", "" + PussApplication.getInstance().getMuid());
        PussClient.getAsync(UrlUtils.MY_JOINED_GROUP, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "\u7f51\u7edc\u9519\u8bef";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String responseStr = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(responseStr);
                // Parsing runs only when isGoogObjectJson accepts the body. The TypeReference lets
                // fastjson build a List<GroupModel> instead of generic JSON objects.
                if(UrlUtils.isGoogObjectJson(responseStr)){
                    PussModel<List<GroupModel>> result = JSON.parseObject(responseStr, new TypeReference<PussModel<List<GroupModel>>>() {
                    });
                    if(result != null){
                        if(result.status == 200){
                            // The list is stored on the shared successEvent just before it is
                            // posted, so the event carries the latest result.
                            successEvent.list = result.attachment;
                            EventBus.post(successEvent);
                        }else{
                            failureEvent.errorMsg = result.message;
                            EventBus.post(failureEvent);
                        }
                    }

                }else{
                    failureEvent.errorMsg = "\u670d\u52a1\u5668\u6570\u636e\u9519\u8bef\uff0c\u83b7\u53d6\u5c0f\u7ec4\u5931\u8d25!";
                    EventBus.post(failureEvent);
                }
            }
        });
    }

}

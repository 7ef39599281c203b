/*
 * Fetches the tag list for one item and hands it to listeners through the success event. getTags
 * sends uid, itemId, a fixed idType of 0 and the caller's action as query parameters with
 * PussClient.getAsync. On status 200 the callback stores the parsed list on successEvent.tagsList
 * and posts it; otherwise it posts the failure event with errorMsg set.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.GroupTag;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseGroupTagFailureEvent;
import com.obvinor.puss.events.BaseGroupTagSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class GroupTagJob {
    private BaseGroupTagSuccessEvent successEvent;
    private BaseGroupTagFailureEvent failureEvent;

    public GroupTagJob(BaseGroupTagSuccessEvent successEvent, BaseGroupTagFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    /**
     * pid is sent under the name itemId; for example, getTags(9, 2) queries itemId=9, idType=0 and
     * action=2.
     */
    public void getTags(long pid, int action) {
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(PussApplication.getInstance().getMuid()));
        params.put("itemId", String.valueOf(pid));
        params.put("idType", "0");
        params.put("action", String.valueOf(action));
        String botLoginUrl = UrlUtils.GROUP_TAG_LIST;
        // Unlike the other requests in these jobs, this one goes through getAsync rather than an
        // NC variant.
        PussClient.getAsync(botLoginUrl, params, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                failureEvent.errorMsg = "网络错误";
                EventBus.post(failureEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String strJson = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(strJson);
                if (UrlUtils.isGoogObjectJson(strJson)) {
                    // The TypeReference carries List<GroupTag>, so fastjson builds the attachment
                    // as a typed list of GroupTag rather than generic JSON objects.
                    PussModel<List<GroupTag>> result = JSON.parseObject(strJson, new TypeReference<PussModel<List<GroupTag>>>() {
                    });
                    if (result.status == 200) {
                        // The shared event keeps this list until the next successful call replaces
                        // it; the list is neither copied nor checked for null here.
                        successEvent.tagsList = result.attachment;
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

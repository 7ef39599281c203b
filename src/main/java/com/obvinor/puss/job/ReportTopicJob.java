/*
 * Submits a report about a topic or a reply, with a free-text reason, to the report endpoint and
 * announces the result on the event bus. A two-argument overload fills in type 1 and delegates to
 * the three-argument method. That method builds the form, posts asynchronously, and sorts the
 * reply into network error, malformed data, server refusal or success.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.EventBus;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.BaseReportTopicFailureEvent;
import com.obvinor.puss.events.BaseReportTopicSuccessEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 向服务器发送举报请求
 */
public class ReportTopicJob {

    private BaseReportTopicSuccessEvent successEvent;
    private BaseReportTopicFailureEvent failureEvent;

    /**
     * 简单构造函数
     */
    public ReportTopicJob(BaseReportTopicSuccessEvent successEvent, BaseReportTopicFailureEvent failureEvent) {
        this.successEvent = successEvent;
        this.failureEvent = failureEvent;
    }

    /**
     * 开始举报，默认选择的是话题
     *
     * @param id     话题id
     * @param reason 举报理由
     */
    public void startReport(long id, String reason) {
        // Fixes type at 1, so startReport(42, r) sends the same form as startReport(42, r, 1).
        startReport(id, reason, 1);
    }

    /**
     * 开始举报
     *
     * @param id     话题或者回复的id
     * @param reason 举报理由
     * @param type   举报类型
     */
    public void startReport(long id, String reason, int type) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder.add("uid", PussApplication.getInstance().getMuid() + "");
        // The id travels under the field name info, not itemId or topicId as in the other jobs.
        builder.add("info", id + "");
        // type is forwarded without any range check; only this value tells the server whether id
        // names a topic or a reply.
        builder.add("type", type + "");
        builder.add("reason", reason);

        PussClient.postNCAsync(UrlUtils.REPORT, builder, new Callback() {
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
                    PussModel<Object> result = JSON.parseObject(responseStr, new TypeReference<PussModel<Object>>() {
                    });
                    if (result.status == 200) {
                        // Success carries no data from the reply; subscribers learn only that the
                        // status was 200.
                        EventBus.post(successEvent);
                    } else {
                        // The server's message becomes the failure text, so what the user sees on
                        // refusal comes from the reply.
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

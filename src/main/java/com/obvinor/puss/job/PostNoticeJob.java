/*
 * Loads a user's lists of replied and praised notices and toggles praise on a notice, posting
 * PostNoticeEvent objects on the default EventBus. The constructor puts uid and a page size of 25
 * into one RequestParams that every method shares; each list method adds start to it. Both list
 * replies go through parse with a flag: 7 from getReplyJob and 6 from getHelpJob. Any unusable
 * reply resets the flag to 0, the same flag onFailure posts, so an event with flag 0 marks a
 * failed load.
 */
package com.obvinor.puss.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.obvinor.puss.common.model.PostNotice;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.events.PostNoticeEvent;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class PostNoticeJob {

    private RequestParams requestParams = new RequestParams();
    private long uid;

    public PostNoticeJob(long uid) {
        requestParams.put("uid", String.valueOf(uid));
        requestParams.put("size", "25");
    }

    /**
     * start is written into the shared params before the request and is also passed to parse, so
     * the event records which page answered.
     */
    public void getReplyJob(final int start) {
        requestParams.put("start", String.valueOf(start));
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/topic/getOwnRepliedList.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure posts flag 0 with no notices and no start.
                EventBus.getDefault().post(new PostNoticeEvent(0));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                parse(json, 7, start);
            }
        });
    }

    /**
     * Worked case: a body with status 200 and an attachment list posts an event that keeps the
     * flag passed in (7 or 6) and carries the notices and start. A status of 500, a null
     * attachment or a null parse each post the same event with its flag set to 0 instead.
     */
    private void parse(String json, int flag, int start) {
        if (UrlUtils.isGoogObjectJson(json)) {
            PussModel<List<PostNotice>> model = JSON.parseObject(json, new TypeReference<PussModel<List<PostNotice>>>() {
            });
            PostNoticeEvent event = new PostNoticeEvent(flag);
            if (model != null) {
                if (model.status == 200) {
                    if (model.attachment != null) {
                        event.setNotices(model.attachment);
                        event.setStart(start);
                        EventBus.getDefault().post(event);
                    } else {
                        event.setFlag(0);
                        EventBus.getDefault().post(event);
                    }
                } else {
                    event.setFlag(0);
                    EventBus.getDefault().post(event);
                }
            } else {
                event.setFlag(0);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Works like getReplyJob against the praised list, and its events are tagged with flag 6.
     */
    public void getHelpJob(final int start) {
        requestParams.put("start", String.valueOf(start));
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/topic/getOwnPraisedList.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(new PostNoticeEvent(0));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
                parse(json, 6, start);
            }
        });
    }

    /**
     * itemId, type and status are added to the shared params, so the POST to ALL_PRAISE also
     * carries the uid and size set in the constructor. The reply is only token-checked and logged,
     * and notice.isPraised is left unchanged here.
     */
    public void help(PostNotice notice) {
        requestParams.put("itemId", "" + notice.id);
        requestParams.put("type", "1");//0,动态；1，回复。

        // toggle: un-praise if already praised
        if (notice.isPraised == 1) {
            requestParams.put("status", "0");
        } else {
            requestParams.put("status", "1");
        }
        PussClient.postAsync(UrlUtils.ALL_PRAISE, requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                String json = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(json);
                PussLog.pLog(this.getClass().getSimpleName(), json);
            }
        });
    }
}

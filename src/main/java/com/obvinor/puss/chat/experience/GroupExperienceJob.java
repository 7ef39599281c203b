/*
 * Requests one group's activity list for a user and posts the parsed result on the EventBus as a
 * GroupEvent with flag 98. GroupExperienceActivity handles that event on the main thread. The uid
 * and group id are put into requestParams once, in the constructor, and sent again on every call.
 * A failed request posts nothing.
 */
package com.obvinor.puss.chat.experience;

import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.PussLog;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GroupExperienceJob {

    private RequestParams requestParams = new RequestParams();

    private long uid;

    private long qid;

    public GroupExperienceJob(long uid, long qid) {
        requestParams.put("uid", String.valueOf(uid));
        requestParams.put("gid", String.valueOf(qid));
    }

    public void jobGroupActs() {
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/act/groupActs.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String content = response.body().string();

                // The body is checked for an invalid token before it is parsed and posted.
                PussApplication.getInstance().checkIsTokenInvalid(content);

                PussLog.pLog(getClass().getSimpleName(), content);

                GroupEvent event = new GroupEvent(98);
                // The event is posted even if parsing yields null; the activity then leaves its
                // lists as they are.
                event.setGroupList(GroupList.getGroupList(content));

                EventBus.getDefault().post(event);
            }
        });
    }

}

/*
 * Sends group-member requests to the server and turns each reply into a GroupEvent posted on the
 * default EventBus. A constructor seeds one RequestParams map with the caller's uid, and with gid
 * when given. Each job method then adds its own keys to that same map before making an async GET
 * or POST through PussClient. Because the map is shared, keys put by earlier calls on the same
 * instance go out with later requests too. Every reply body is first passed to
 * checkIsTokenInvalid, and a reply event is posted only when UrlUtils.isGoogObjectJson accepts the
 * body.
 */
package com.obvinor.puss.chat.group.job;

import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.chat.group.model.GroupList;
import com.obvinor.puss.chat.group.model.GroupParams;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.model.RequestParams;
import com.obvinor.puss.common.util.PussClient;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.ui.PussApplication;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;

public class MemberJob {
    /**
     * Supplies the uid, gid, uids, type and touid values for the jobs; jobAskInChat reads
     * params.type again inside its callback, so a change made before the reply arrives decides
     * which event is posted.
     */
    private GroupParams params;
    private RequestParams requestParams;

    /**
     * Sends uid and gid as decimal strings, e.g. uid 7 and gid 3 go out as "7" and "3".
     */
    public MemberJob(GroupParams params) {
        this.params = params;
        requestParams = new RequestParams();
        requestParams.put("uid", params.getUid());
        requestParams.put("gid", params.getGid());
    }

    /**
     * Builds params for the current user from getMuid with gid 0 and a one-entry uids string, e.g.
     * touid 42 gives uids "42"; no gid is put into the map here, so requests carry none until
     * setQid adds one.
     */
    public MemberJob(long touid) {
        params = new GroupParams(PussApplication.getInstance().getMuid(), 0L);
        params.setUids(touid + "");
        requestParams = new RequestParams();
        requestParams.put("uid", params.getUid());
    }

    /**
     * Puts the group id under gid, the same key the first constructor fills.
     */
    public void setQid(long qid) {
        requestParams.put("gid", String.valueOf(qid));
    }

    /**
     * start is sent as given and size is fixed at 25 for every page.
     */
    public void jobGetMembers(final int start) {
        requestParams.put("start", String.valueOf(start));
        requestParams.put("size", String.valueOf(25));
        PussClient.getNCAsync(UrlUtils.BASE_URL + "/group/getMembers.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(str);
                if (UrlUtils.isGoogObjectJson(str)) {
                    PussModel<GroupList> pussModel = GroupList.getGroupList(str);
                    GroupEvent groupEvent = new GroupEvent(GroupEvent.GROUP_EVENT_MEMBER_GET_OK);
                    // start is final so the callback can copy it into the event, telling the
                    // subscriber which request the list answers.
                    groupEvent.start = start;
                    groupEvent.setGroupList(pussModel);
                    EventBus.getDefault().post(groupEvent);
                }
            }
        });
    }

    /**
     * flag 1 sends the uids string as uids to getCMembers; any other flag sends it as touids to
     * getUserInfo, so using one instance with both flags leaves both keys in the map.
     */
    public void jobGetCMembers(int flag) {
        String url;
        if (flag == 1) {
            url = UrlUtils.BASE_URL + "/group/getCMembers.json";
            requestParams.put("uids", params.getUids());
        } else {
            url = UrlUtils.BASE_URL + "/user/getUserInfo.json";
            requestParams.put("touids", params.getUids());
        }
        PussClient.getNCAsync(url, requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(str);
                if (UrlUtils.isGoogObjectJson(str)) {
                    PussModel<List<PussUser>> pussModel = GroupList.getCMembers(str);
                    // Nothing is posted for a null model or a null or empty attachment; the List
                    // constructor tags the event GROUP_EVENT_GET_USER_OK.
                    if (null != pussModel && null != pussModel.attachment && !pussModel.attachment.isEmpty()) {
                        EventBus.getDefault().post(new GroupEvent(pussModel.attachment));
                    }
                }
            }
        });
    }

    /**
     * A reply with status 200 yields GROUP_EVENT_EDIT_REFRESH_OK; any other status, an unaccepted
     * body or a network failure posts nothing.
     */
    public void jobEditMember(int type, long muid) {
        requestParams.put("type", String.valueOf(type));
        requestParams.put("touid", String.valueOf(muid));
        PussClient.postAsync(UrlUtils.BASE_URL + "/group/editMembers.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(str);
                if (UrlUtils.isGoogObjectJson(str)) {
                    PussModel<Object> pussModel = PussModel.getMessage(str);
                    if (null != pussModel && pussModel.status == 200) {
                        GroupEvent groupEvent = new GroupEvent(GroupEvent.GROUP_EVENT_EDIT_REFRESH_OK);
                        EventBus.getDefault().post(groupEvent);
                    }
                }
            }
        });
    }


    /**
     * Sends params.type; a network failure posts GROUP_EVENT_GET_NO.
     */
    public void jobAskInChat() {
        requestParams.put("type", params.getType());
        PussClient.postAsync(UrlUtils.BASE_URL + "/group/askInChat.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                EventBus.getDefault().post(new GroupEvent(GroupEvent.GROUP_EVENT_GET_NO));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(str);
                if (UrlUtils.isGoogObjectJson(str)) {
                    PussModel<Object> pussModel = PussModel.getMessage(str);
                    // type 1 maps to MEMBER_APPLY and type 2 to MEMBER_ABORT, any other type posts
                    // nothing; the parsed model, which may be null, rides along in pussModel.
                    if (params.type == 1) {
                        GroupEvent groupEvent = new GroupEvent(GroupEvent.GROUP_EVENT_MEMBER_APPLY);
                        groupEvent.pussModel = pussModel;
                        EventBus.getDefault().post(groupEvent);
                    } else if (params.type == 2) {
                        GroupEvent groupEvent = new GroupEvent(GroupEvent.GROUP_EVENT_MEMBER_ABORT);
                        groupEvent.pussModel = pussModel;
                        EventBus.getDefault().post(groupEvent);
                    }
                }
            }
        });

    }

    /**
     * Sends params.type and params.touid; what chooses the event, 1 giving APPLY_MEMBER_YES and
     * anything else APPLY_MEMBER_NO, and pos comes back in the event's start field.
     */
    public void jobEditAskMember(final int what, final int pos) {
        requestParams.put("type", params.getType());
        requestParams.put("touid", params.getTouid());
        PussClient.postAsync(UrlUtils.BASE_URL + "/group/editAskMembers.json", requestParams, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                GroupEvent groupEvent = new GroupEvent(GroupEvent.GROUP_EVENT_SEND_NO);
                EventBus.getDefault().post(groupEvent);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();
                PussApplication.getInstance().checkIsTokenInvalid(str);
                if (UrlUtils.isGoogObjectJson(str)) {
                    PussModel<Object> pussModel = PussModel.getMessage(str);
                    GroupEvent groupEvent;
                    if (what == 1) {
                        groupEvent = new GroupEvent(GroupEvent.GROUP_EVENT_APPLY_MEMBER_YES);
                    } else {
                        groupEvent = new GroupEvent(GroupEvent.GROUP_EVENT_APPLY_MEMBER_NO);
                    }
                    // When the body parses to no model, status and start keep their default 0, so
                    // the event is still posted but without the position.
                    if (null != pussModel) {
                        groupEvent.status = pussModel.status;
                        groupEvent.start = pos;
                    }
                    EventBus.getDefault().post(groupEvent);
                }
            }
        });
    }
}

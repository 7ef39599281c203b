/*
 * Carries the outcome of a group network job across the EventBus. flag names the outcome, and only
 * the fields that outcome needs are filled while the rest stay null or 0. Each constructor fixes a
 * flag and fills its payload; callers may then set more public fields, as MemberJob does with
 * start, status and pussModel.
 */
package com.obvinor.puss.chat.group.model;

import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussUser;

import java.util.List;

public class GroupEvent {

    /**
     * Reply to a sent message, filled by the constructor that takes a PussModel of PussGroupMsg
     * and tagged GROUP_EVENT_SEND_OK.
     */
    public PussModel<PussGroupMsg> model;
    public PussGroupMsg pushmsg;


    /**
     * Flag values run 0 to 18 and then 86 to 102; subscribers tell events apart only by comparing
     * flag, so each value has to stay distinct.
     */
    public static final int GROUP_EVENT_SEND_NO = 0;
    public static final int GROUP_EVENT_SEND_OK = 1;
    public static final int GROUP_EVENT_GET_NO = 2;
    public static final int GROUP_EVENT_GET_UP_OK = 3;
    public static final int GROUP_EVENT_GET_DOWN_OK = 4;
    public static final int GROUP_EVENT_GET_LOCAL_OK = 5;
    public static final int GROUP_EVENT_GET_USER_OK = 6;
    public static final int GROUP_EVENT_SEND_AUDIO_OK = 7;
    public static final int GROUP_EVENT_SEND_IMAGE_OK = 8;
    public static final int GROUP_EVENT_PUSH_MESSAGE_OK = 9;
    public static final int GROUP_EVENT_INFO_GET_OK = 10;
    public static final int GROUP_EVENT_MEMBER_GET_OK = 11;
    public static final int GROUP_EVENT_MEMBER_APPLY = 12;
    public static final int GROUP_EVENT_MEMBER_ABORT = 13;
    public static final int GROUP_EVENT_MEMBER_DISBAND = 14;
    public static final int GROUP_EVENT_CREATE_OK = 15;
    public static final int GROUP_EVENT_APPLY_MEMBER_YES = 16;
    public static final int GROUP_EVENT_APPLY_MEMBER_NO = 17;
    public static final int GROUP_EVENT_NOTICE_GET_OK = 18;
    public static final int GROUP_EVENT_ALLOW_OK = 86;
    public static final int GROUP_EVENT_RE_SEND_OK = 87;
    public static final int GROUP_EVENT_EDIT_REFRESH_OK = 88;
    public static final int GROUP_EVENT_EDIT_OK = 89;
    public static final int GROUP_EVENT_WARN_OK = 90;
    public static final int GROUP_EVENT_NOTIFY_OK = 91;
    public static final int GROUP_EVENT_USER_NICK_OK = 92;
    public static final int GROUP_EVENT_USER_ICON_OK = 93;
    public static final int GROUP_EVENT_SNAP_QUIT_OK = 94;
    public static final int GROUP_EVENT_SNAP_JOIN_OK = 95;
    public static final int GROUP_EVENT_GROUP_SEARCH_OK = 96;
    public static final int GROUP_EVENT_GROUP_TAG_OK = 97;
    public static final int GROUP_EVENT_GROUP_EXPERIENCE_OK = 98;
    public static final int GROUP_EVENT_GROUP_ICON_OK = 99;
    public static final int GROUP_EVENT_LOAD_MORE = 100;
    public static final int GROUP_EVENT_USER_BACK_OK = 101;
    public static final int GROUP_EVENT_CLICK_PROFILE_OK = 102;
    public String mid;
    public int flag;
    public long taskId;
    public PussModel<PussGroupInfo> groupInfo;
    public PussModel<GroupList> groupList;
    /**
     * start is reused by jobs: the requested offset for MEMBER_GET_OK and a list position for
     * APPLY_MEMBER_YES or NO.
     */
    public int start, qua;
    public SearchList searchList;
    public List<PussUser> users;
    public PussModel<Object> pussModel;
    public PussUser editUser;
    public String erro;
    public List<PussTag> tags;
    /**
     * Server status copied from a parsed reply; it stays 0 when no reply model was available.
     */
    public int status;

    public GroupEvent(PussModel<PussGroupMsg> model) {
        this.model = model;
        flag = GROUP_EVENT_SEND_OK;
    }

    /**
     * msg must not be null. Only origin 100 sets PUSH_MESSAGE_OK; any other origin leaves flag at
     * 0, which equals GROUP_EVENT_SEND_NO.
     */
    public GroupEvent(PussGroupMsg msg) {
        this.pushmsg = msg;
        if (pushmsg.getOrigin() == 100) {
            flag = GROUP_EVENT_PUSH_MESSAGE_OK;
        }
    }

    public GroupEvent(int flag, String erro) {
        this.flag = flag;
        this.erro = erro;
    }

    /**
     * Used for member and user lookups and always tagged GROUP_EVENT_GET_USER_OK.
     */
    public GroupEvent(List<PussUser> users) {
        flag = GROUP_EVENT_GET_USER_OK;
        this.users = users;
    }

    public GroupEvent(int flag, long taskId, String mid) {
        this.taskId = taskId;
        this.mid = mid;
        this.flag = flag;
    }

    public GroupEvent(int flag) {
        this.flag = flag;
    }

    public GroupEvent(int flag, PussModel<PussGroupInfo> groupInfo) {
        this.groupInfo = groupInfo;
        this.flag = flag;
    }

    public void setGroupList(PussModel<GroupList> groupList) {
        this.groupList = groupList;
    }

    public void setPussModel(PussModel<Object> pussModel) {
        this.pussModel = pussModel;
    }
}

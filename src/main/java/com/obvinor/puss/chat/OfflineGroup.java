package com.obvinor.puss.chat;

import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.model.PussGroupMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Group part of the offline response: one notice plus the group messages.
 */
public class OfflineGroup {

    private GroupNotice message;
    /**
     * Empty by default rather than null, unless a null is set.
     */
    private List<PussGroupMsg> have = new ArrayList<>();

    public GroupNotice getMessage() {
        return message;
    }

    public void setMessage(GroupNotice message) {
        this.message = message;
    }

    public void setHave(List<PussGroupMsg> have) {
        this.have = have;
    }

    public List<PussGroupMsg> getHave() {
        return have;
    }
}

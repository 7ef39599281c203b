/*
 * Carries an int flag, a start value and a list of PostNotice items behind getters and setters;
 * the constructor requires the flag, while start stays 0 and notices stay null until their setters
 * run.
 */
package com.obvinor.puss.events;

import com.obvinor.puss.common.model.PostNotice;

import java.util.List;

public class PostNoticeEvent {

    private int flag;
    private int start;
    private List<PostNotice> notices;

    public PostNoticeEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setNotices(List<PostNotice> notices) {
        this.notices = notices;
    }

    public List<PostNotice> getNotices() {
        return notices;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }
}

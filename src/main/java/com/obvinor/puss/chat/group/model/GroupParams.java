/*
 * Holds the ids and options of one group request as public fields and returns them as strings for
 * a request map; direction starts at 2 and the other numbers at 0, so getType returns "0" until
 * type is set.
 */
package com.obvinor.puss.chat.group.model;

public class GroupParams {
    public long uid, gid, msgid, touid;
    public int type, direction;
    private String uids;

    public GroupParams(long uid, long gid) {
        this.uid = uid;
        this.gid = gid;
        this.direction = 2;
    }

    public String getUids() {
        return uids;
    }

    /**
     * Joins the ids with commas and no trailing one: ("3","5") gives "3,5", and no arguments give
     * an empty string.
     */
    public void setUids(String... uids) {
        this.uids = "";
        for (int i = 0, len = uids.length; i < len; i++) {
            this.uids += uids[i];
            if (uids.length - i != 1) {
                this.uids += ",";
            }
        }
    }

    public String getType() {
        return String.valueOf(type);
    }

    public String getTouid() {
        return String.valueOf(touid);
    }

    public String getUid() {
        return String.valueOf(uid);
    }

    public String getGid() {
        return String.valueOf(gid);
    }

    public String getDirection() {
        return String.valueOf(direction);
    }

    public String getMsgid() {
        return String.valueOf(msgid);
    }
}

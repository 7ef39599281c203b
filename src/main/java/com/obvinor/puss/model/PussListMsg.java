/*
 * Holds one entry of the message list, one row of the table that PussListMsgDao reads and writes
 * through the full constructor and the setters, in column order. Besides the stored columns it
 * carries two references that are loaded on demand: the peer user and the group info. Each is
 * looked up once and kept on the object, and its setter can fill it in ahead of time. Neither
 * reference is bound or read by the DAO, so neither survives a save and reload.
 */
package com.obvinor.puss.model;

import com.obvinor.puss.db.DbQunInfo;
import com.obvinor.puss.db.DbUser;
import com.obvinor.puss.ui.PussApplication;

public class PussListMsg {

    /**
     * Boxed so that null can mean "not yet inserted". The DAO then leaves _id unbound and writes
     * back the generated row id after the insert.
     */
    private Long id;
    private long muid;
    private long msgid;
    private long msgct;
    private int noread;
    private String msgtitle;
    private String msgsubtitle;
    private String msgexctitle;
    private String msgicon;
    private int msgtype;
    private String msggroup;
    private long qid;
    private long fromuid;
    private long touid;
    private int sticky;
    private int origin;
    private String other;
    private int msgstatus;
    private int msgflag;
    private long otherid;
    private long msid;
    private int post_help;
    private int post_reply;

    /**
     * Cache for getPussUser. It is not a table column.
     */
    private PussUser pussUser;

    /**
     * The user to show for this entry is whoever is not the current app user.
     */
    public PussUser getPussUser() {
        if (pussUser == null) {
            // The comparison uses the app-wide muid, not this entity's muid field. Example: app
            // muid 7, fromuid 7, touid 9 loads user 9; fromuid 9, touid 7 also loads user 9. If
            // the lookup yields null, nothing is cached and the lookup runs again on the next
            // call.
            pussUser = DbUser.getUserByUid(PussApplication.getInstance().getMuid() == fromuid ? touid : fromuid);
        }
        return pussUser;
    }

    /**
     * Pre-seeding skips the database lookup. Passing null brings back the lazy load on the next
     * getPussUser.
     */
    public void setPussUser(PussUser pussUser) {
        this.pussUser = pussUser;
    }

    /**
     * Cache for getGroupInfo, keyed only by qid. Changing qid later does not clear it.
     */
    private PussGroupInfo groupInfo;

    public PussGroupInfo getGroupInfo() {
        if (groupInfo == null) {
            // Loaded from the group store by qid on first use. A null result is not cached, so
            // later calls retry.
            groupInfo = DbQunInfo.getGroupInfo(qid);
        }
        return groupInfo;
    }

    /**
     * Lets callers supply group info they already hold, which avoids the lookup.
     */
    public void setGroupInfo(PussGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * Empty constructor. Fields stay at Java defaults (id null, numbers 0, strings null) until
     * set.
     */
    public PussListMsg() {
    }

    public PussListMsg(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the DAO's column ordinals 0 to 22, because readEntity calls this
     * constructor positionally. Reordering either side silently swaps same-typed values.
     */
    public PussListMsg(Long id, long muid, long msgid, long msgct, int noread, String msgtitle, String msgsubtitle, String msgexctitle, String msgicon, int msgtype, String msggroup, long qid, long fromuid, long touid, int sticky, int origin, String other, int msgstatus, int msgflag, long otherid, long msid, int post_help, int post_reply) {
        this.id = id;
        this.muid = muid;
        this.msgid = msgid;
        this.msgct = msgct;
        this.noread = noread;
        this.msgtitle = msgtitle;
        this.msgsubtitle = msgsubtitle;
        this.msgexctitle = msgexctitle;
        this.msgicon = msgicon;
        this.msgtype = msgtype;
        this.msggroup = msggroup;
        this.qid = qid;
        this.fromuid = fromuid;
        this.touid = touid;
        this.sticky = sticky;
        this.origin = origin;
        this.other = other;
        this.msgstatus = msgstatus;
        this.msgflag = msgflag;
        this.otherid = otherid;
        this.msid = msid;
        this.post_help = post_help;
        this.post_reply = post_reply;
    }

    public Long getId() {
        return id;
    }

    /**
     * A Long, so null is allowed. The DAO treats null as a new row that needs a generated key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public long getMuid() {
        return muid;
    }

    public void setMuid(long muid) {
        this.muid = muid;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public long getMsgct() {
        return msgct;
    }

    public void setMsgct(long msgct) {
        this.msgct = msgct;
    }

    public int getNoread() {
        return noread;
    }

    public void setNoread(int noread) {
        this.noread = noread;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public String getMsgsubtitle() {
        return msgsubtitle;
    }

    public void setMsgsubtitle(String msgsubtitle) {
        this.msgsubtitle = msgsubtitle;
    }

    public String getMsgexctitle() {
        return msgexctitle;
    }

    public void setMsgexctitle(String msgexctitle) {
        this.msgexctitle = msgexctitle;
    }

    public String getMsgicon() {
        return msgicon;
    }

    public void setMsgicon(String msgicon) {
        this.msgicon = msgicon;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getMsggroup() {
        return msggroup;
    }

    public void setMsggroup(String msggroup) {
        this.msggroup = msggroup;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getFromuid() {
        return fromuid;
    }

    public void setFromuid(long fromuid) {
        this.fromuid = fromuid;
    }

    public long getTouid() {
        return touid;
    }

    public void setTouid(long touid) {
        this.touid = touid;
    }

    public int getSticky() {
        return sticky;
    }

    public void setSticky(int sticky) {
        this.sticky = sticky;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getMsgstatus() {
        return msgstatus;
    }

    public void setMsgstatus(int msgstatus) {
        this.msgstatus = msgstatus;
    }

    public int getMsgflag() {
        return msgflag;
    }

    public void setMsgflag(int msgflag) {
        this.msgflag = msgflag;
    }

    public long getOtherid() {
        return otherid;
    }

    public void setOtherid(long otherid) {
        this.otherid = otherid;
    }

    public long getMsid() {
        return msid;
    }

    public void setMsid(long msid) {
        this.msid = msid;
    }

    public int getPost_help() {
        return post_help;
    }

    public void setPost_help(int post_help) {
        this.post_help = post_help;
    }

    public int getPost_reply() {
        return post_reply;
    }

    /**
     * The last column, ordinal 22. Any new field must be added to the constructor, the DAO bind
     * and read code, and the table definition, all in the same position.
     */
    public void setPost_reply(int post_reply) {
        this.post_reply = post_reply;
    }

}

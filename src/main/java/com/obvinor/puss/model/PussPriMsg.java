/*
 * Represents a private message that is both decoded from server JSON and kept locally. The
 * JSONField annotations map short wire names such as uid, c, tp, ct and f onto the fields.
 * getMessage checks a raw string and parses it with fastjson into a PussModel wrapper, returning
 * null when the check fails. getMsggroup returns the stored group key, or derives one from the two
 * uids when none is set. getPussUser loads the sender on demand and caches it.
 */
package com.obvinor.puss.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbUser;

public class PussPriMsg {

    /**
     * Local primary key, boxed so it can be null before the message is stored. It has no JSONField
     * mapping.
     */
    private Long pkid;
    private long muid;
    @JSONField(name = "msgid")
    private long msgid; // 服务端消息id
    @JSONField(name = "uid")
    private long fromuid; // 消息来源uid
    @JSONField(name = "touid")
    private long touid; // 目标对象uid
    @JSONField(name = "c")
    private String msgcontent;
    @JSONField(name = "exc")
    private String msgexcontent;
    @JSONField(name = "tp")
    private int msgtype;
    @JSONField(name = "ct")
    private long msgct; // 时间戳
    /**
     * Declared long here, unlike the int msgstatus on the list entity, so copying between the two
     * needs a cast.
     */
    private long msgstatus;
    private String msggroup;
    private int all;
    @JSONField(name = "f")
    private int origin;
    private int sendflag;
    private int gaptype;
    private int scope;
    private String other;
    private String hello;

    /**
     * Cache for getPussUser, filled on first access.
     */
    private PussUser pussUser;

    /**
     * Unlike the list entity, this always resolves the sender (fromuid), whichever side the
     * current user is on.
     */
    public PussUser getPussUser() {
        if (pussUser == null) {
            // If the lookup returns null, nothing is cached and the next call tries again.
            pussUser = DbUser.getUserByUid(fromuid);
        }
        return pussUser;
    }

    public void setPussUser(PussUser pussUser) {
        this.pussUser = pussUser;
    }

    /**
     * Returns null when the string fails the UrlUtils.isGoogObjectJson check, so callers must
     * handle null before using the result.
     */
    public static PussModel<PussPriMsg> getMessage(String messageData) {
        if (UrlUtils.isGoogObjectJson(messageData)) {
            // The anonymous TypeReference subclass keeps the generic argument, so the payload
            // inside PussModel is built as PussPriMsg rather than a generic map.
            return JSON.parseObject(messageData, new TypeReference<PussModel<PussPriMsg>>() {
            });
        }
        return null;
    }

    public String getMsggroup() {
        // Both null and "" count as unset here.
        if (TextUtils.isEmpty(msggroup)) {
            // smaller uid first, so both directions share one group key
            return this.fromuid < this.touid ? this.fromuid + "," + this.touid : this.touid + "," + this.fromuid;
        }
        return msggroup;
    }

    public PussPriMsg() {
    }

    public PussPriMsg(Long pkid) {
        this.pkid = pkid;
    }

    /**
     * Parameter order matters for positional construction. msgstatus is a long here.
     */
    public PussPriMsg(Long pkid, long muid, long msgid, long fromuid, long touid, String msgcontent, String msgexcontent, int msgtype, long msgct, long msgstatus, String msggroup, int all, int origin, int sendflag, int gaptype, int scope, String other, String hello) {
        this.pkid = pkid;
        this.muid = muid;
        this.msgid = msgid;
        this.fromuid = fromuid;
        this.touid = touid;
        this.msgcontent = msgcontent;
        this.msgexcontent = msgexcontent;
        this.msgtype = msgtype;
        this.msgct = msgct;
        this.msgstatus = msgstatus;
        this.msggroup = msggroup;
        this.all = all;
        this.origin = origin;
        this.sendflag = sendflag;
        this.gaptype = gaptype;
        this.scope = scope;
        this.other = other;
        this.hello = hello;
    }

    public Long getPkid() {
        return pkid;
    }

    public void setPkid(Long pkid) {
        this.pkid = pkid;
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

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public String getMsgexcontent() {
        return msgexcontent;
    }

    public void setMsgexcontent(String msgexcontent) {
        this.msgexcontent = msgexcontent;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public long getMsgct() {
        return msgct;
    }

    public void setMsgct(long msgct) {
        this.msgct = msgct;
    }

    public long getMsgstatus() {
        return msgstatus;
    }

    public void setMsgstatus(long msgstatus) {
        this.msgstatus = msgstatus;
    }

    /**
     * Setting null or "" makes getMsggroup fall back to the key derived from the uids.
     */
    public void setMsggroup(String msggroup) {
        this.msggroup = msggroup;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getSendflag() {
        return sendflag;
    }

    public void setSendflag(int sendflag) {
        this.sendflag = sendflag;
    }

    public int getGaptype() {
        return gaptype;
    }

    public void setGaptype(int gaptype) {
        this.gaptype = gaptype;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getHello() {
        return hello;
    }

    public void setHello(String hello) {
        this.hello = hello;
    }
}

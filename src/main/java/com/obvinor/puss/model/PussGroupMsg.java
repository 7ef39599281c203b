/*
 * Holds one message record. getMessage fills it from server JSON, and PussGroupMsgDao reads and
 * writes it to the puss_group_msg table. fastjson maps short JSON keys onto fields through the
 * JSONField annotations, while the DAO uses the all-fields constructor and the getters and
 * setters. The sender's PussUser has no column; getPussUser fetches it by fromuid on first use and
 * keeps it.
 */
package com.obvinor.puss.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.UrlUtils;
import com.obvinor.puss.db.DbUser;

public class PussGroupMsg {

    /**
     * serialize = false keeps the local row key out of JSON output; the field stays null until the
     * DAO inserts the row or it is set.
     */
    @JSONField(serialize = false)
    private Long pkid;

    /**
     * The JSON key id fills msgid and gid fills qid; fields without a name attribute, such as
     * muid, use their own names as keys.
     */
    @JSONField(name="id")
    private long msgid;

    @JSONField(name="gid")
    private long qid;

    @JSONField(name="msid")
    private long msid;

    private long muid;

    private long touid;

    @JSONField(name="c")
    private String msgcontent;

    @JSONField(name="exc")
    private String msgexcontent;

    @JSONField(name="tp")
    private int msgtype;

    @JSONField(name="ct")
    private long msgct;

    private int msgstatus;

    @JSONField(name="all")
    private int all;

    @JSONField(name="f")
    private int origin;

    private int sendflag;

    private int gaptype;

    private int noticetype;

    private String other;

    private int scope;

    @JSONField(name="uid")
    private long fromuid;

    /**
     * Cache filled by getPussUser; PussGroupMsgDao has no column for it, so it is never stored
     * with the message.
     */
    private PussUser pussUser;

    public PussGroupMsg() {
    }

    /**
     * Prints the pussUser field directly rather than calling getPussUser, so logging a message
     * never triggers a user lookup.
     */
    @Override
    public String toString() {
        return "PussGroupMsg{" +
                "pkid=" + pkid +
                ", msgid=" + msgid +
                ", qid=" + qid +
                ", msid=" + msid +
                ", muid=" + muid +
                ", touid=" + touid +
                ", msgcontent='" + msgcontent + '\'' +
                ", msgexcontent='" + msgexcontent + '\'' +
                ", msgtype=" + msgtype +
                ", msgct=" + msgct +
                ", msgstatus=" + msgstatus +
                ", all=" + all +
                ", origin=" + origin +
                ", sendflag=" + sendflag +
                ", gaptype=" + gaptype +
                ", noticetype=" + noticetype +
                ", other='" + other + '\'' +
                ", scope=" + scope +
                ", fromuid=" + fromuid +
                ", pussUser=" + pussUser +
                '}';
    }

    // 用于接收服务器发来的信息
    public static PussModel<PussGroupMsg> getMessage(String msg){
        // The result stays null unless UrlUtils.isGoogObjectJson accepts msg, so callers must
        // handle null for rejected input.
        PussModel<PussGroupMsg> resultModel=null;
        if(UrlUtils.isGoogObjectJson(msg)){
            // The anonymous TypeReference subclass keeps the full generic type available at
            // runtime, which fastjson needs to build PussGroupMsg objects for the type argument
            // instead of plain JSON objects.
            resultModel= JSON.parseObject(msg, new TypeReference<PussModel<PussGroupMsg>>(){});
        }
        return resultModel;
    }

    public PussGroupMsg(Long pkid) {
        this.pkid = pkid;
    }

    /**
     * Argument order matches the column order PussGroupMsgDao.readEntity passes. Only pkid may be
     * null, because the other boxed arguments are unboxed into primitive fields and a null there
     * throws NullPointerException.
     */
    public PussGroupMsg(Long pkid, long msgid, long qid, Long msid, Long muid, Long touid, String msgcontent, String msgexcontent, Integer msgtype, Long msgct, Integer msgstatus, Integer all, Integer origin, Integer sendflag, Integer gaptype, Integer noticetype, String other, Integer scope, long fromuid) {
        this.pkid = pkid;
        this.msgid = msgid;
        this.qid = qid;
        this.msid = msid;
        this.muid = muid;
        this.touid = touid;
        this.msgcontent = msgcontent;
        this.msgexcontent = msgexcontent;
        this.msgtype = msgtype;
        this.msgct = msgct;
        this.msgstatus = msgstatus;
        this.all = all;
        this.origin = origin;
        this.sendflag = sendflag;
        this.gaptype = gaptype;
        this.noticetype = noticetype;
        this.other = other;
        this.scope = scope;
        this.fromuid = fromuid;
    }

    public Long getPkid() {
        return pkid;
    }

    public void setPkid(Long pkid) {
        this.pkid = pkid;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    /**
     * Boxed getters and setters wrap primitive fields: the getters never return null, and passing
     * null to a setter such as setMsid throws NullPointerException while unboxing.
     */
    public Long getMsid() {
        return msid;
    }

    public void setMsid(Long msid) {
        this.msid = msid;
    }

    public Long getMuid() {
        return muid;
    }

    public void setMuid(Long muid) {
        this.muid = muid;
    }

    public Long getTouid() {
        return touid;
    }

    public void setTouid(Long touid) {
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

    public Integer getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(Integer msgtype) {
        this.msgtype = msgtype;
    }

    public Long getMsgct() {
        return msgct;
    }

    public void setMsgct(Long msgct) {
        this.msgct = msgct;
    }

    public Integer getMsgstatus() {
        return msgstatus;
    }

    public void setMsgstatus(Integer msgstatus) {
        this.msgstatus = msgstatus;
    }

    public Integer getAll() {
        return all;
    }

    public void setAll(Integer all) {
        this.all = all;
    }

    public Integer getOrigin() {
        return origin;
    }

    public void setOrigin(Integer origin) {
        this.origin = origin;
    }

    public Integer getSendflag() {
        return sendflag;
    }

    public void setSendflag(Integer sendflag) {
        this.sendflag = sendflag;
    }

    public Integer getGaptype() {
        return gaptype;
    }

    public void setGaptype(Integer gaptype) {
        this.gaptype = gaptype;
    }

    public Integer getNoticetype() {
        return noticetype;
    }

    public void setNoticetype(Integer noticetype) {
        this.noticetype = noticetype;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public Integer getScope() {
        return scope;
    }

    public void setScope(Integer scope) {
        this.scope = scope;
    }

    public long getFromuid() {
        return fromuid;
    }

    public void setFromuid(long fromuid) {
        this.fromuid = fromuid;
    }

    /**
     * Looks up the sender by fromuid only while the cache is empty. A null result from DbUser is
     * retried on every later call, and changing fromuid afterwards does not replace a user already
     * cached.
     */
    public PussUser getPussUser(){
        if(pussUser==null){
            pussUser= DbUser.getUserByUid(fromuid);
        }
        return pussUser;
    }

    /**
     * A user set here replaces any cached one and skips the DbUser lookup until it is set back to
     * null.
     */
    public void setPussUser(PussUser pussUser) {
        this.pussUser = pussUser;
    }
}

/*
 * Holds one notice record that fastjson converts to and from JSON and that GroupNoticeDao stores
 * as a table row. @JSONField binds several fields to JSON keys that differ from their Java names,
 * while muid, userType and other keep their own names. The DAO writes rows through the getters and
 * reads them back through the full constructor, so the field set and the constructor's parameter
 * order are tied to its column list.
 */
package com.obvinor.puss.model;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupNotice {

    /**
     * msgId is a boxed Long so it can be null before the row is inserted; GroupNoticeDao then
     * leaves the key unbound and later stores the generated row id back here.
     */
    @JSONField(name="id")
    private Long msgId;
    private long muid;
    /**
     * This field is serialized under the key "touid" rather than "fromUid"; fromName and fromHead
     * below are renamed the same way, to "tonick" and "thead".
     */
    @JSONField(name="touid")
    private long fromUid;
    @JSONField(name="tonick")
    private String fromName;
    @JSONField(name="thead")
    private String fromHead;
    private int userType;
    @JSONField(name="status")
    private int msgStatus;
    @JSONField(name="content")
    private String msgContent;
    @JSONField(name="ct")
    private long msgCt;
    @JSONField(name="type")
    private int msgType;
    @JSONField(name="gid")
    private long qid;
    @JSONField(name="gname")
    private String qname;
    @JSONField(name="gpic")
    private String qhead;
    private String other;
    @JSONField(name="isdo")
    private int isdo;

    /**
     * Leaves every field at its default: null for msgId and the strings, and zero for the numbers.
     * A no-argument constructor lets fastjson create an instance before it sets the parsed fields.
     */
    public GroupNotice() {
    }

    public GroupNotice(Long msgId) {
        this.msgId = msgId;
    }

    /**
     * The parameters follow the column order of GroupNoticeDao.Properties. readEntity passes
     * cursor columns to this constructor by position, so any reordered or inserted parameter must
     * be mirrored there.
     */
    public GroupNotice(Long msgId, long muid, long fromUid, String fromName, String fromHead, int userType, int msgStatus, String msgContent, long msgCt, int msgType, long qid, String qname, String qhead, String other, int isdo) {
        this.msgId = msgId;
        this.muid = muid;
        this.fromUid = fromUid;
        this.fromName = fromName;
        this.fromHead = fromHead;
        this.userType = userType;
        this.msgStatus = msgStatus;
        this.msgContent = msgContent;
        this.msgCt = msgCt;
        this.msgType = msgType;
        this.qid = qid;
        this.qname = qname;
        this.qhead = qhead;
        this.other = other;
        this.isdo = isdo;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public long getMuid() {
        return muid;
    }

    public void setMuid(long muid) {
        this.muid = muid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public long getMsgCt() {
        return msgCt;
    }

    public void setMsgCt(long msgCt) {
        this.msgCt = msgCt;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public String getQname() {
        return qname;
    }

    public void setQname(String qname) {
        this.qname = qname;
    }

    public String getQhead() {
        return qhead;
    }

    public void setQhead(String qhead) {
        this.qhead = qhead;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getIsdo() {
        return isdo;
    }

    public void setIsdo(int isdo) {
        this.isdo = isdo;
    }
}

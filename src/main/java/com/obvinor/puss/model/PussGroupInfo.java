/*
 * Carries fields read from a JSON object and parses a response wrapped in PussModel into instances
 * of this class using fastjson. @JSONField binds many fields to shorter JSON keys, such as qid to
 * "gid" and cuid to "uid", while fields without the annotation use their own names. getGroupInfo
 * is the entry point for raw JSON: it first checks the string with UrlUtils.isGoogObjectJson and
 * returns null when that check fails.
 */
package com.obvinor.puss.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.obvinor.puss.chat.group.model.PussTag;
import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.common.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息
 */
public class PussGroupInfo {

    /**
     * readNumber and tagList are not set by the full constructor, so objects built that way keep 0
     * and an empty list for them.
     */
    private int readNumber;
    /**
     * Starts as an empty ArrayList so that getTagList returns a usable list even when no tags were
     * parsed; calling setTagList(null) removes that guarantee.
     */
    private List<PussTag> tagList = new ArrayList<>();

    /**
     * The field is a primitive long, yet the constructor and setter take a Long and the getter
     * returns a Long. Passing null to either the constructor or the setter unboxes it and throws
     * NullPointerException.
     */
    @JSONField(name = "gid")
    private long qid;
    @JSONField(name = "gnum")
    private long qnum;
    @JSONField(name = "uid")
    private long cuid;
    @JSONField(name = "name")
    private String qname;
    @JSONField(name = "head")
    private String qicon;
    @JSONField(name = "notice")
    private String qnotice;
    @JSONField(name = "intro")
    private String qdesc;
    private int qtype;
    private int qstatus;
    private long qct;//创建时间
    @JSONField(name = "top")
    private int qtop;//置顶
    private int qlevel;//等级

    @JSONField(name = "mnum")
    private int qmnum;//人数
    @JSONField(name = "role")
    private int qrole;
    private String qactivity;
    private String qtag;
    private String other;
    private int notify; //推送
    private int active;
    @JSONField(name = "lordNick")
    private String qnick;//主的昵称
    private long muid;

    public PussGroupInfo() {
    }

    public PussGroupInfo(Long qid) {
        this.qid = qid;
    }

    /**
     * The parameters follow field declaration order from qid to muid. qid must not be null,
     * because it is unboxed into the primitive field.
     */
    public PussGroupInfo(Long qid, long qnum, long cuid, String qname, String qicon, String qnotice, String qdesc, int qtype, int qstatus, long qct, int qtop,int qlevel, int qmnum, int qrole, String qactivity, String qtag, String other, int notify, int active, String qnick, long muid) {
        this.qid = qid;
        this.qnum = qnum;
        this.cuid = cuid;
        this.qname = qname;
        this.qicon = qicon;
        this.qnotice = qnotice;
        this.qdesc = qdesc;
        this.qtype = qtype;
        this.qstatus = qstatus;
        this.qct = qct;
        this.qtop = qtop;
        this.qlevel = qlevel;
        this.qmnum = qmnum;
        this.qrole = qrole;
        this.qactivity = qactivity;
        this.qtag = qtag;
        this.other = other;
        this.notify = notify;
        this.active = active;
        this.qnick = qnick;
        this.muid = muid;
    }

    /**
     * Returns null without parsing when UrlUtils.isGoogObjectJson rejects the string, so every
     * caller must check the result for null.
     */
    public static PussModel<PussGroupInfo> getGroupInfo(String json) {
        if (UrlUtils.isGoogObjectJson(json)) {
            // The anonymous TypeReference subclass keeps the full generic type
            // PussModel<PussGroupInfo> at runtime. This lets fastjson build PussGroupInfo objects
            // inside the wrapper instead of generic maps.
            return JSON.parseObject(json,
                    new TypeReference<PussModel<PussGroupInfo>>() {
                    });
        }
        return null;
    }

    public long getMuid() {
        return muid;
    }

    public void setMuid(long muid) {
        this.muid = muid;
    }

    public int getReadNumber() {
        return readNumber;
    }

    public void setReadNumber(int readNumber) {
        this.readNumber = readNumber;
    }

    /**
     * Autoboxes the primitive qid, so the result is never null; an unset qid reads as 0.
     */
    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public long getQnum() {
        return qnum;
    }

    public void setQnum(long qnum) {
        this.qnum = qnum;
    }

    public long getCuid() {
        return cuid;
    }

    public void setCuid(long cuid) {
        this.cuid = cuid;
    }

    public String getQname() {
        return qname;
    }

    public void setQname(String qname) {
        this.qname = qname;
    }

    public String getQicon() {
        return qicon;
    }

    public void setQicon(String qicon) {
        this.qicon = qicon;
    }

    public String getQnotice() {
        return qnotice;
    }

    public void setQnotice(String qnotice) {
        this.qnotice = qnotice;
    }

    public String getQdesc() {
        return qdesc;
    }

    public void setQdesc(String qdesc) {
        this.qdesc = qdesc;
    }

    public int getQtype() {
        return qtype;
    }

    public void setQtype(int qtype) {
        this.qtype = qtype;
    }

    public int getQstatus() {
        return qstatus;
    }

    public void setQstatus(int qstatus) {
        this.qstatus = qstatus;
    }

    public long getQct() {
        return qct;
    }

    public void setQct(long qct) {
        this.qct = qct;
    }

    public int getQtop() {
        return qtop;
    }

    public void setQtop(int qtop) {
        this.qtop = qtop;
    }

    public int getQlevel() {
        return qlevel;
    }

    public void setQlevel(int qlevel) {
        this.qlevel = qlevel;
    }

    public int getQmnum() {
        return qmnum;
    }

    public void setQmnum(int qmnum) {
        this.qmnum = qmnum;
    }

    public int getQrole() {
        return qrole;
    }

    public void setQrole(int qrole) {
        this.qrole = qrole;
    }

    public String getQactivity() {
        return qactivity;
    }

    public void setQactivity(String qactivity) {
        this.qactivity = qactivity;
    }

    public String getQtag() {
        return qtag;
    }

    public void setQtag(String qtag) {
        this.qtag = qtag;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getNotify() {
        return notify;
    }

    public void setNotify(int notify) {
        this.notify = notify;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getQnick() {
        return qnick;
    }

    public void setQnick(String qnick) {
        this.qnick = qnick;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it alter this object's tags.
     */
    public List<PussTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<PussTag> tagList) {
        this.tagList = tagList;
    }
}

/*
 * A plain mutable holder of fifteen values with no behaviour beyond its getters and setters. Every
 * field uses a wrapper type or String, so each one may be null and starts as null, unlike the
 * primitive fields of GroupNotice.
 */
package com.obvinor.puss.model;

public class NgpUploadFail {

    private Long id;
    private Long uid;
    private String content;
    private String title;
    /**
     * type is an Integer, so any code that compares it with an int or passes it where an int is
     * expected unboxes it, and that throws NullPointerException while the value is still null.
     */
    private Integer type;
    private Long pdid;
    private Long tid;
    /**
     * successMids, leftFilePaths, successAudioMid, leftAudioPath, tags and allFilePaths are each a
     * single String. This class never splits or joins them, so any multi-value format is decided
     * by whoever fills them.
     */
    private String successMids;
    private String leftFilePaths;
    private String successAudioMid;
    private String leftAudioPath;
    private String tags;
    /**
     * uploadDate is a Long rather than a primitive, so an unset date is null, not zero.
     */
    private Long uploadDate;
    private String allFilePaths;
    private Long pid;

    public NgpUploadFail() {
    }

    /**
     * Sets only id; the other fourteen fields stay null until their setters are called.
     */
    public NgpUploadFail(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow the field order, with id first and pid last. Callers passing values by
     * position must keep that order if fields are added.
     */
    public NgpUploadFail(Long id, Long uid, String content, String title, Integer type, Long pdid, Long tid, String successMids, String leftFilePaths, String successAudioMid, String leftAudioPath, String tags, Long uploadDate, String allFilePaths, Long pid) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.title = title;
        this.type = type;
        this.pdid = pdid;
        this.tid = tid;
        this.successMids = successMids;
        this.leftFilePaths = leftFilePaths;
        this.successAudioMid = successAudioMid;
        this.leftAudioPath = leftAudioPath;
        this.tags = tags;
        this.uploadDate = uploadDate;
        this.allFilePaths = allFilePaths;
        this.pid = pid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getPdid() {
        return pdid;
    }

    public void setPdid(Long pdid) {
        this.pdid = pdid;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public String getSuccessMids() {
        return successMids;
    }

    public void setSuccessMids(String successMids) {
        this.successMids = successMids;
    }

    public String getLeftFilePaths() {
        return leftFilePaths;
    }

    public void setLeftFilePaths(String leftFilePaths) {
        this.leftFilePaths = leftFilePaths;
    }

    public String getSuccessAudioMid() {
        return successAudioMid;
    }

    public void setSuccessAudioMid(String successAudioMid) {
        this.successAudioMid = successAudioMid;
    }

    public String getLeftAudioPath() {
        return leftAudioPath;
    }

    public void setLeftAudioPath(String leftAudioPath) {
        this.leftAudioPath = leftAudioPath;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getAllFilePaths() {
        return allFilePaths;
    }

    public void setAllFilePaths(String allFilePaths) {
        this.allFilePaths = allFilePaths;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }
}

package com.obvinor.puss.model;

import java.io.Serializable;

/**
 * One file of an UploadTask: what the upload requests send about it and what the server answered.
 * Serializable so UploadService can take it in an Intent.
 */
public class PussUpload implements Serializable {

    /**
     * Null until the row is inserted; PussUploadDao then sets it from the new row id.
     */
    private Long id;
    /** Id of the UploadTask this file belongs to. */
    private long taskid;
    private long muid;
    private int from;
    private int type;
    private long timestamp;
    private long size;
    /** Fingerprint of the file, sent so the server can tell a file it already has. */
    private String sha1;
    /** Upload channel sent with every request about this file. */
    private String upchannel;
    /** Local path of the file. */
    private String uri;
    private String suffix;
    private String name;
    /** State of the file on this side, set through DbUploadFile.updateState. */
    private int local_state;
    /** Status the server answered: 1 and 2 need no data sent, 3 and 4 give an upload address. */
    private int server_state;
    /** Media id the server gave the file. */
    private String mid;
    /** Upload id for the socket upload. */
    private String upid;
    /** Host and port of the upload socket, split from the server's "host:port". */
    private String server_ip;
    /**
     * Kept as text, the way it comes from splitting "host:port".
     */
    private String server_port;
    /** Bytes already sent, the position a socket upload resumes from. */
    private long progress;

    /**
     * Fields keep Java defaults: 0 for the numbers, states and progress, null for the strings and
     * id.
     */
    public PussUpload() {
    }

    public PussUpload(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the column order of PussUploadDao, which calls this by position.
     * Neighbours of the same type, such as from and type or the string run sha1 to name, would
     * swap silently if reordered.
     */
    public PussUpload(Long id, long taskid, long muid, int from, int type, long timestamp, long size, String sha1, String upchannel, String uri, String suffix, String name, int local_state, int server_state, String mid, String upid, String server_ip, String server_port, long progress) {
        this.id = id;
        this.taskid = taskid;
        this.muid = muid;
        this.from = from;
        this.type = type;
        this.timestamp = timestamp;
        this.size = size;
        this.sha1 = sha1;
        this.upchannel = upchannel;
        this.uri = uri;
        this.suffix = suffix;
        this.name = name;
        this.local_state = local_state;
        this.server_state = server_state;
        this.mid = mid;
        this.upid = upid;
        this.server_ip = server_ip;
        this.server_port = server_port;
        this.progress = progress;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTaskid() {
        return taskid;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }

    public long getMuid() {
        return muid;
    }

    public void setMuid(long muid) {
        this.muid = muid;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getUpchannel() {
        return upchannel;
    }

    public void setUpchannel(String upchannel) {
        this.upchannel = upchannel;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLocal_state() {
        return local_state;
    }

    public void setLocal_state(int local_state) {
        this.local_state = local_state;
    }

    public int getServer_state() {
        return server_state;
    }

    public void setServer_state(int server_state) {
        this.server_state = server_state;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getServer_port() {
        return server_port;
    }

    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Also written back to the row, so a restarted upload resumes from the stored value rather
     * than 0.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }

}

/*
 * Describes one upload job: where its file comes from (the UPLOAD_FROM_ codes), whether it is
 * audio or an image, its progress state and the owning muid. The media constructor starts a task
 * in UPLOAD_TASK_INIT, stamps it with the current time and stores the content path in the audio or
 * picture field according to type. addMediaTask turns a file path into a PussUpload record and
 * saves it through DbUploadFile. The record carries the task's id, muid, source, timestamp and
 * type, plus the file's size, name, suffix and fingerprint. Since addMediaTask copies getId() into
 * the record's taskid, setting the id first is what links the record to the task.
 */
package com.obvinor.puss.model;

import com.obvinor.puss.db.DbUploadFile;
import com.obvinor.puss.upload.UploadUtils;

import java.io.File;
import java.io.Serializable;

public class UploadTask implements Serializable {
	
	/**
	 * Values for task_state. In this class only UPLOAD_TASK_INIT is ever assigned, by the media
	 * constructor.
	 */
	public static final int UPLOAD_TASK_INIT = 0;
	public static final int UPLOAD_TASK_START = 1;
	public static final int UPLOAD_TASK_ING = 2;
	public static final int UPLOAD_TASK_END = 3;
	public static final int UPLOAD_TASK_ERR = 4;
	
	/** 上传任务文件来源类型 */
	public static final int UPLOAD_FROM_GROUP = 1;
	public static final int UPLOAD_FROM_LETTER = 2;
	public static final int UPLOAD_FROM_QICON = 3;
	public static final int UPLOAD_FROM_UICON = 4;
	public static final int UPLOAD_FROM_UBACK = 5;
	
	/** 上传任务数据类型 */
	public static final int UPLOAD_TYPE_AUDIO = 1;
	public static final int UPLOAD_TYPE_IMAGE = 2;
	
    /** 任务ID */
    private Long id;
    
    /** 文件来源分组 */
    private int from;
    
    /** 数据类型: 声音 图片 */
    private int type;
    
    /** 任务状态: 初始化 进行中 结束 error */
    private Integer task_state;
    
    /**
     * Copied into each PussUpload record that addMediaTask builds.
     */
    private long muid;
    
    private String other;
    private long timestamp;
    private String content_text;
    private String content_audio;
    private String content_pic;

    /**
     * from and type are Integer and are unboxed on assignment, so a null for either throws a
     * NullPointerException. A type other than audio or image stores the content in neither field,
     * and id and content_text stay null.
     */
    public UploadTask(long muid, Integer from, Integer type, String content) {
    	
    	this.from = from;
    	this.type = type;
    	this.task_state = UPLOAD_TASK_INIT;
    	this.timestamp = System.currentTimeMillis();
    	this.muid = muid;
    	
    	if(type == UPLOAD_TYPE_AUDIO) {
    		this.content_audio = content;
    	} else if (type == UPLOAD_TYPE_IMAGE){
    		this.content_pic = content;
    	}
    	
    }
    
    /**
     * uri is treated as a local file path: the size, name and fingerprint all come from the file
     * at that path, and File.length returns 0 if the file is missing.
     */
    public void addMediaTask(String uri, String suffix) {
    		
    	PussUpload mUploadFile = new PussUpload();
    	
    	mUploadFile.setTaskid(this.getId());
    	mUploadFile.setMuid(this.getMuid());
    	mUploadFile.setFrom(this.getFrom());
    	mUploadFile.setTimestamp(this.getTimestamp());
    	mUploadFile.setType(this.getType());
    	
    	File file = new File(uri);
    	mUploadFile.setSize(file.length());
    	
    	// The string returned by UploadUtils.computeFileFingerprint is stored in the record's sha1
    	// field.
    	String sha1 = UploadUtils.computeFileFingerprint(file);
    	mUploadFile.setSha1(sha1);
    	
    	// Each record made here gets the same fixed upload channel value.
    	String channel = "3";
    	mUploadFile.setUpchannel(channel);
    	
    	mUploadFile.setUri(uri);
    	mUploadFile.setSuffix(suffix);
    	mUploadFile.setName(file.getName());
    	
    	// insertOrReplaceFile returns the stored row id, which is then written back onto the
    	// record.
    	long id = DbUploadFile.insertOrReplaceFile(mUploadFile);
    	mUploadFile.setId(id);
    }
    
    public UploadTask() {
    
	}

    public UploadTask(Long id) {
        this.id = id;
    }

    /**
     * Sets every field as given, task_state and timestamp included, unlike the media constructor,
     * which forces INIT and the current time.
     */
    public UploadTask(Long id, int from, String content_text,
			String content_audio, String content_pic, int type,
			Integer task_state, long muid, String other, long timestamp) {
		super();
		this.id = id;
		this.from = from;
		this.content_text = content_text;
		this.content_audio = content_audio;
		this.content_pic = content_pic;
		this.type = type;
		this.task_state = task_state;
		this.muid = muid;
		this.other = other;
		this.timestamp = timestamp;
	}

	public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getFrom() {
        return this.from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getContent_text() {
        return this.content_text;
    }

    public void setContent_text(String content_text) {
        this.content_text = content_text;
    }

    public String getContent_audio() {
        return this.content_audio;
    }

    public void setContent_audio(String content_audio) {
        this.content_audio = content_audio;
    }

    public String getContent_pic() {
        return this.content_pic;
    }

    public void setContent_pic(String content_pic) {
        this.content_pic = content_pic;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null for tasks built with the no-argument or id-only constructor until a state is set.
     */
    public Integer getTask_state() {
        return this.task_state;
    }

    public void setTask_state(Integer task_state) {
        this.task_state = task_state;
    }

    public long getMuid() {
        return this.muid;
    }

    public void setMuid(long muid) {
        this.muid = muid;
    }

    public String getOther() {
        return this.other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}

/*
 * Carries one message-related notification over the event bus: flag says which kind, and the other
 * fields hold the payload that kind needs. The send job posts it with SEND_NO, or with SEND_OK
 * plus the parsed reply in msgModel. Unset fields stay null or zero, so receivers should read only
 * the payload their flag implies.
 */
package com.obvinor.puss.chat.whisper.model;

import com.obvinor.puss.common.model.PussModel;
import com.obvinor.puss.download.Version;
import com.obvinor.puss.model.PussPriMsg;

public class LetterEvent {
	public static final int LETTER_EVENT_SEND_NO = 0;
	public static final int LETTER_EVENT_SEND_OK = 1;
	public static final int LETTER_EVENT_PUSH_OK = 2;
	public static final int LETTER_EVENT_SEND_AUDIO_OK = 3;
	public static final int LETTER_EVENT_SEND_IMAGE_OK = 4;
	public static final int LETTER_EVENT_OFFLINE_OK = 5;


	public static final int POST_EVENT_HELP_OK = 6;
	public static final int POST_EVENT_REPLY_OK = 7;

	public static final int GROUP_EVENT_RE_SEND_OK = 8;

	public static final int PUSH_GROUP = 9;
	public static final int PUSH_LETTER = 10;
	public static final int PUSH_NOTICE = 11;
	public static final int PUSH_REPLY = 12;
	public static final int GROUP_EVENT_UPDATE_OK = 13;
	public static final int GROUP_EVENT_FEEDBACK_OK = 14;
	/**
	 * This value breaks the 0 to 14 sequence, so compare against the constant rather than assuming
	 * flags are contiguous.
	 */
	public static final int GROUP_EVENT_CAPTURE_OK = 1115;



	/**
	 * Defaults to 0, which equals LETTER_EVENT_SEND_NO when the no-argument constructor is used
	 * without setFlag.
	 */
	private int flag;
	private Version version;
	private PussPriMsg priMsg;

	private String captureUrl;

	private long taskId;
	private String mid;
	/**
	 * The send job fills this on SEND_OK, where the model's status may still be non-200.
	 */
	private PussModel<PussPriMsg> msgModel;

	public LetterEvent(){

	}

	public LetterEvent(int flag) {
		this.flag = flag;
	}

	/**
	 * Always sets the flag to LETTER_EVENT_PUSH_OK, whatever message is passed.
	 */
	public LetterEvent(PussPriMsg priMsg) {
		this.priMsg = priMsg;
		flag = LETTER_EVENT_PUSH_OK;
	}

	public String getCaptureUrl() {
		return captureUrl;
	}

	public void setCaptureUrl(String captureUrl) {
		this.captureUrl = captureUrl;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public PussPriMsg getPriMsg() {
		return priMsg;
	}

	public void setPriMsg(PussPriMsg priMsg) {
		this.priMsg = priMsg;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMid() {
		return mid;
	}

	public PussModel<PussPriMsg> getMsgModel() {
		return msgModel;
	}

	public void setMsgModel(PussModel<PussPriMsg> msgModel) {
		this.msgModel = msgModel;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}

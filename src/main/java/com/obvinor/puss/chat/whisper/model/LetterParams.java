/*
 * Holds sender and recipient ids plus a type; only type has accessors, so the ids are set only
 * through the constructor.
 */
package com.obvinor.puss.chat.whisper.model;

public class LetterParams {
	private long uid;
	private long touid;
	private int type;

	public LetterParams() {

	}

	public LetterParams(long uid, long touid) {
		this.uid = uid;
		this.touid = touid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}

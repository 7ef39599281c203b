package com.obvinor.puss.push;

/**
 * Posted on the EventBus when the local conversation store changed, so screens reload it and the
 * unread bubble is counted again. flag says what changed.
 */
public class PushEvent {

	/** The offline messages were fetched, or a screen wrote its newest message. */
	public static final int PUSH_OFFLINE_OK = 5;
	/** A chat group message arrived, or the joined groups changed. */
	public static final int PUSH_GROUP = 9;
	/** A private letter (or a group-creation answer) arrived. */
	public static final int PUSH_LETTER = 10;
	/** A group notice arrived. */
	public static final int PUSH_NOTICE = 11;
	/** Replies, helpful marks or event counts arrived. */
	public static final int PUSH_REPLY = 12;

	/**
	 * One of the PUSH_ constants. A notice that the user left posts PUSH_GROUP and then
	 * PUSH_NOTICE for the same push.
	 */
	public int flag;

	public PushEvent(int flag) {
		this.flag = flag;
	}
}

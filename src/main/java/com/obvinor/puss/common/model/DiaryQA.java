/*
 * Holds one reply with its author and target users, both texts, a timestamp, praise state and a
 * parent id.
 */
package com.obvinor.puss.common.model;

public class DiaryQA {
	public long id;
	public long itemId;//1帖子，2日记
	public String excontent;
	public String content;
	public String tocontent;
	public PussAccount user;
	public PussAccount touser;
	public long ct;
	public boolean isPraised;
	public int praiseNum;
	public int type;
	public long parentId;
}

package com.obvinor.puss.common.model;

/**
 * excontent is interpreted according to uid and touid, as described below.
 */
public class PostNotice {
	public int type;//系统消息类型0:六道分类的日记；5:提示微信分享，6:抽奖 7 版主通知
	public long id;
	public long ct;
	public long replyId;
	public long parentId;
	public String content;
	/**
	 *当uid为0 而 touid为0 的时候
	 *表明excontent=diaryid
	 *
	 * 当uid为0 而 touid不为0 的时候
	 *表明excontent=topicid 并且excontent=日记id(diaryid)=topicid
	 *
	 *当uid不为0的时候 eccontent=topicid
	 *diary表示日记hetopicid 表示的是日记对应的帖子id
	 */
	public String excontent;
	/**
	 * 当type为0或1的时候，表明topicid
	 */
	public long topicId;
	public int isPraised;
	public String tocontent;
	public PussAccount user;
}

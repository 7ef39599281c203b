package com.obvinor.puss.db;

import com.obvinor.puss.model.ChatGapTime;
import com.obvinor.puss.model.ChatGapTimeDao;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * Decides which chat messages open a new time section: one row per group (qid) or per letter
 * group (msgGroup) keeps the time of the message that opened the current section and how many
 * messages have come since.
 */
public class DbGapTime {

	/** A message more than five minutes after the section start opens a new section. */
	public static final long GAP_TIME = 5 * 60 * 1000L;

	/** gaptype of a message that opens a section (its time is shown above it). */
	public static final int GAP_NEW = 1;
	/** gaptype of a message inside the current section. */
	public static final int GAP_IN = 0;

	private static ChatGapTimeDao getGapTimeDao() {
		return DbHelper.getInstance().getDaoSession().getChatGapTimeDao();
	}

	private static QueryBuilder<ChatGapTime> queryBuilder() {
		return getGapTimeDao().queryBuilder();
	}

	/**
	 * Returns the gaptype of a group message sent at msgct and moves the group's section on.
	 */
	public static int updateGroupGapTime(long qid, long msgct) {
		QueryBuilder<ChatGapTime> queryBuilder = queryBuilder();
		// MsgGroup null keeps a group's row apart from the letter rows.
		queryBuilder.where(ChatGapTimeDao.Properties.Qid.eq(qid),
				ChatGapTimeDao.Properties.MsgGroup.isNull());
		ChatGapTime gap = queryBuilder.unique();
		if (gap == null) {
			gap = new ChatGapTime(qid, msgct);
		}
		return update(gap, msgct);
	}

	/**
	 * Returns the gaptype of a private letter of msgGroup sent at msgct and moves its section on.
	 */
	public static int updateLetterGapTime(String msgGroup, long msgct) {
		QueryBuilder<ChatGapTime> queryBuilder = queryBuilder();
		queryBuilder.where(ChatGapTimeDao.Properties.MsgGroup.eq(msgGroup));
		ChatGapTime gap = queryBuilder.unique();
		if (gap == null) {
			gap = new ChatGapTime(msgGroup, msgct);
		}
		return update(gap, msgct);
	}

	private static int update(ChatGapTime gap, long msgct) {
		int gaptype;
		// A row not yet stored (no id) always opens a section. With abs(), a message more than
		// five minutes before the start also opens one, e.g. start 10:00 and message 10:06 or
		// 9:54.
		if (gap.getId() == null || Math.abs(msgct - gap.getGapTime()) > GAP_TIME) {
			gap.setGapTime(msgct);
			gap.setNumber(0);
			gaptype = GAP_NEW;
		} else {
			gap.setNumber(gap.getNumber() + 1);
			gaptype = GAP_IN;
		}
		// The section start moves only on GAP_NEW; number counts the messages since it.
		getGapTimeDao().insertOrReplace(gap);
		return gaptype;
	}
}

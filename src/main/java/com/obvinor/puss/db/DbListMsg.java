package com.obvinor.puss.db;

import android.database.Cursor;

import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussListMsg;
import com.obvinor.puss.model.PussListMsgDao;
import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.push.PushFrom;
import com.obvinor.puss.ui.PussApplication;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * The conversation list: one row per conversation of the user muid, told apart by origin.
 * 100 is a chat group (one row per qid), 101 the group notices, 200 a private letter (one row per
 * msggroup), 204 the group-creation answers, 300 the replies (post_reply) and helpful marks
 * (post_help) on the user's posts. A row keeps the newest message and the unread count (noread).
 * The update methods read a row before they write it, and pushes are parsed on concurrent
 * threads: they are synchronized, so two pushes at once make one row and count both.
 */
public class DbListMsg {

	public static final int ORIGIN_GROUP = 100;
	public static final int ORIGIN_NOTICE = 101;
	public static final int ORIGIN_LETTER = 200;
	public static final int ORIGIN_CREATE = 204;
	public static final int ORIGIN_POST = 300;
	/** PushFrom.from of helpful marks; they share the ORIGIN_POST row with the replies. */
	public static final int FROM_POST_HELP = 301;

	/** msgtype of the placeholder row that makes a joined group show before its first message. */
	public static final int MSGTYPE_PLACEHOLDER = -99;

	/** Rows per page of ConversationListActivity. */
	public static final int PAGE_SIZE = 20;

	private static PussListMsgDao getListMsgDao() {
		return DbHelper.getInstance().getDaoSession().getPussListMsgDao();
	}

	private static QueryBuilder<PussListMsg> queryBuilder() {
		return getListMsgDao().queryBuilder();
	}

	private static long currentMuid() {
		return PussApplication.getInstance().getMuid();
	}

	/**
	 * Returns null if muid has no row of that origin; meant for origins kept as one row per user:
	 * notices, creation answers and posts.
	 */
	public static PussListMsg getSingleMsgByType(long muid, int origin) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Origin.eq(origin));
		// limit(1) keeps unique() from throwing if duplicate rows exist.
		queryBuilder.limit(1);
		return queryBuilder.unique();
	}

	public static PussListMsg getSingleMsgByQid(long muid, long qid, int origin) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Qid.eq(qid),
				PussListMsgDao.Properties.Origin.eq(origin));
		queryBuilder.limit(1);
		return queryBuilder.unique();
	}

	private static PussListMsg getSingleMsgByGroup(long muid, String msggroup) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Msggroup.eq(msggroup),
				PussListMsgDao.Properties.Origin.eq(ORIGIN_LETTER));
		queryBuilder.limit(1);
		return queryBuilder.unique();
	}

	private static PussListMsg newRow(long muid, int origin) {
		PussListMsg row = new PussListMsg();
		row.setMuid(muid);
		row.setOrigin(origin);
		return row;
	}

	/**
	 * Puts a group message on its group's row; isAdd counts it as unread unless the user sent it.
	 * A placeholder message only makes a row for a group that has none.
	 */
	public static synchronized long updateGroup(PussGroupMsg msg, boolean isAdd) {
		// Read once, so the lookup, the own-message check and a new row all use the same user.
		long muid = currentMuid();
		PussListMsg row = getSingleMsgByQid(muid, msg.getQid(), ORIGIN_GROUP);
		if (row == null) {
			row = newRow(muid, ORIGIN_GROUP);
			row.setQid(msg.getQid());
		} else if (msg.getMsgtype() == MSGTYPE_PLACEHOLDER) {
			return row.getId();
		}
		row.setMsgid(msg.getMsgid());
		row.setMsid(msg.getMsid());
		row.setMsgct(msg.getMsgct());
		row.setMsgtype(msg.getMsgtype());
		row.setMsgsubtitle(msg.getMsgcontent());
		row.setMsgexctitle(msg.getMsgexcontent());
		row.setFromuid(msg.getFromuid());
		row.setTouid(msg.getTouid());
		row.setMsgstatus(msg.getMsgstatus());
		// The user's own messages raise no unread count, even with isAdd.
		if (isAdd && msg.getFromuid() != muid) {
			row.setNoread(row.getNoread() + 1);
		}
		return getListMsgDao().insertOrReplace(row);
	}

	/**
	 * Puts the newest group notice on the notices row; isAdd counts it as unread.
	 */
	public static synchronized long updateGroupNotice(GroupNotice notice, boolean isAdd) {
		long muid = currentMuid();
		PussListMsg row = getSingleMsgByType(muid, ORIGIN_NOTICE);
		if (row == null) {
			row = newRow(muid, ORIGIN_NOTICE);
		}
		// A notice without a server id is stored with msgid 0.
		row.setMsgid(notice.getMsgId() == null ? 0 : notice.getMsgId());
		row.setMsgct(notice.getMsgCt());
		row.setMsgtype(notice.getMsgType());
		row.setMsgtitle(notice.getQname());
		row.setMsgsubtitle(notice.getMsgContent());
		row.setMsgicon(notice.getQhead());
		row.setQid(notice.getQid());
		row.setFromuid(notice.getFromUid());
		row.setMsgstatus(notice.getMsgStatus());
		if (isAdd) {
			row.setNoread(row.getNoread() + 1);
		}
		return getListMsgDao().insertOrReplace(row);
	}

	/**
	 * Puts a private letter on its conversation's row; isAdd counts it as unread unless the user
	 * sent it.
	 */
	public static synchronized long updateLetter(PussPriMsg msg, boolean isAdd) {
		long muid = currentMuid();
		String msggroup = msg.getMsggroup();
		PussListMsg row = getSingleMsgByGroup(muid, msggroup);
		if (row == null) {
			row = newRow(muid, ORIGIN_LETTER);
			row.setMsggroup(msggroup);
		}
		setLetter(row, msg);
		if (isAdd && msg.getFromuid() != muid) {
			row.setNoread(row.getNoread() + 1);
		}
		return getListMsgDao().insertOrReplace(row);
	}

	/**
	 * Puts a group-creation answer (a letter of msgtype 4) on the creation row; isAdd counts it
	 * as unread.
	 */
	public static synchronized long updateCreate(PussPriMsg msg, boolean isAdd) {
		long muid = currentMuid();
		PussListMsg row = getSingleMsgByType(muid, ORIGIN_CREATE);
		if (row == null) {
			row = newRow(muid, ORIGIN_CREATE);
		}
		setLetter(row, msg);
		// Creation answers count as unread whoever sent them.
		if (isAdd) {
			row.setNoread(row.getNoread() + 1);
		}
		return getListMsgDao().insertOrReplace(row);
	}

	private static void setLetter(PussListMsg row, PussPriMsg msg) {
		row.setMsgid(msg.getMsgid());
		row.setMsgct(msg.getMsgct());
		row.setMsgtype(msg.getMsgtype());
		row.setMsgsubtitle(msg.getMsgcontent());
		row.setMsgexctitle(msg.getMsgexcontent());
		row.setFromuid(msg.getFromuid());
		row.setTouid(msg.getTouid());
		// msgstatus is narrowed to int for the list row.
		row.setMsgstatus((int) msg.getMsgstatus());
	}

	/**
	 * Counts new replies (from 300) or helpful marks (from 301) on the posts row: isAdd adds num
	 * to the count and to the unread count, otherwise the count is set to num.
	 */
	public static synchronized long updatePost(PushFrom from, boolean isAdd) {
		long muid = currentMuid();
		PussListMsg row = getSingleMsgByType(muid, ORIGIN_POST);
		if (row == null) {
			row = newRow(muid, ORIGIN_POST);
		}
		// With isAdd, e.g. 2 stored and num 3 gives 5 and noread rises by 3; without it the count
		// becomes 3 and noread stays.
		int num = from.getNum();
		if (from.getFrom() == FROM_POST_HELP) {
			row.setPost_help(isAdd ? row.getPost_help() + num : num);
		} else {
			row.setPost_reply(isAdd ? row.getPost_reply() + num : num);
		}
		if (isAdd) {
			row.setNoread(row.getNoread() + num);
		}
		// This row has no message of its own, so the update time sets its place in
		// getListMsgByStep.
		row.setMsgct(System.currentTimeMillis());
		return getListMsgDao().insertOrReplace(row);
	}

	private static void setRead2Zero(List<PussListMsg> rows) {
		for (PussListMsg row : rows) {
			row.setNoread(0);
			// The posts row also drops its reply and helpful counts, so nothing shows as new once
			// read.
			if (row.getOrigin() == ORIGIN_POST) {
				row.setPost_reply(0);
				row.setPost_help(0);
			}
		}
		// One transaction for all rows; an empty list writes nothing.
		getListMsgDao().updateInTx(rows);
	}

	public static void setRead2ZeroByQid(long muid, long qid) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Qid.eq(qid),
				PussListMsgDao.Properties.Origin.eq(ORIGIN_GROUP));
		setRead2Zero(queryBuilder.list());
	}

	public static void setRead2ZeroByType(long muid, int origin) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Origin.eq(origin));
		setRead2Zero(queryBuilder.list());
	}

	public static void setRead2ZeroByGroup(long muid, String msggroup) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Msggroup.eq(msggroup),
				PussListMsgDao.Properties.Origin.eq(ORIGIN_LETTER));
		setRead2Zero(queryBuilder.list());
	}

	public static void deleteByQid(long muid, long qid) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Qid.eq(qid),
				PussListMsgDao.Properties.Origin.eq(ORIGIN_GROUP));
		delete(queryBuilder);
	}

	public static void deleteByType(long muid, int origin) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Origin.eq(origin));
		delete(queryBuilder);
	}

	public static void deleteByMsgGroup(long muid, String msggroup) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid),
				PussListMsgDao.Properties.Msggroup.eq(msggroup),
				PussListMsgDao.Properties.Origin.eq(ORIGIN_LETTER));
		delete(queryBuilder);
	}

	private static void delete(QueryBuilder<PussListMsg> queryBuilder) {
		DeleteQuery<PussListMsg> buildDelete = queryBuilder.buildDelete();
		// Deletes in SQL without detaching entities already loaded into the session's identity
		// scope.
		buildDelete.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * One page of the user's conversations from offset: sticky rows first, then newest first.
	 */
	public static List<PussListMsg> getListMsgByStep(long muid, int offset) {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(muid));
		// Sticky descending puts sticky rows first; inside each part the newest msgct comes first.
		queryBuilder.orderDesc(PussListMsgDao.Properties.Sticky, PussListMsgDao.Properties.Msgct);
		queryBuilder.limit(PAGE_SIZE);
		// offset counts rows, e.g. the third page starts at 40.
		queryBuilder.offset(offset);
		return queryBuilder.list();
	}

	/** Number of conversations of the signed-in user. */
	public static long getTotal() {
		QueryBuilder<PussListMsg> queryBuilder = queryBuilder();
		// Uses the signed-in user, where the paging and unread methods take muid.
		queryBuilder.where(PussListMsgDao.Properties.Muid.eq(currentMuid()));
		return queryBuilder.count();
	}

	/** Unread messages over all conversations of muid. */
	public static int getNoReadTotalCount(long muid) {
		// Sums in SQLite rather than loading every row.
		Cursor cursor = DbHelper.getInstance().getDb().rawQuery(
				"SELECT SUM(" + PussListMsgDao.Properties.Noread.columnName + ") FROM "
						+ PussListMsgDao.TABLENAME + " WHERE "
						+ PussListMsgDao.Properties.Muid.columnName + "=?",
				new String[] { String.valueOf(muid) });
		try {
			// The aggregate always yields one row; with no rows for muid its value is NULL.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}

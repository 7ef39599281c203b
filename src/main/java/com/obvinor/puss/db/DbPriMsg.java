package com.obvinor.puss.db;

import com.obvinor.puss.model.PussPriMsg;
import com.obvinor.puss.model.PussPriMsgDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Private letters, grouped by msggroup (the two uids, smaller first).
 */
public class DbPriMsg {

	public static PussPriMsgDao getPriMsgDao() {
		return DbHelper.getInstance().getDaoSession().getPussPriMsgDao();
	}

	private static QueryBuilder<PussPriMsg> queryBuilder() {
		return getPriMsgDao().queryBuilder();
	}

	/**
	 * Stores a letter with its time section. A local letter (not from
	 * the server) is always added; a server letter replaces the stored one with its msgid.
	 */
	public static long insertOrUpdateMsg(PussPriMsg msg, boolean isLocal) {
		// Runs on every call and before the store, so each stored letter moves its group's section
		// on.
		msg.setGaptype(DbGapTime.updateLetterGapTime(msg.getMsggroup(), msg.getMsgct()));
		if (!isLocal) {
			// A server letter already stored under this msgid lends its pkid, so insertOrReplace
			// overwrites that row instead of adding a copy.
			PussPriMsg temp = getSingleMsgById(msg.getMsgid());
			if (temp != null) {
				msg.setPkid(temp.getPkid());
			}
		}
		return getPriMsgDao().insertOrReplace(msg);
	}

	public static PussPriMsg getSingleMsgById(long msgid) {
		QueryBuilder<PussPriMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussPriMsgDao.Properties.Msgid.eq(msgid));
		queryBuilder.limit(1);
		return queryBuilder.unique();
	}

	/**
	 * The newest 25 letters of a group, newest first.
	 */
	public static List<PussPriMsg> getListMsgs(String msggroup) {
		QueryBuilder<PussPriMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussPriMsgDao.Properties.Msggroup.eq(msggroup));
		queryBuilder.orderDesc(PussPriMsgDao.Properties.Msgct);
		// Sorted by time but paged by msgid in getUpMsgsByMsgid; the two agree only while msgids
		// rise with time.
		queryBuilder.limit(25);
		return queryBuilder.list();
	}

	/**
	 * The 25 letters of a group before the one with msgid, newest first.
	 */
	public static List<PussPriMsg> getUpMsgsByMsgid(String msggroup, long msgid) {
		QueryBuilder<PussPriMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussPriMsgDao.Properties.Msggroup.eq(msggroup),
				PussPriMsgDao.Properties.Msgid.lt(msgid));
		queryBuilder.orderDesc(PussPriMsgDao.Properties.Msgct);
		queryBuilder.limit(25);
		return queryBuilder.list();
	}

	public static long getCount(String msggroup) {
		QueryBuilder<PussPriMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussPriMsgDao.Properties.Msggroup.eq(msggroup));
		return queryBuilder.count();
	}

	public static void deleteGroupMsg(String msggroup) {
		QueryBuilder<PussPriMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussPriMsgDao.Properties.Msggroup.eq(msggroup));
		DeleteQuery<PussPriMsg> buildDelete = queryBuilder.buildDelete();
		buildDelete.executeDeleteWithoutDetachingEntities();
	}

	public static void deleteFailMsg(long ct) {
		QueryBuilder<PussPriMsg> queryBuilder = queryBuilder();
		// Matches every letter with exactly this send time, in any group.
		queryBuilder.where(PussPriMsgDao.Properties.Msgct.eq(ct));
		DeleteQuery<PussPriMsg> buildDelete = queryBuilder.buildDelete();
		buildDelete.executeDeleteWithoutDetachingEntities();
	}
}

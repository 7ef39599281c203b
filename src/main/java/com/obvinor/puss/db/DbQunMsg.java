/*
 * Static helpers over the PussGroupMsg table: deletes by qid, msgid or msgct, single-message
 * lookups, paged reads anchored on msid, and inserts that first set the message's gap type from
 * DbGapTime. Server messages are matched by msgid, so a repeated delivery overwrites the earlier
 * row by reusing its pkid instead of adding a second row. insertListMsg stores a batch and then
 * posts one GroupEvent on the default EventBus so listeners can refresh.
 */
package com.obvinor.puss.db;

import com.obvinor.puss.chat.group.model.GroupEvent;
import com.obvinor.puss.model.PussGroupMsg;
import com.obvinor.puss.model.PussGroupMsgDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.List;

public class DbQunMsg {

	public static PussGroupMsgDao getGroupMsgDao() {
		return DbHelper.getInstance().getDaoSession().getPussGroupMsgDao();
	}

	private static QueryBuilder<PussGroupMsg> queryBuilder() {
		return getGroupMsgDao().queryBuilder();
	}

	public static void deleteMsgByQid(long qid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussGroupMsgDao.Properties.Qid.eq(qid));
		DeleteQuery<PussGroupMsg> buildDelete = queryBuilder.buildDelete();
		// Deletes in SQL without detaching entities, so objects already loaded for this qid may
		// stay in the DAO's identity scope after their rows are gone.
		buildDelete.executeDeleteWithoutDetachingEntities();
	}

	public static void deleteMsgByMsgId(long msgid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussGroupMsgDao.Properties.Msgid.eq(msgid));
		DeleteQuery<PussGroupMsg> buildDelete = queryBuilder.buildDelete();
		buildDelete.executeDeleteWithoutDetachingEntities();
	}

	public static PussGroupMsg getSingleMsgById(long msgid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussGroupMsgDao.Properties.Msgid.eq(msgid));
		// unique() returns null when no row matches; greenDAO throws if more than one row has this
		// msgid.
		return queryBuilder.unique();
	}

	public static PussGroupMsg getLastMsgByQid(long muid, long qid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussGroupMsgDao.Properties.Qid.eq(qid),
				PussGroupMsgDao.Properties.Muid.eq(muid));
		// Newest msgct first and a limit of one, so unique() yields the latest message of this qid
		// for this muid, or null.
		queryBuilder.orderDesc(PussGroupMsgDao.Properties.Msgct);
		queryBuilder.limit(1);
		return (PussGroupMsg) queryBuilder.unique();
	}

	/**
	 * 本地信息插入或者替换
	 */
	public static long insertOrReplaceLocalMsg(PussGroupMsg msg) {
		// Unlike insertOrReplaceServerMsg there is no msgid lookup here, so the replace only
		// happens when the message already carries a matching primary key.
		int updateGap = DbGapTime.updateGroupGapTime(msg.getQid(),msg.getMsgct());
		msg.setGaptype(updateGap);
		return getGroupMsgDao().insertOrReplace(msg);
	}

	/**
	 * 插入或者替换信息（在此处先判断是否存在，如果存在就替换，刷新数据库，如果不存在就追加）（在插入数据库之前设置时间状态）
	 */
	public static long insertOrReplaceServerMsg(PussGroupMsg msg) {
		int updateGap = DbGapTime.updateGroupGapTime(msg.getQid(),msg.getMsgct());
		msg.setGaptype(updateGap);

		// When a row with this msgid exists, copying its pkid onto msg makes insertOrReplace
		// overwrite that row; otherwise a plain insert adds a new one.
		PussGroupMsg temp = getSingleMsgById(msg.getMsgid());
		long reForLong;
		if (temp == null) {
			reForLong = getGroupMsgDao().insert(msg);
		} else {
			msg.setPkid(temp.getPkid());
			reForLong = getGroupMsgDao().insertOrReplace(msg);
		}
		return reForLong;
	}

	/**
	 * 遍历添加信息,判断是否存在(是根据消息id判断是否存在)
	 */
	public static void insertListMsg(Collection<PussGroupMsg> tempLists,
			int direction) {
		// Each message goes through the msgid check separately, one write per message with no
		// shared transaction.
		for (PussGroupMsg temp : tempLists) {
			insertOrReplaceServerMsg(temp);
		}
		/**
		 * 发出通知
		 */
		if (direction == 1) {
			// With direction 1, a batch of more than one message posts GroupEvent 3 and a batch of
			// one or zero posts 2; any other direction posts 4 whatever the size.
			if (tempLists.size() > 1) {
				EventBus.getDefault().post(new GroupEvent(3));
			} else {
				EventBus.getDefault().post(new GroupEvent(2));
			}
		} else {
			EventBus.getDefault().post(new GroupEvent(4));
		}
	}

	/**
	 * 通过qid查询数据信息
	 */
	public static List<PussGroupMsg> getListMsgs(long qid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussGroupMsgDao.Properties.Qid.eq(qid));
		// Newest 25 by msgct, ties broken by msid, returned newest first; a caller wanting
		// chronological order must reverse the list.
		queryBuilder.orderDesc(PussGroupMsgDao.Properties.Msgct,
				PussGroupMsgDao.Properties.Msid);
		queryBuilder.limit(25);
		return queryBuilder.list();
	}

	/**
	 * 获取之后的信息
	 */
	public static List<PussGroupMsg> getDownMsgsByMsid(long qid, long msid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		// Strictly after the anchor, ascending and with no limit, so every later message comes
		// back oldest first.
		queryBuilder.where(PussGroupMsgDao.Properties.Qid.eq(qid),
				PussGroupMsgDao.Properties.Msid.gt(msid));
		queryBuilder.orderAsc(PussGroupMsgDao.Properties.Msid);
		return queryBuilder.list();
	}

	/**
	 * 通过msid查询数据信息(获取往前的信息)
	 */
	public static List<PussGroupMsg> getUpMsgsByMsid(long qid, long msid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		// Strictly before the anchor, newest first and capped at 25: one page of older messages.
		queryBuilder.where(PussGroupMsgDao.Properties.Qid.eq(qid),
				PussGroupMsgDao.Properties.Msid.lt(msid));
		queryBuilder.orderDesc(PussGroupMsgDao.Properties.Msid);
		queryBuilder.limit(25);
		return queryBuilder.list();
	}

	/**
	 * 通过msid查询数据的数量
	 */
	public static long getUpMsgCountByMsid(long qid, long msid) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		queryBuilder.where(PussGroupMsgDao.Properties.Qid.eq(qid),
				PussGroupMsgDao.Properties.Msid.lt(msid));
		// Same filter as getUpMsgsByMsid without the limit, so a count above 25 means more than
		// one page of older messages remains.
		return queryBuilder.count();
	}

	public static void deleteFailMsg(long ct) {
		QueryBuilder<PussGroupMsg> queryBuilder = queryBuilder();
		// Matches on msgct alone with no qid filter, so every message with that exact time value
		// is removed, whatever its group.
		queryBuilder.where(PussGroupMsgDao.Properties.Msgct.eq(ct));
		DeleteQuery<PussGroupMsg> buildDelete = queryBuilder.buildDelete();
		buildDelete.executeDeleteWithoutDetachingEntities();
	}
}

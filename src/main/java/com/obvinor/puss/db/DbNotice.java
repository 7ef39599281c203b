package com.obvinor.puss.db;

import com.obvinor.puss.model.GroupNotice;
import com.obvinor.puss.model.GroupNoticeDao;
import com.obvinor.puss.ui.PussApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Group notices (join requests, answers, removals) of the signed-in user, keyed by the server's
 * notice id.
 */
public class DbNotice {

	/** Notices per page of ChatGroupNoticeActivity. */
	public static final int PAGE_SIZE = 25;

	private static GroupNoticeDao getNoticeDao() {
		return DbHelper.getInstance().getDaoSession().getGroupNoticeDao();
	}

	private static QueryBuilder<GroupNotice> queryBuilder() {
		return getNoticeDao().queryBuilder();
	}

	public static long insertOrReplaceNotice(GroupNotice notice) {
		// Tags the notice with the signed-in user, as getNotices only reads that user's rows.
		notice.setMuid(PussApplication.getInstance().getMuid());
		return getNoticeDao().insertOrReplace(notice);
	}

	public static void insertOrReplaceNotices(List<GroupNotice> notices) {
		long muid = PussApplication.getInstance().getMuid();
		for (GroupNotice notice : notices) {
			notice.setMuid(muid);
		}
		// One transaction for the whole list; a notice whose id is already stored is replaced.
		getNoticeDao().insertOrReplaceInTx(notices);
	}

	/**
	 * One page of notices, newest first, older than lastId (0 for the first page).
	 */
	public static List<GroupNotice> getNotices(long lastId) {
		QueryBuilder<GroupNotice> queryBuilder = queryBuilder();
		queryBuilder.where(GroupNoticeDao.Properties.Muid.eq(PussApplication.getInstance().getMuid()));
		// lastId 0 means no bound; otherwise only strictly older ids, e.g. after a page ending at
		// 120 the next starts at 119 or below.
		if (lastId > 0) {
			queryBuilder.where(GroupNoticeDao.Properties.MsgId.lt(lastId));
		}
		queryBuilder.orderDesc(GroupNoticeDao.Properties.MsgId);
		queryBuilder.limit(PAGE_SIZE);
		return queryBuilder.list();
	}
}

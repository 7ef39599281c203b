/*
 * Static helpers that read and write PussGroupInfo rows through the greenDAO session held by
 * DbHelper. Each write and each list query is tied to the current muid taken from PussApplication.
 * Every call fetches a fresh DAO and query builder, so nothing is cached between calls.
 */
package com.obvinor.puss.db;

import com.obvinor.puss.model.PussGroupInfo;
import com.obvinor.puss.model.PussGroupInfoDao;
import com.obvinor.puss.ui.PussApplication;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DbQunInfo {

	private static PussGroupInfoDao getGroupDao() {
		return DbHelper.getInstance().getDaoSession().getPussGroupInfoDao();
	}

	private static QueryBuilder<PussGroupInfo> queryBuilder() {
		return getGroupDao().queryBuilder();
	}

	/**
	 * Stamps the row with the current muid before saving, so that the muid-filtered queries below
	 * find it; returns the row id greenDAO reports for the insert or replace.
	 */
	public static long insertOrReplaceInfo(PussGroupInfo info) {
		info.setMuid(PussApplication.getInstance().getMuid());
		return getGroupDao().insertOrReplace(info);
	}

	public static List<PussGroupInfo> getMyGroup() {
		QueryBuilder<PussGroupInfo> queryBuilder = queryBuilder();
		long muid = PussApplication.getInstance().getMuid();
		queryBuilder.where(PussGroupInfoDao.Properties.Muid.eq(muid),
				PussGroupInfoDao.Properties.Qrole.eq(1));

		return queryBuilder.list();
	}

	public static List<PussGroupInfo> getJoinGroup() {
		QueryBuilder<PussGroupInfo> queryBuilder = queryBuilder();
		long muid = PussApplication.getInstance().getMuid();
		// Keeps rows whose Qrole is 1, 2 or 10, so the result also contains every row that
		// getMyGroup returns.
		queryBuilder.where(PussGroupInfoDao.Properties.Muid.eq(muid),
				PussGroupInfoDao.Properties.Qrole.in(1, 2, 10));
		// Descending Qrole puts the 10 rows first, then 2, then 1.
		queryBuilder.orderDesc(PussGroupInfoDao.Properties.Qrole);
		return queryBuilder.list();
	}

	/**
	 * Looks up by SQLite row id with no muid filter, so it can return a row saved under another
	 * muid; greenDAO returns null when no row has that id.
	 */
	public static PussGroupInfo getGroupInfo(long qid) {
		return getGroupDao().loadByRowId(qid);
	}

	/**
	 * Same query and order as getJoinGroup.
	 */
	public static List<PussGroupInfo> getGroupInfos() {
		return getJoinGroup();
	}
}

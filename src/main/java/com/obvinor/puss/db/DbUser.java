/*
 * Static helpers for PussUser rows: single and batch upserts, lookup by row id, a list of the
 * whole table, and the largest Userid read with a raw SQL statement on DbHelper's database.
 */
package com.obvinor.puss.db;

import android.database.sqlite.SQLiteStatement;

import com.obvinor.puss.model.PussUser;
import com.obvinor.puss.model.PussUserDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collection;
import java.util.List;

public class DbUser {
	/**
	 * 插入或更新某个用户
	 */
	public static void insertOrUpdate(PussUser user) {
		getPussUserDao().insertOrReplace(user);
	}

	/**
	 * 插入或更新多个用户
	 */
	public static void insertOrUpdateAll(Collection<PussUser> users) {
		// insertOrReplaceInTx wraps all the upserts in one transaction.
		getPussUserDao().insertOrReplaceInTx(users);
	}

	public static PussUser getUserByUid(long uid) {
		// Treats uid as the SQLite row id; greenDAO returns null when no row has it.
		return getPussUserDao().loadByRowId(uid);
	}

	public static List<PussUser> getPussUser() {
		return getPussUserDao().queryBuilder().list();
	}

	private static PussUserDao getPussUserDao() {
		return DbHelper.getInstance().getDaoSession().getPussUserDao();
	}

	private static QueryBuilder<PussUser> queryBuilder() {
		return getPussUserDao().queryBuilder();
	}

	public static long getIdMax() {
		// Builds SELECT MAX over the Userid column name of puss_user_info; an aggregate always
		// yields exactly one row, which simpleQueryForLong reads as a long.
		String columnName = PussUserDao.Properties.Userid.columnName;
		 SQLiteStatement statement = DbHelper.getInstance().getDb()
				.compileStatement("SELECT MAX(" + columnName + ") FROM puss_user_info");
		return  statement.simpleQueryForLong();
	}
}

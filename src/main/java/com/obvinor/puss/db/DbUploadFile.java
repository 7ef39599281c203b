/*
 * Static helpers that save and read PussUpload rows through DbHelper's greenDAO session: files of
 * one task are listed newest first, and a file's local state is changed by loading the row and
 * saving it back.
 */
package com.obvinor.puss.db;

import com.obvinor.puss.model.PussUpload;
import com.obvinor.puss.model.PussUploadDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DbUploadFile {
	private static PussUploadDao getUploadDao() {
		return DbHelper.getInstance().getDaoSession().getPussUploadDao();
	}

	private static QueryBuilder<PussUpload> queryBuilder() {
		return getUploadDao().queryBuilder();
	}
	public static long insertOrReplaceFile(PussUpload file){
		return getUploadDao().insertOrReplace(file);
	}

	public static List<PussUpload> getUploadList(long taskid) {
		QueryBuilder<PussUpload> builder = queryBuilder();
		builder.where(PussUploadDao.Properties.Taskid.eq(taskid));
		// Newest Timestamp first.
		builder.orderDesc(PussUploadDao.Properties.Timestamp);
		return builder.list();
	}

	/**
	 * Reads the whole row, changes only local_state, then writes the whole entity back with
	 * insertOrReplace.
	 */
	public static void updateState(long id,int state) {
		PussUpload file = getUploadFile(id);
		file.setLocal_state(state);
		insertOrReplaceFile(file);
	}

	public static PussUpload getUploadFile(long id) {
		QueryBuilder<PussUpload> builder = queryBuilder();
		builder.where(PussUploadDao.Properties.Id.eq(id));
		// Matches on the Id column; unique() gives null when nothing matches.
		return builder.unique();
	}
}

/*
 * Static helpers for UploadTask rows via DbHelper's greenDAO session: save with insertOrReplace,
 * list tasks whose Task_state is 0 or 4 newest first by Timestamp, and set a task's state by
 * loading it and writing it back.
 */
package com.obvinor.puss.db;

import com.obvinor.puss.model.UploadTask;
import com.obvinor.puss.model.UploadTaskDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DbUploadTask {
	private static UploadTaskDao getUploadTaskDao() {
		return DbHelper.getInstance().getDaoSession().getUploadTaskDao();
	}

	private static QueryBuilder<UploadTask> queryBuilder() {
		return getUploadTaskDao().queryBuilder();
	}

	public static long insertTask(UploadTask task) {
		return getUploadTaskDao().insertOrReplace(task);
	}

	public static List<UploadTask> getPendingTask() {
		QueryBuilder<UploadTask> builder = queryBuilder();
		builder.orderDesc(UploadTaskDao.Properties.Timestamp);
		// Order and filter can be declared in either order; greenDAO builds the SQL from both when
		// list() runs.
		builder.where(UploadTaskDao.Properties.Task_state.in(0,4));
		return builder.list();
	}

	public static void updateTaskState(long taskid,int state) {
		QueryBuilder<UploadTask> builder = queryBuilder();
		// Loads the task through getTask by its Id, sets the state, then rewrites the whole row
		// via insertTask.
		UploadTask task = getTask(taskid);
		task.setTask_state(state);
		insertTask(task);
	}

	public static UploadTask getTask(long taskid) {
		QueryBuilder<UploadTask> builder = queryBuilder();
		builder.where(UploadTaskDao.Properties.Id.eq(taskid));
		return builder.unique();
	}
}

package com.obvinor.puss.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvinor.puss.model.DaoMaster;
import com.obvinor.puss.model.DaoSession;
import com.obvinor.puss.ui.PussApplication;

/**
 * Opens the app's one greenDAO database on first use and hands out its session; every Db* class
 * reaches its DAO through here.
 */
public class DbHelper {

	private static final String DB_NAME = "puss_db";

	private static DbHelper _dbHelper;

	private final SQLiteDatabase db;
	private final DaoSession daoSession;

	private DbHelper(Context context) {
		// greenDAO's DevOpenHelper drops and recreates every table when the schema version rises,
		// so stored data does not survive an upgrade.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
		db = helper.getWritableDatabase();
		daoSession = new DaoMaster(db).newSession();
	}

	public static DbHelper getInstance() {
		if (_dbHelper == null) {
			synchronized (DbHelper.class) {
				if (_dbHelper == null) {
					// The application context keeps the database from holding on to any activity.
					_dbHelper = new DbHelper(PussApplication.getInstance());
				}
			}
		}
		return _dbHelper;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}

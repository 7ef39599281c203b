/*
 * Central registry of every table in this schema at version 3. Static helpers create or drop all
 * eleven tables, the open helpers hook table creation into SQLiteOpenHelper, and the instance
 * registers each DAO class so that greenDAO builds a DaoConfig for it. newSession passes that
 * config map to DaoSession, so a DAO class left out of the constructor's registration list would
 * have no config when DaoSession looks it up.
 */
package com.obvinor.puss.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on databases created at
     * a lower version.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is passed to each table and, for tables like chat_gap_time, to their indexes
        // as well.
        UploadTaskDao.createTable(db, ifNotExists);
        PussUploadDao.createTable(db, ifNotExists);
        PussUserDao.createTable(db, ifNotExists);
        PussPriMsgDao.createTable(db, ifNotExists);
        PussGroupInfoDao.createTable(db, ifNotExists);
        PussGroupMsgDao.createTable(db, ifNotExists);
        GroupNoticeDao.createTable(db, ifNotExists);
        PussListMsgDao.createTable(db, ifNotExists);
        ChatGapTimeDao.createTable(db, ifNotExists);
        NgpUploadFailDao.createTable(db, ifNotExists);
        PussCacheDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UploadTaskDao.dropTable(db, ifExists);
        PussUploadDao.dropTable(db, ifExists);
        PussUserDao.dropTable(db, ifExists);
        PussPriMsgDao.dropTable(db, ifExists);
        PussGroupInfoDao.dropTable(db, ifExists);
        PussGroupMsgDao.dropTable(db, ifExists);
        GroupNoticeDao.dropTable(db, ifExists);
        PussListMsgDao.dropTable(db, ifExists);
        ChatGapTimeDao.dropTable(db, ifExists);
        NgpUploadFailDao.dropTable(db, ifExists);
        PussCacheDao.dropTable(db, ifExists);
    }
    
    /**
     * onCreate builds every table with ifNotExists false, relying on SQLiteOpenHelper to call it
     * only for a new database; onUpgrade is left for subclasses to supply.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Any version change drops every table and recreates it empty, so all stored rows are
         * lost; oldVersion and newVersion are not consulted.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass call builds the DaoConfig that DaoSession later clones; this list must
     * match createAllTables and DaoSession's lookups.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UploadTaskDao.class);
        registerDaoClass(PussUploadDao.class);
        registerDaoClass(PussUserDao.class);
        registerDaoClass(PussPriMsgDao.class);
        registerDaoClass(PussGroupInfoDao.class);
        registerDaoClass(PussGroupMsgDao.class);
        registerDaoClass(GroupNoticeDao.class);
        registerDaoClass(PussListMsgDao.class);
        registerDaoClass(ChatGapTimeDao.class);
        registerDaoClass(NgpUploadFailDao.class);
        registerDaoClass(PussCacheDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The no-argument form uses a session-wide identity scope, so repeated loads of one key
        // within a session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

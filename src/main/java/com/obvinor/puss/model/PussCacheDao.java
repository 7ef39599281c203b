/*
 * Maps PussCache objects to rows of the puss_cache table through greenDAO's AbstractDao, which
 * calls the overrides here when it inserts, updates, loads or refreshes. createTable and dropTable
 * run the schema statements, and bindValues writes an entity into a prepared statement. readKey
 * and the two readEntity methods turn a cursor row back into a key or an entity. Every one of them
 * depends on the same column order, id, cacheUri, cacheJson, cacheTimestamp, which the ordinals in
 * Properties fix.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "puss_cache".
*/
public class PussCacheDao extends AbstractDao<PussCache, Long> {

    public static final String TABLENAME = "puss_cache";

    /**
     * Properties of entity PussCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, shared by createTable, the bind index minus
         * one and the cursor offset: cacheJson, ordinal 2, is bound at index 3 and read at offset
         * + 2. The true flag marks the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CacheUri = new Property(1, String.class, "cacheUri", false, "CACHE_URI");
        public final static Property CacheJson = new Property(2, String.class, "cacheJson", false, "CACHE_JSON");
        /**
         * A primitive long, so its column is NOT NULL and readEntity reads it without a null
         * check.
         */
        public final static Property CacheTimestamp = new Property(3, long.class, "cacheTimestamp", false, "CACHE_TIMESTAMP");
    };


    public PussCacheDao(DaoConfig config) {
        super(config);
    }
    
    public PussCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the prefix goes into both statements, so a repeated call fails on
        // neither the table nor the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // One row per request URI; CACHE_URI is indexed for the lookup by URI.
        db.execSQL("CREATE TABLE " + constraint + "'puss_cache' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CACHE_URI' TEXT," + // 1: cacheUri
                "'CACHE_JSON' TEXT," + // 2: cacheJson
                "'CACHE_TIMESTAMP' INTEGER NOT NULL );"); // 3: cacheTimestamp
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_cache_CACHE_URI ON puss_cache" +
                " (CACHE_URI);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_cache'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PussCache entity) {
        // The compiled statement is reused between entities; clearing first keeps a value from the
        // previous entity out of a column this entity leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id reaches SQLite as NULL, and the INTEGER PRIMARY KEY column then gets a new
        // row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cacheUri = entity.getCacheUri();
        if (cacheUri != null) {
            stmt.bindString(2, cacheUri);
        }
 
        String cacheJson = entity.getCacheJson();
        if (cacheJson != null) {
            stmt.bindString(3, cacheJson);
        }
        stmt.bindLong(4, entity.getCacheTimestamp());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 of this table, shifted by offset when other columns come first in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PussCache readEntity(Cursor cursor, int offset) {
        PussCache entity = new PussCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cacheUri
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cacheJson
            cursor.getLong(offset + 3) // cacheTimestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PussCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCacheUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCacheJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCacheTimestamp(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PussCache entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a later update or delete
        // finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PussCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

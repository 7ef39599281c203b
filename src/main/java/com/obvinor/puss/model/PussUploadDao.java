/*
 * Maps PussUpload, one file of an upload task, to the puss_upload table for greenDAO's
 * AbstractDao, which calls these overrides on insert, update, load and refresh. createTable builds
 * the table and an index on TASKID, and bindValues writes the 19 fields into a prepared statement.
 * readKey and the two readEntity methods read those fields back from a cursor. All of these share
 * one column order set by the ordinals in Properties, so adding or moving a field means changing
 * every method in step.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "puss_upload".
*/
public class PussUploadDao extends AbstractDao<PussUpload, Long> {

    public static final String TABLENAME = "puss_upload";

    /**
     * Properties of entity PussUpload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each first argument is the column position: Progress, ordinal 18, is bound at statement
         * index 19 and read at cursor offset + 18.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive types such as long and int map to NOT NULL columns; the String fields map to
         * nullable TEXT columns.
         */
        public final static Property Taskid = new Property(1, long.class, "taskid", false, "TASKID");
        public final static Property Muid = new Property(2, long.class, "muid", false, "MUID");
        public final static Property From = new Property(3, int.class, "from", false, "FROM");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Size = new Property(6, long.class, "size", false, "SIZE");
        public final static Property Sha1 = new Property(7, String.class, "sha1", false, "SHA1");
        public final static Property Upchannel = new Property(8, String.class, "upchannel", false, "UPCHANNEL");
        public final static Property Uri = new Property(9, String.class, "uri", false, "URI");
        public final static Property Suffix = new Property(10, String.class, "suffix", false, "SUFFIX");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
        public final static Property Local_state = new Property(12, int.class, "local_state", false, "LOCAL_STATE");
        public final static Property Server_state = new Property(13, int.class, "server_state", false, "SERVER_STATE");
        public final static Property Mid = new Property(14, String.class, "mid", false, "MID");
        public final static Property Upid = new Property(15, String.class, "upid", false, "UPID");
        public final static Property Server_ip = new Property(16, String.class, "server_ip", false, "SERVER_IP");
        public final static Property Server_port = new Property(17, String.class, "server_port", false, "SERVER_PORT");
        public final static Property Progress = new Property(18, long.class, "progress", false, "PROGRESS");
    };


    /**
     * Both constructors take greenDAO's DaoConfig for this table; the second also ties the DAO to
     * its session.
     */
    public PussUploadDao(DaoConfig config) {
        super(config);
    }
    
    public PussUploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into the index statement, so a repeated call with ifNotExists true
        // leaves both the table and the index alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FROM is an SQL keyword: the DDL quotes every column name.
        db.execSQL("CREATE TABLE " + constraint + "'puss_upload' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TASKID' INTEGER NOT NULL ," + // 1: taskid
                "'MUID' INTEGER NOT NULL ," + // 2: muid
                "'FROM' INTEGER NOT NULL ," + // 3: from
                "'TYPE' INTEGER NOT NULL ," + // 4: type
                "'TIMESTAMP' INTEGER NOT NULL ," + // 5: timestamp
                "'SIZE' INTEGER NOT NULL ," + // 6: size
                "'SHA1' TEXT," + // 7: sha1
                "'UPCHANNEL' TEXT," + // 8: upchannel
                "'URI' TEXT," + // 9: uri
                "'SUFFIX' TEXT," + // 10: suffix
                "'NAME' TEXT," + // 11: name
                "'LOCAL_STATE' INTEGER NOT NULL ," + // 12: local_state
                "'SERVER_STATE' INTEGER NOT NULL ," + // 13: server_state
                "'MID' TEXT," + // 14: mid
                "'UPID' TEXT," + // 15: upid
                "'SERVER_IP' TEXT," + // 16: server_ip
                "'SERVER_PORT' TEXT," + // 17: server_port
                "'PROGRESS' INTEGER NOT NULL );"); // 18: progress
        // The index lets queries that select a task's files by taskid avoid scanning every row.
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_upload_TASKID ON puss_upload" +
                " (TASKID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_upload'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PussUpload entity) {
        // The statement is reused across entities; without clearing, a column this entity leaves
        // null would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound and goes in as NULL, so the AUTOINCREMENT key assigns a new row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally because their columns are NOT NULL; the ints,
        // such as from and type, widen to long for bindLong.
        stmt.bindLong(2, entity.getTaskid());
        stmt.bindLong(3, entity.getMuid());
        stmt.bindLong(4, entity.getFrom());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getTimestamp());
        stmt.bindLong(7, entity.getSize());
 
        // Each nullable String is bound only when set; an unbound parameter ends up NULL in the
        // row.
        String sha1 = entity.getSha1();
        if (sha1 != null) {
            stmt.bindString(8, sha1);
        }
 
        String upchannel = entity.getUpchannel();
        if (upchannel != null) {
            stmt.bindString(9, upchannel);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(10, uri);
        }
 
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(11, suffix);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
        // The two state ints go in as integers whatever their value; nothing here checks their
        // range.
        stmt.bindLong(13, entity.getLocal_state());
        stmt.bindLong(14, entity.getServer_state());
 
        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(15, mid);
        }
 
        String upid = entity.getUpid();
        if (upid != null) {
            stmt.bindString(16, upid);
        }
 
        String server_ip = entity.getServer_ip();
        if (server_ip != null) {
            stmt.bindString(17, server_ip);
        }
 
        String server_port = entity.getServer_port();
        if (server_port != null) {
            stmt.bindString(18, server_port);
        }
        // Index 19 is the last parameter and must stay progress's ordinal plus one.
        stmt.bindLong(19, entity.getProgress());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PussUpload readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose argument order must match
        // the column order; offset shifts every column, so with offset 10 sha1 comes from cursor
        // column 17.
        PussUpload entity = new PussUpload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // taskid
            cursor.getLong(offset + 2), // muid
            cursor.getInt(offset + 3), // from
            cursor.getInt(offset + 4), // type
            cursor.getLong(offset + 5), // timestamp
            cursor.getLong(offset + 6), // size
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sha1
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // upchannel
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uri
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // suffix
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name
            cursor.getInt(offset + 12), // local_state
            cursor.getInt(offset + 13), // server_state
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // upid
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // server_ip
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // server_port
            cursor.getLong(offset + 18) // progress
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PussUpload entity, int offset) {
        // Overwrites every field of an existing instance, as a refresh does, with the same indexes
        // and null handling as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // NOT NULL columns are read straight into primitives with no isNull check.
        entity.setTaskid(cursor.getLong(offset + 1));
        entity.setMuid(cursor.getLong(offset + 2));
        entity.setFrom(cursor.getInt(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setTimestamp(cursor.getLong(offset + 5));
        entity.setSize(cursor.getLong(offset + 6));
        // For the TEXT columns the isNull check yields null for a NULL column.
        entity.setSha1(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpchannel(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUri(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSuffix(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLocal_state(cursor.getInt(offset + 12));
        entity.setServer_state(cursor.getInt(offset + 13));
        entity.setMid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUpid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setServer_ip(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setServer_port(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setProgress(cursor.getLong(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PussUpload entity, long rowId) {
        // Stores the row id from the insert in the entity, so later updates and deletes address
        // that row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PussUpload entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Entities are mutable, which updateKeyAfterInsert and the refreshing readEntity rely on.
        return true;
    }
    
}

/*
 * Maps UploadTask to rows of the upload_task table for greenDAO's AbstractDao, which calls these
 * overrides on insert, update, load and refresh. createTable and dropTable run the schema
 * statements, and bindValues writes the ten fields into a prepared statement. readKey and the two
 * readEntity methods read those fields back from a cursor. The ordinals in Properties fix one
 * column order that every method follows, and this table gets no index.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "upload_task".
*/
public class UploadTaskDao extends AbstractDao<UploadTask, Long> {

    public static final String TABLENAME = "upload_task";

    /**
     * Properties of entity UploadTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Position 0 is the key column _id; each ordinal plus one is the bind index, so timestamp,
         * ordinal 9, binds at 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property From = new Property(1, int.class, "from", false, "FROM");
        public final static Property Content_text = new Property(2, String.class, "content_text", false, "CONTENT_TEXT");
        public final static Property Content_audio = new Property(3, String.class, "content_audio", false, "CONTENT_AUDIO");
        public final static Property Content_pic = new Property(4, String.class, "content_pic", false, "CONTENT_PIC");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Task_state = new Property(6, Integer.class, "task_state", false, "TASK_STATE");
        public final static Property Muid = new Property(7, long.class, "muid", false, "MUID");
        public final static Property Other = new Property(8, String.class, "other", false, "OTHER");
        public final static Property Timestamp = new Property(9, long.class, "timestamp", false, "TIMESTAMP");
    };


    public UploadTaskDao(DaoConfig config) {
        super(config);
    }
    
    public UploadTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, re-running this on an existing table does nothing instead of
        // failing; FROM is an SQL keyword, so the column names stay quoted.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TASK_STATE may be null: UploadTask keeps it boxed.
        db.execSQL("CREATE TABLE " + constraint + "'upload_task' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'FROM' INTEGER NOT NULL ," + // 1: from
                "'CONTENT_TEXT' TEXT," + // 2: content_text
                "'CONTENT_AUDIO' TEXT," + // 3: content_audio
                "'CONTENT_PIC' TEXT," + // 4: content_pic
                "'TYPE' INTEGER NOT NULL ," + // 5: type
                "'TASK_STATE' INTEGER," + // 6: task_state
                "'MUID' INTEGER NOT NULL ," + // 7: muid
                "'OTHER' TEXT," + // 8: other
                "'TIMESTAMP' INTEGER NOT NULL );"); // 9: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'upload_task'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UploadTask entity) {
        // Clears values left on this reused statement by the previous entity, so a null field here
        // really goes in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id goes in as NULL, and the AUTOINCREMENT key assigns a fresh row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFrom());
 
        String content_text = entity.getContent_text();
        if (content_text != null) {
            stmt.bindString(3, content_text);
        }
 
        String content_audio = entity.getContent_audio();
        if (content_audio != null) {
            stmt.bindString(4, content_audio);
        }
 
        String content_pic = entity.getContent_pic();
        if (content_pic != null) {
            stmt.bindString(5, content_pic);
        }
        stmt.bindLong(6, entity.getType());
 
        // A null task_state is left unbound and stored as NULL; a set value is widened to long.
        Integer task_state = entity.getTask_state();
        if (task_state != null) {
            stmt.bindLong(7, task_state);
        }
        stmt.bindLong(8, entity.getMuid());
 
        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(9, other);
        }
        // Index 10 is the last parameter and must match timestamp's ordinal plus one.
        stmt.bindLong(10, entity.getTimestamp());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key column at offset, null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UploadTask readEntity(Cursor cursor, int offset) {
        // Arguments follow the order of the all-fields constructor; with offset 5, as when another
        // table's columns come first, type is read from cursor column 10.
        UploadTask entity = new UploadTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // from
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content_text
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content_audio
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content_pic
            cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // task_state
            cursor.getLong(offset + 7), // muid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // other
            cursor.getLong(offset + 9) // timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UploadTask entity, int offset) {
        // Refreshes an existing instance in place, field by field, with the same indexes as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.getInt(offset + 1));
        entity.setContent_text(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent_audio(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent_pic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        // The isNull check keeps an unset task_state null in the entity.
        entity.setTask_state(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMuid(cursor.getLong(offset + 7));
        entity.setOther(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimestamp(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UploadTask entity, long rowId) {
        // Stores the new row id in the entity, so later updates and deletes reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UploadTask entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Entities are mutable, which updateKeyAfterInsert and the in-place readEntity need.
        return true;
    }
    
}

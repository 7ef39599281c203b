/*
 * Maps ChatGapTime objects to the chat_gap_time SQLite table for greenDAO. It defines the columns,
 * creates and drops the table with indexes on MSG_GROUP and QID, binds an entity's fields into
 * statements, and rebuilds entities from cursor rows. Properties, the CREATE TABLE text,
 * bindValues and both readEntity methods share one column order, so a change to one must be made
 * in all four. The primary key is the nullable Long id, which the database fills on insert and
 * updateKeyAfterInsert copies back into the entity.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table chat_gap_time.
*/
public class ChatGapTimeDao extends AbstractDao<ChatGapTime, Long> {

    public static final String TABLENAME = "chat_gap_time";

    /**
     * Properties of entity ChatGapTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column positions the cursor readers use; statement bind indexes
         * are one higher because SQLite binds from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgGroup = new Property(1, String.class, "msgGroup", false, "MSG_GROUP");
        public final static Property Qid = new Property(2, long.class, "qid", false, "QID");
        public final static Property GapTime = new Property(3, long.class, "gapTime", false, "GAP_TIME");
        public final static Property Number = new Property(4, int.class, "number", false, "NUMBER");
    };


    public ChatGapTimeDao(DaoConfig config) {
        super(config);
    }
    
    public ChatGapTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix applies to the table and both indexes, so with ifNotExists false a
        // second call makes execSQL throw on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'chat_gap_time' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MSG_GROUP' TEXT," + // 1: msgGroup
                "'QID' INTEGER NOT NULL ," + // 2: qid
                "'GAP_TIME' INTEGER NOT NULL ," + // 3: gapTime
                "'NUMBER' INTEGER NOT NULL );"); // 4: number
        db.execSQL("CREATE INDEX " + constraint + "IDX_chat_gap_time_MSG_GROUP ON chat_gap_time" +
                " (MSG_GROUP);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_chat_gap_time_QID ON chat_gap_time" +
                " (QID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'chat_gap_time'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChatGapTime entity) {
        // Bindings are cleared first so that a null id or msgGroup leaves its slot as SQL NULL
        // rather than a value from the previous entity; a null id then lets AUTOINCREMENT choose
        // the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String msgGroup = entity.getMsgGroup();
        if (msgGroup != null) {
            stmt.bindString(2, msgGroup);
        }
        // qid, gapTime and number are primitives, so they are always bound; the int number is
        // widened to long.
        stmt.bindLong(3, entity.getQid());
        stmt.bindLong(4, entity.getGapTime());
        stmt.bindLong(5, entity.getNumber());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatGapTime readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the _id column, so a row read at offset 3 takes qid from
        // column 5 and number from column 7.
        ChatGapTime entity = new ChatGapTime( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // msgGroup
            cursor.getLong(offset + 2), // qid
            cursor.getLong(offset + 3), // gapTime
            cursor.getInt(offset + 4) // number
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatGapTime entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgGroup(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQid(cursor.getLong(offset + 2));
        entity.setGapTime(cursor.getLong(offset + 3));
        entity.setNumber(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ChatGapTime entity, long rowId) {
        // Example: inserting an entity with a null id that lands in row 12 sets its id to 12, so
        // later updates and deletes address that same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatGapTime entity) {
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

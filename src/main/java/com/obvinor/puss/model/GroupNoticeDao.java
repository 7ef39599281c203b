/*
 * Maps GroupNotice objects to rows of the puss_group_notice SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when it inserts, loads and updates. Each field has one
 * fixed position shared by three places: its Property ordinal, its SQL bind slot (ordinal plus
 * one) and its cursor column (offset plus ordinal). Reference fields may be stored as NULL, while
 * primitive fields use NOT NULL columns. The key is msgId; when it is null on insert, SQLite
 * assigns a value and updateKeyAfterInsert copies it back into the entity.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 DAO for table puss_group_notice.*/
public class GroupNoticeDao extends AbstractDao<GroupNotice, Long> {

    public static final String TABLENAME = "puss_group_notice";

    /**
     Properties of entity GroupNotice.<br/>
     Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
    
        /**
         * Ordinal 0 and the true flag mark MSG_ID as the primary key. Every ordinal in this class
         * must match the column order used in createTable, bindValues and readEntity.
         */
        public final static Property MsgId = new Property(0, Long.class, "msgId", true, "MSG_ID");
        public final static Property Muid = new Property(1, long.class, "muid", false, "MUID");
        public final static Property FromUid = new Property(2, long.class, "fromUid", false, "FROM_UID");
        public final static Property FromName = new Property(3, String.class, "fromName", false, "FROM_NAME");
        public final static Property FromHead = new Property(4, String.class, "fromHead", false, "FROM_HEAD");
        public final static Property UserType = new Property(5, int.class, "userType", false, "USER_TYPE");
        public final static Property MsgStatus = new Property(6, int.class, "msgStatus", false, "MSG_STATUS");
        public final static Property MsgContent = new Property(7, String.class, "msgContent", false, "MSG_CONTENT");
        public final static Property MsgCt = new Property(8, long.class, "msgCt", false, "MSG_CT");
        public final static Property MsgType = new Property(9, int.class, "msgType", false, "MSG_TYPE");
        public final static Property Qid = new Property(10, long.class, "qid", false, "QID");
        public final static Property Qname = new Property(11, String.class, "qname", false, "QNAME");
        public final static Property Qhead = new Property(12, String.class, "qhead", false, "QHEAD");
        public final static Property Other = new Property(13, String.class, "other", false, "OTHER");
        public final static Property Isdo = new Property(14, int.class, "isdo", false, "ISDO");
    };


    public GroupNoticeDao(DaoConfig config) {
        super(config);
    }
    
    public GroupNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MSG_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id, so a NULL
        // inserted there receives a fresh id. Columns backed by primitive Java fields are NOT NULL
        // because those fields can never hold null.
        db.execSQL("CREATE TABLE " + constraint + "'puss_group_notice' (" + //
                "'MSG_ID' INTEGER PRIMARY KEY ," + // 0: msgId
                "'MUID' INTEGER NOT NULL ," + // 1: muid
                "'FROM_UID' INTEGER NOT NULL ," + // 2: fromUid
                "'FROM_NAME' TEXT," + // 3: fromName
                "'FROM_HEAD' TEXT," + // 4: fromHead
                "'USER_TYPE' INTEGER NOT NULL ," + // 5: userType
                "'MSG_STATUS' INTEGER NOT NULL ," + // 6: msgStatus
                "'MSG_CONTENT' TEXT," + // 7: msgContent
                "'MSG_CT' INTEGER NOT NULL ," + // 8: msgCt
                "'MSG_TYPE' INTEGER NOT NULL ," + // 9: msgType
                "'QID' INTEGER NOT NULL ," + // 10: qid
                "'QNAME' TEXT," + // 11: qname
                "'QHEAD' TEXT," + // 12: qhead
                "'OTHER' TEXT," + // 13: other
                "'ISDO' INTEGER NOT NULL );"); // 14: isdo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not present makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_group_notice'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GroupNotice entity) {
        // The compiled statement is reused across entities, and the null fields below are skipped
        // rather than bound. Clearing first makes every skipped slot NULL instead of leaving the
        // previous entity's value in place.
        stmt.clearBindings();
 
        Long msgId = entity.getMsgId();
        // A null msgId leaves slot 1 as NULL, so SQLite generates the key.
        if (msgId != null) {
            stmt.bindLong(1, msgId);
        }
        // SQLite bind slots start at 1, so each field's slot is its Property ordinal plus one; for
        // example, muid has ordinal 1 and goes to slot 2.
        stmt.bindLong(2, entity.getMuid());
        stmt.bindLong(3, entity.getFromUid());
 
        String fromName = entity.getFromName();
        // A null string is not bound, so its TEXT column receives NULL; the other nullable strings
        // below are handled the same way.
        if (fromName != null) {
            stmt.bindString(4, fromName);
        }
 
        String fromHead = entity.getFromHead();
        if (fromHead != null) {
            stmt.bindString(5, fromHead);
        }
        stmt.bindLong(6, entity.getUserType());
        stmt.bindLong(7, entity.getMsgStatus());
 
        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(8, msgContent);
        }
        stmt.bindLong(9, entity.getMsgCt());
        stmt.bindLong(10, entity.getMsgType());
        stmt.bindLong(11, entity.getQid());
 
        String qname = entity.getQname();
        if (qname != null) {
            stmt.bindString(12, qname);
        }
 
        String qhead = entity.getQhead();
        if (qhead != null) {
            stmt.bindString(13, qhead);
        }
 
        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(14, other);
        }
        stmt.bindLong(15, entity.getIsdo());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, which can be non-zero
        // when other columns come first. The key is read from column offset + 0, and a NULL there
        // is returned as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupNotice readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 15-argument constructor, passing columns strictly by
        // position. Nullable columns are checked with isNull first, while NOT NULL columns are
        // read directly.
        GroupNotice entity = new GroupNotice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // msgId
            cursor.getLong(offset + 1), // muid
            cursor.getLong(offset + 2), // fromUid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromHead
            cursor.getInt(offset + 5), // userType
            cursor.getInt(offset + 6), // msgStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msgContent
            cursor.getLong(offset + 8), // msgCt
            cursor.getInt(offset + 9), // msgType
            cursor.getLong(offset + 10), // qid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // qname
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // qhead
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // other
            cursor.getInt(offset + 14) // isdo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupNotice entity, int offset) {
        // Overwrites every field of an existing entity using the same column layout, so a caller
        // holding that object sees the row's current values.
        entity.setMsgId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMuid(cursor.getLong(offset + 1));
        entity.setFromUid(cursor.getLong(offset + 2));
        entity.setFromName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFromHead(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserType(cursor.getInt(offset + 5));
        entity.setMsgStatus(cursor.getInt(offset + 6));
        entity.setMsgContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgCt(cursor.getLong(offset + 8));
        entity.setMsgType(cursor.getInt(offset + 9));
        entity.setQid(cursor.getLong(offset + 10));
        entity.setQname(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setQhead(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOther(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsdo(cursor.getInt(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GroupNotice entity, long rowId) {
        // Copies the row id returned by SQLite into msgId. For example, inserting a notice whose
        // msgId is null, when the table's highest id is 41, gives rowId 42, and the entity then
        // reports msgId 42.
        entity.setMsgId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupNotice entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getMsgId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update the entity after an insert, which is how
        // updateKeyAfterInsert gets called.
        return true;
    }
    
}

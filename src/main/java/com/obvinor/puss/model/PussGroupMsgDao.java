/*
 * Maps PussGroupMsg objects to rows of the SQLite table puss_group_msg for the greenDAO base
 * class, which calls these hooks for inserts, updates, loads and key lookups. Each of the 19
 * columns has one ordinal that must agree across Properties, the CREATE TABLE order, the 1-based
 * bind positions and the cursor offsets, so a column change touches all of them and the entity's
 * all-fields constructor. PKID is the key: it is null before insert, SQLite assigns it, and
 * updateKeyAfterInsert copies it into the entity. createTable also builds indexes on MSGID and
 * QID.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "puss_group_msg".
*/
public class PussGroupMsgDao extends AbstractDao<PussGroupMsg, Long> {

    /**
     * DaoConfig reads this constant by reflection, so it must match the literal table name in
     * createTable, the index statements and dropTable.
     */
    public static final String TABLENAME = "puss_group_msg";

    /**
     * Properties of entity PussGroupMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Pkid is the primary key and the only boxed numeric property; msgid, which carries the
         * JSON id, is a separate column whose index is not unique, so duplicate msgid rows are
         * accepted.
         */
        public final static Property Pkid = new Property(0, Long.class, "pkid", true, "PKID");
        public final static Property Msgid = new Property(1, long.class, "msgid", false, "MSGID");
        public final static Property Qid = new Property(2, long.class, "qid", false, "QID");
        public final static Property Msid = new Property(3, long.class, "msid", false, "MSID");
        public final static Property Muid = new Property(4, long.class, "muid", false, "MUID");
        public final static Property Touid = new Property(5, long.class, "touid", false, "TOUID");
        public final static Property Msgcontent = new Property(6, String.class, "msgcontent", false, "MSGCONTENT");
        public final static Property Msgexcontent = new Property(7, String.class, "msgexcontent", false, "MSGEXCONTENT");
        public final static Property Msgtype = new Property(8, int.class, "msgtype", false, "MSGTYPE");
        public final static Property Msgct = new Property(9, long.class, "msgct", false, "MSGCT");
        public final static Property Msgstatus = new Property(10, int.class, "msgstatus", false, "MSGSTATUS");
        /**
         * ALL is an SQL keyword; createTable quotes it, and any hand-written SQL naming this
         * column has to quote it too.
         */
        public final static Property All = new Property(11, int.class, "all", false, "ALL");
        public final static Property Origin = new Property(12, int.class, "origin", false, "ORIGIN");
        public final static Property Sendflag = new Property(13, int.class, "sendflag", false, "SENDFLAG");
        public final static Property Gaptype = new Property(14, int.class, "gaptype", false, "GAPTYPE");
        public final static Property Noticetype = new Property(15, int.class, "noticetype", false, "NOTICETYPE");
        public final static Property Other = new Property(16, String.class, "other", false, "OTHER");
        public final static Property Scope = new Property(17, int.class, "scope", false, "SCOPE");
        public final static Property Fromuid = new Property(18, long.class, "fromuid", false, "FROMUID");
    };


    public PussGroupMsgDao(DaoConfig config) {
        super(config);
    }
    
    public PussGroupMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and both indexes, so with ifNotExists true a
        // repeated call creates nothing and raises no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out keys larger than any key the table has ever held, so
        // ids of deleted rows are never reused.
        db.execSQL("CREATE TABLE " + constraint + "'puss_group_msg' (" + //
                "'PKID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: pkid
                "'MSGID' INTEGER NOT NULL ," + // 1: msgid
                "'QID' INTEGER NOT NULL ," + // 2: qid
                "'MSID' INTEGER NOT NULL ," + // 3: msid
                "'MUID' INTEGER NOT NULL ," + // 4: muid
                "'TOUID' INTEGER NOT NULL ," + // 5: touid
                "'MSGCONTENT' TEXT," + // 6: msgcontent
                "'MSGEXCONTENT' TEXT," + // 7: msgexcontent
                "'MSGTYPE' INTEGER NOT NULL ," + // 8: msgtype
                "'MSGCT' INTEGER NOT NULL ," + // 9: msgct
                "'MSGSTATUS' INTEGER NOT NULL ," + // 10: msgstatus
                "'ALL' INTEGER NOT NULL ," + // 11: all
                "'ORIGIN' INTEGER NOT NULL ," + // 12: origin
                "'SENDFLAG' INTEGER NOT NULL ," + // 13: sendflag
                "'GAPTYPE' INTEGER NOT NULL ," + // 14: gaptype
                "'NOTICETYPE' INTEGER NOT NULL ," + // 15: noticetype
                "'OTHER' TEXT," + // 16: other
                "'SCOPE' INTEGER NOT NULL ," + // 17: scope
                "'FROMUID' INTEGER NOT NULL );"); // 18: fromuid
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_group_msg_MSGID ON puss_group_msg" +
                " (MSGID);");
        // The indexes serve lookups by qid and by msgid; they are created after the table because
        // CREATE INDEX needs it to exist.
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_group_msg_QID ON puss_group_msg" +
                " (QID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes its two indexes, so no DROP INDEX statements
        // are needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_group_msg'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PussGroupMsg entity) {
        // Compiled statements are reused across entities, and null fields below are left unbound,
        // so clearing first is what turns them into SQL NULL instead of leaving the previous
        // values.
        stmt.clearBindings();
 
        // A null pkid leaves position 1 unbound, and on insert SQLite then assigns the next
        // autoincrement key.
        Long pkid = entity.getPkid();
        if (pkid != null) {
            stmt.bindLong(1, pkid);
        }
        stmt.bindLong(2, entity.getMsgid());
        stmt.bindLong(3, entity.getQid());
        // The boxed getters here wrap primitive fields, so they never return null and unbox into
        // bindLong without a check.
        stmt.bindLong(4, entity.getMsid());
        stmt.bindLong(5, entity.getMuid());
        stmt.bindLong(6, entity.getTouid());
 
        String msgcontent = entity.getMsgcontent();
        if (msgcontent != null) {
            stmt.bindString(7, msgcontent);
        }
 
        String msgexcontent = entity.getMsgexcontent();
        if (msgexcontent != null) {
            stmt.bindString(8, msgexcontent);
        }
        // Positions are the ordinal plus one: Msgtype, ordinal 8, binds at 9, and Fromuid, ordinal
        // 18, at 19.
        stmt.bindLong(9, entity.getMsgtype());
        stmt.bindLong(10, entity.getMsgct());
        stmt.bindLong(11, entity.getMsgstatus());
        stmt.bindLong(12, entity.getAll());
        stmt.bindLong(13, entity.getOrigin());
        stmt.bindLong(14, entity.getSendflag());
        stmt.bindLong(15, entity.getGaptype());
        stmt.bindLong(16, entity.getNoticetype());
 
        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(17, other);
        }
        stmt.bindLong(18, entity.getScope());
        stmt.bindLong(19, entity.getFromuid());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is ordinal 0, the first column of this entity's slice of the row; offset marks
        // where that slice starts within the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PussGroupMsg readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-fields constructor in column order. The long values
        // for msid, muid and touid are boxed into its Long parameters, and only pkid and the TEXT
        // columns are checked for NULL.
        PussGroupMsg entity = new PussGroupMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pkid
            cursor.getLong(offset + 1), // msgid
            cursor.getLong(offset + 2), // qid
            cursor.getLong(offset + 3), // msid
            cursor.getLong(offset + 4), // muid
            cursor.getLong(offset + 5), // touid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgcontent
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msgexcontent
            cursor.getInt(offset + 8), // msgtype
            cursor.getLong(offset + 9), // msgct
            cursor.getInt(offset + 10), // msgstatus
            cursor.getInt(offset + 11), // all
            cursor.getInt(offset + 12), // origin
            cursor.getInt(offset + 13), // sendflag
            cursor.getInt(offset + 14), // gaptype
            cursor.getInt(offset + 15), // noticetype
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // other
            cursor.getInt(offset + 17), // scope
            cursor.getLong(offset + 18) // fromuid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PussGroupMsg entity, int offset) {
        // Refreshes an existing object using exactly the mapping of the constructor form above; a
        // change to one form must be made to the other.
        entity.setPkid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgid(cursor.getLong(offset + 1));
        entity.setQid(cursor.getLong(offset + 2));
        entity.setMsid(cursor.getLong(offset + 3));
        entity.setMuid(cursor.getLong(offset + 4));
        entity.setTouid(cursor.getLong(offset + 5));
        entity.setMsgcontent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgexcontent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgtype(cursor.getInt(offset + 8));
        entity.setMsgct(cursor.getLong(offset + 9));
        entity.setMsgstatus(cursor.getInt(offset + 10));
        entity.setAll(cursor.getInt(offset + 11));
        entity.setOrigin(cursor.getInt(offset + 12));
        entity.setSendflag(cursor.getInt(offset + 13));
        entity.setGaptype(cursor.getInt(offset + 14));
        entity.setNoticetype(cursor.getInt(offset + 15));
        entity.setOther(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setScope(cursor.getInt(offset + 17));
        entity.setFromuid(cursor.getLong(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PussGroupMsg entity, long rowId) {
        // With AUTOINCREMENT, rowId is the new PKID; a table that once held keys up to 10 gives 11
        // even if those rows were deleted. The value is stored on the entity so later key lookups
        // through getKey find the row.
        entity.setPkid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PussGroupMsg entity) {
        // A null entity yields null instead of throwing, and an entity not yet inserted also
        // yields null through getPkid.
        if(entity != null) {
            return entity.getPkid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that these entities may be modified, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}

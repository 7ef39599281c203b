/*
 * Maps PussPriMsg entities to rows of the puss_pri_msg table for greenDAO's AbstractDao, keyed by
 * a Long primary key. createTable and dropTable manage the schema and its two indexes. bindValues
 * writes an entity's fields into a prepared statement, and readEntity and readKey turn a cursor
 * row back into an entity or a key. updateKeyAfterInsert copies the row id SQLite assigned back
 * into the entity. The Properties ordinals, the CREATE TABLE column order, the bind indexes and
 * the cursor offsets must stay in step, with each bind index equal to the property ordinal plus
 * one (Pkid 0 binds at 1, Hello 17 binds at 18).
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "puss_pri_msg".
*/
public class PussPriMsgDao extends AbstractDao<PussPriMsg, Long> {

    /**
     * Name of the table; createTable and dropTable repeat it as a literal in their SQL, so
     * renaming the table means changing both places.
     */
    public static final String TABLENAME = "puss_pri_msg";

    /**
     * Properties of entity PussPriMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, as the fourth argument true marks. It is Long rather than
         * long so an unsaved entity can carry null and let SQLite assign the key.
         */
        public final static Property Pkid = new Property(0, Long.class, "pkid", true, "PKID");
        public final static Property Muid = new Property(1, long.class, "muid", false, "MUID");
        public final static Property Msgid = new Property(2, long.class, "msgid", false, "MSGID");
        public final static Property Fromuid = new Property(3, long.class, "fromuid", false, "FROMUID");
        public final static Property Touid = new Property(4, long.class, "touid", false, "TOUID");
        /**
         * Text properties such as this one map to nullable TEXT columns, except Msggroup, which
         * the schema declares NOT NULL.
         */
        public final static Property Msgcontent = new Property(5, String.class, "msgcontent", false, "MSGCONTENT");
        public final static Property Msgexcontent = new Property(6, String.class, "msgexcontent", false, "MSGEXCONTENT");
        public final static Property Msgtype = new Property(7, int.class, "msgtype", false, "MSGTYPE");
        public final static Property Msgct = new Property(8, long.class, "msgct", false, "MSGCT");
        public final static Property Msgstatus = new Property(9, long.class, "msgstatus", false, "MSGSTATUS");
        /**
         * Indexed and NOT NULL; bindValues binds it without a null check, so an entity needs a
         * non-null msggroup before it is written.
         */
        public final static Property Msggroup = new Property(10, String.class, "msggroup", false, "MSGGROUP");
        /**
         * ALL is an SQL keyword, which is why the DDL puts every column name in single quotes;
         * hand-written SQL against this column needs the same quoting.
         */
        public final static Property All = new Property(11, int.class, "all", false, "ALL");
        public final static Property Origin = new Property(12, int.class, "origin", false, "ORIGIN");
        public final static Property Sendflag = new Property(13, int.class, "sendflag", false, "SENDFLAG");
        public final static Property Gaptype = new Property(14, int.class, "gaptype", false, "GAPTYPE");
        public final static Property Scope = new Property(15, int.class, "scope", false, "SCOPE");
        public final static Property Other = new Property(16, String.class, "other", false, "OTHER");
        public final static Property Hello = new Property(17, String.class, "hello", false, "HELLO");
    };

    public PussPriMsgDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but also hands the DaoSession to AbstractDao.
     */
    public PussPriMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is reused for both CREATE INDEX statements, so with ifNotExists true,
        // running this against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PKID uses AUTOINCREMENT, so SQLite never hands out the id of a deleted row again. Every
        // non-key integer column and MSGGROUP are NOT NULL, matching the primitive Java fields.
        db.execSQL("CREATE TABLE " + constraint + "'puss_pri_msg' (" + //
                "'PKID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: pkid
                "'MUID' INTEGER NOT NULL ," + // 1: muid
                "'MSGID' INTEGER NOT NULL ," + // 2: msgid
                "'FROMUID' INTEGER NOT NULL ," + // 3: fromuid
                "'TOUID' INTEGER NOT NULL ," + // 4: touid
                "'MSGCONTENT' TEXT," + // 5: msgcontent
                "'MSGEXCONTENT' TEXT," + // 6: msgexcontent
                "'MSGTYPE' INTEGER NOT NULL ," + // 7: msgtype
                "'MSGCT' INTEGER NOT NULL ," + // 8: msgct
                "'MSGSTATUS' INTEGER NOT NULL ," + // 9: msgstatus
                "'MSGGROUP' TEXT NOT NULL ," + // 10: msggroup
                "'ALL' INTEGER NOT NULL ," + // 11: all
                "'ORIGIN' INTEGER NOT NULL ," + // 12: origin
                "'SENDFLAG' INTEGER NOT NULL ," + // 13: sendflag
                "'GAPTYPE' INTEGER NOT NULL ," + // 14: gaptype
                "'SCOPE' INTEGER NOT NULL ," + // 15: scope
                "'OTHER' TEXT," + // 16: other
                "'HELLO' TEXT);"); // 17: hello
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_pri_msg_MSGID ON puss_pri_msg" +
                " (MSGID);");
        // Second index, for lookups filtered on MSGGROUP; MSGID has its own index just above.
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_pri_msg_MSGGROUP ON puss_pri_msg" +
                " (MSGGROUP);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_pri_msg'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PussPriMsg entity) {
        // Clears earlier bindings so any parameter skipped below is NULL. Without this, a null
        // field would keep the value bound for a previous entity.
        stmt.clearBindings();
 
        // A null pkid is left unbound, so the insert supplies NULL for PKID and SQLite assigns the
        // next AUTOINCREMENT value, which updateKeyAfterInsert then copies back.
        Long pkid = entity.getPkid();
        if (pkid != null) {
            stmt.bindLong(1, pkid);
        }
        stmt.bindLong(2, entity.getMuid());
        stmt.bindLong(3, entity.getMsgid());
        stmt.bindLong(4, entity.getFromuid());
        stmt.bindLong(5, entity.getTouid());
 
        // Nullable text fields are bound only when present; a skipped one stays NULL because of
        // the clearBindings call above.
        String msgcontent = entity.getMsgcontent();
        if (msgcontent != null) {
            stmt.bindString(6, msgcontent);
        }
 
        String msgexcontent = entity.getMsgexcontent();
        if (msgexcontent != null) {
            stmt.bindString(7, msgexcontent);
        }
        stmt.bindLong(8, entity.getMsgtype());
        stmt.bindLong(9, entity.getMsgct());
        stmt.bindLong(10, entity.getMsgstatus());
        // Android's bindString rejects null, so a null msggroup fails here rather than at the NOT
        // NULL constraint.
        stmt.bindString(11, entity.getMsggroup());
        stmt.bindLong(12, entity.getAll());
        stmt.bindLong(13, entity.getOrigin());
        stmt.bindLong(14, entity.getSendflag());
        stmt.bindLong(15, entity.getGaptype());
        stmt.bindLong(16, entity.getScope());
 
        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(17, other);
        }
 
        String hello = entity.getHello();
        if (hello != null) {
            stmt.bindString(18, hello);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so rows can be read even
        // when the entity's columns do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PussPriMsg readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor. Only the nullable columns are
        // checked with isNull, because getLong or getString on a NULL column would not give back
        // null.
        PussPriMsg entity = new PussPriMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pkid
            cursor.getLong(offset + 1), // muid
            cursor.getLong(offset + 2), // msgid
            cursor.getLong(offset + 3), // fromuid
            cursor.getLong(offset + 4), // touid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msgcontent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgexcontent
            cursor.getInt(offset + 7), // msgtype
            cursor.getLong(offset + 8), // msgct
            cursor.getLong(offset + 9), // msgstatus
            cursor.getString(offset + 10), // msggroup
            cursor.getInt(offset + 11), // all
            cursor.getInt(offset + 12), // origin
            cursor.getInt(offset + 13), // sendflag
            cursor.getInt(offset + 14), // gaptype
            cursor.getInt(offset + 15), // scope
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // other
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // hello
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PussPriMsg entity, int offset) {
        // Refills an existing entity in place, column by column, in the same order and with the
        // same null handling as the constructor-based readEntity above.
        entity.setPkid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMuid(cursor.getLong(offset + 1));
        entity.setMsgid(cursor.getLong(offset + 2));
        entity.setFromuid(cursor.getLong(offset + 3));
        entity.setTouid(cursor.getLong(offset + 4));
        entity.setMsgcontent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgexcontent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgtype(cursor.getInt(offset + 7));
        entity.setMsgct(cursor.getLong(offset + 8));
        entity.setMsgstatus(cursor.getLong(offset + 9));
        entity.setMsggroup(cursor.getString(offset + 10));
        entity.setAll(cursor.getInt(offset + 11));
        entity.setOrigin(cursor.getInt(offset + 12));
        entity.setSendflag(cursor.getInt(offset + 13));
        entity.setGaptype(cursor.getInt(offset + 14));
        entity.setScope(cursor.getInt(offset + 15));
        entity.setOther(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setHello(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PussPriMsg entity, long rowId) {
        // Receives the row id SQLite returned for the insert; because PKID is an INTEGER PRIMARY
        // KEY, that row id is the key itself.
        entity.setPkid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PussPriMsg entity) {
        // Gives null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getPkid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh existing rows of this table.
        return true;
    }
    
}

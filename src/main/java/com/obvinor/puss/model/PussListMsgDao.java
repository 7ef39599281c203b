/*
 * Maps PussListMsg to the SQLite table puss_list_msg on top of greenDAO's AbstractDao. The key is
 * the autoincrement _id column. One column order is shared by four places: the Properties
 * ordinals, the CREATE TABLE column list, the 1-based statement bind indexes (ordinal + 1), and
 * the cursor reads (offset + ordinal). createTable and dropTable manage the schema. bindValues
 * fills an insert or update statement from an entity, readEntity builds or refreshes an entity
 * from a cursor row, and updateKeyAfterInsert stores the new row id back on the entity.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table puss_list_msg.
*/
public class PussListMsgDao extends AbstractDao<PussListMsg, Long> {

    /**
     * Table name used in queries. It must match the name spelled inside createTable and dropTable.
     */
    public static final String TABLENAME = "puss_list_msg";

    /**
     * Properties of entity PussListMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives an ordinal, a Java type, the entity property name, a primary-key
         * flag and the SQL column name. Id is the only one flagged as the key and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals here must equal the cursor offsets used in readEntity. Bind indexes are ordinal
         * + 1.
         */
        public final static Property Muid = new Property(1, long.class, "muid", false, "MUID");
        public final static Property Msgid = new Property(2, long.class, "msgid", false, "MSGID");
        public final static Property Msgct = new Property(3, long.class, "msgct", false, "MSGCT");
        public final static Property Noread = new Property(4, int.class, "noread", false, "NOREAD");
        public final static Property Msgtitle = new Property(5, String.class, "msgtitle", false, "MSGTITLE");
        public final static Property Msgsubtitle = new Property(6, String.class, "msgsubtitle", false, "MSGSUBTITLE");
        public final static Property Msgexctitle = new Property(7, String.class, "msgexctitle", false, "MSGEXCTITLE");
        public final static Property Msgicon = new Property(8, String.class, "msgicon", false, "MSGICON");
        public final static Property Msgtype = new Property(9, int.class, "msgtype", false, "MSGTYPE");
        public final static Property Msggroup = new Property(10, String.class, "msggroup", false, "MSGGROUP");
        public final static Property Qid = new Property(11, long.class, "qid", false, "QID");
        public final static Property Fromuid = new Property(12, long.class, "fromuid", false, "FROMUID");
        public final static Property Touid = new Property(13, long.class, "touid", false, "TOUID");
        public final static Property Sticky = new Property(14, int.class, "sticky", false, "STICKY");
        public final static Property Origin = new Property(15, int.class, "origin", false, "ORIGIN");
        public final static Property Other = new Property(16, String.class, "other", false, "OTHER");
        public final static Property Msgstatus = new Property(17, int.class, "msgstatus", false, "MSGSTATUS");
        public final static Property Msgflag = new Property(18, int.class, "msgflag", false, "MSGFLAG");
        public final static Property Otherid = new Property(19, long.class, "otherid", false, "OTHERID");
        public final static Property Msid = new Property(20, long.class, "msid", false, "MSID");
        public final static Property Post_help = new Property(21, int.class, "post_help", false, "POST_HELP");
        public final static Property Post_reply = new Property(22, int.class, "post_reply", false, "POST_REPLY");
    }


    /**
     * Configuration-only constructor, with no session attached.
     */
    public PussListMsgDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor used when the DAO belongs to a DaoSession.
     */
    public PussListMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the same prefix goes on the table and on every index, so
        // running this again on an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns backed by Java primitives are NOT NULL. String columns stay nullable, which
        // matches the null checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'puss_list_msg' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MUID' INTEGER NOT NULL ," + // 1: muid
                "'MSGID' INTEGER NOT NULL ," + // 2: msgid
                "'MSGCT' INTEGER NOT NULL ," + // 3: msgct
                "'NOREAD' INTEGER NOT NULL ," + // 4: noread
                "'MSGTITLE' TEXT," + // 5: msgtitle
                "'MSGSUBTITLE' TEXT," + // 6: msgsubtitle
                "'MSGEXCTITLE' TEXT," + // 7: msgexctitle
                "'MSGICON' TEXT," + // 8: msgicon
                "'MSGTYPE' INTEGER NOT NULL ," + // 9: msgtype
                "'MSGGROUP' TEXT," + // 10: msggroup
                "'QID' INTEGER NOT NULL ," + // 11: qid
                "'FROMUID' INTEGER NOT NULL ," + // 12: fromuid
                "'TOUID' INTEGER NOT NULL ," + // 13: touid
                "'STICKY' INTEGER NOT NULL ," + // 14: sticky
                "'ORIGIN' INTEGER NOT NULL ," + // 15: origin
                "'OTHER' TEXT," + // 16: other
                "'MSGSTATUS' INTEGER NOT NULL ," + // 17: msgstatus
                "'MSGFLAG' INTEGER NOT NULL ," + // 18: msgflag
                "'OTHERID' INTEGER NOT NULL ," + // 19: otherid
                "'MSID' INTEGER NOT NULL ," + // 20: msid
                "'POST_HELP' INTEGER NOT NULL ," + // 21: post_help
                "'POST_REPLY' INTEGER NOT NULL );"); // 22: post_reply
        // Four single-column indexes follow, on MUID, MSGGROUP, QID and ORIGIN. Queries filtering
        // on other columns scan the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_list_msg_MUID ON puss_list_msg" +
                " (MUID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_list_msg_MSGGROUP ON puss_list_msg" +
                " (MSGGROUP);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_list_msg_QID ON puss_list_msg" +
                " (QID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_puss_list_msg_ORIGIN ON puss_list_msg" +
                " (ORIGIN);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_list_msg'";
        // Only the table is dropped explicitly. SQLite removes its indexes along with it.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PussListMsg entity) {
        // Statements are reused across entities. A null string field leaves its parameter unbound,
        // so without this clear it would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // When id is null, _id stays NULL and SQLite's AUTOINCREMENT assigns a fresh row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based: ordinal 0 (id) goes to index 1. Likewise msgtitle,
            // ordinal 5, goes to index 6.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMuid());
        stmt.bindLong(3, entity.getMsgid());
        stmt.bindLong(4, entity.getMsgct());
        // Int fields are bound with bindLong, which widens them. They are read back with getInt.
        stmt.bindLong(5, entity.getNoread());
 
        // For each nullable text column, a null value is left unbound and so stored as NULL.
        String msgtitle = entity.getMsgtitle();
        if (msgtitle != null) {
            stmt.bindString(6, msgtitle);
        }
 
        String msgsubtitle = entity.getMsgsubtitle();
        if (msgsubtitle != null) {
            stmt.bindString(7, msgsubtitle);
        }
 
        String msgexctitle = entity.getMsgexctitle();
        if (msgexctitle != null) {
            stmt.bindString(8, msgexctitle);
        }
 
        String msgicon = entity.getMsgicon();
        if (msgicon != null) {
            stmt.bindString(9, msgicon);
        }
        stmt.bindLong(10, entity.getMsgtype());
 
        String msggroup = entity.getMsggroup();
        if (msggroup != null) {
            stmt.bindString(11, msggroup);
        }
        stmt.bindLong(12, entity.getQid());
        stmt.bindLong(13, entity.getFromuid());
        stmt.bindLong(14, entity.getTouid());
        stmt.bindLong(15, entity.getSticky());
        stmt.bindLong(16, entity.getOrigin());
 
        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(17, other);
        }
        stmt.bindLong(18, entity.getMsgstatus());
        stmt.bindLong(19, entity.getMsgflag());
        stmt.bindLong(20, entity.getOtherid());
        stmt.bindLong(21, entity.getMsid());
        stmt.bindLong(22, entity.getPost_help());
        // Index 23 is the last of the 23 columns and corresponds to ordinal 22, post_reply.
        stmt.bindLong(23, entity.getPost_reply());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the cursor, which can be past 0 when
        // the row comes from a wider query. A NULL _id gives back a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PussListMsg readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which equals the column ordinals. NOT NULL
        // columns are read directly. Nullable text columns are checked with isNull so that SQL
        // NULL becomes Java null.
        PussListMsg entity = new PussListMsg(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // muid
            cursor.getLong(offset + 2), // msgid
            cursor.getLong(offset + 3), // msgct
            cursor.getInt(offset + 4), // noread
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msgtitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgsubtitle
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msgexctitle
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // msgicon
            cursor.getInt(offset + 9), // msgtype
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // msggroup
            cursor.getLong(offset + 11), // qid
            cursor.getLong(offset + 12), // fromuid
            cursor.getLong(offset + 13), // touid
            cursor.getInt(offset + 14), // sticky
            cursor.getInt(offset + 15), // origin
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // other
            cursor.getInt(offset + 17), // msgstatus
            cursor.getInt(offset + 18), // msgflag
            cursor.getLong(offset + 19), // otherid
            cursor.getLong(offset + 20), // msid
            cursor.getInt(offset + 21), // post_help
            cursor.getInt(offset + 22) // post_reply
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PussListMsg entity, int offset) {
        // Refreshes an existing object in place with the same mapping. The cached pussUser and
        // groupInfo are left as they are, so they may still reflect old fromuid, touid or qid
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMuid(cursor.getLong(offset + 1));
        entity.setMsgid(cursor.getLong(offset + 2));
        entity.setMsgct(cursor.getLong(offset + 3));
        entity.setNoread(cursor.getInt(offset + 4));
        entity.setMsgtitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgsubtitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgexctitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgicon(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMsgtype(cursor.getInt(offset + 9));
        entity.setMsggroup(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setQid(cursor.getLong(offset + 11));
        entity.setFromuid(cursor.getLong(offset + 12));
        entity.setTouid(cursor.getLong(offset + 13));
        entity.setSticky(cursor.getInt(offset + 14));
        entity.setOrigin(cursor.getInt(offset + 15));
        entity.setOther(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMsgstatus(cursor.getInt(offset + 17));
        entity.setMsgflag(cursor.getInt(offset + 18));
        entity.setOtherid(cursor.getLong(offset + 19));
        entity.setMsid(cursor.getLong(offset + 20));
        entity.setPost_help(cursor.getInt(offset + 21));
        entity.setPost_reply(cursor.getInt(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PussListMsg entity, long rowId) {
        // Writes the generated row id into the entity so later update or delete calls on it find
        // the row. Example: an insert that returns rowId 42 sets id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PussListMsg entity) {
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
        // True lets greenDAO update existing rows through this DAO.
        return true;
    }
    
}

/*
 * Maps PussGroupInfo objects to rows of the SQLite table puss_group_info for the greenDAO base
 * class, which calls these hooks during inserts, updates, loads and key lookups. Each of the 21
 * columns has one ordinal that must agree across four places: the Properties table, the CREATE
 * TABLE column order, the 1-based bind positions in bindValues, and the cursor offsets in both
 * readEntity methods. Adding or reordering a column therefore means changing all four, plus the
 * entity's all-fields constructor. QID is the key: when it is null on insert, SQLite picks the
 * rowid and updateKeyAfterInsert copies it back into the entity.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "puss_group_info".
*/
public class PussGroupInfoDao extends AbstractDao<PussGroupInfo, Long> {

    /**
     * DaoConfig reads this constant by reflection to learn the table name, so it must stay equal
     * to the literal name used in createTable and dropTable.
     */
    public static final String TABLENAME = "puss_group_info";

    /**
     * Properties of entity PussGroupInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Qid is the only property flagged as primary key (fourth argument true), and its type is
         * boxed Long so that an entity not yet inserted can carry null.
         */
        public final static Property Qid = new Property(0, Long.class, "qid", true, "QID");
        public final static Property Qnum = new Property(1, long.class, "qnum", false, "QNUM");
        public final static Property Cuid = new Property(2, long.class, "cuid", false, "CUID");
        public final static Property Qname = new Property(3, String.class, "qname", false, "QNAME");
        public final static Property Qicon = new Property(4, String.class, "qicon", false, "QICON");
        public final static Property Qnotice = new Property(5, String.class, "qnotice", false, "QNOTICE");
        public final static Property Qdesc = new Property(6, String.class, "qdesc", false, "QDESC");
        /**
         * Primitive property types pair with NOT NULL INTEGER columns and String types with
         * nullable TEXT columns, which is why only the strings and the key are null-checked when
         * binding and reading.
         */
        public final static Property Qtype = new Property(7, int.class, "qtype", false, "QTYPE");
        public final static Property Qstatus = new Property(8, int.class, "qstatus", false, "QSTATUS");
        public final static Property Qct = new Property(9, long.class, "qct", false, "QCT");
        public final static Property Qtop = new Property(10, int.class, "qtop", false, "QTOP");
        public final static Property Qlevel = new Property(11, int.class, "qlevel", false, "QLEVEL");
        public final static Property Qmnum = new Property(12, int.class, "qmnum", false, "QMNUM");
        public final static Property Qrole = new Property(13, int.class, "qrole", false, "QROLE");
        public final static Property Qactivity = new Property(14, String.class, "qactivity", false, "QACTIVITY");
        public final static Property Qtag = new Property(15, String.class, "qtag", false, "QTAG");
        public final static Property Other = new Property(16, String.class, "other", false, "OTHER");
        public final static Property Notify = new Property(17, int.class, "notify", false, "NOTIFY");
        public final static Property Active = new Property(18, int.class, "active", false, "ACTIVE");
        public final static Property Qnick = new Property(19, String.class, "qnick", false, "QNICK");
        public final static Property Muid = new Property(20, long.class, "muid", false, "MUID");
    };


    public PussGroupInfoDao(DaoConfig config) {
        super(config);
    }
    
    public PussGroupInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so schema setup
        // can run more than once; with false a second call makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // QID is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and an inserted
        // NULL gets a generated id; without AUTOINCREMENT, the id of a deleted highest row can be
        // handed out again.
        db.execSQL("CREATE TABLE " + constraint + "'puss_group_info' (" + //
                "'QID' INTEGER PRIMARY KEY ," + // 0: qid
                "'QNUM' INTEGER NOT NULL ," + // 1: qnum
                "'CUID' INTEGER NOT NULL ," + // 2: cuid
                "'QNAME' TEXT," + // 3: qname
                "'QICON' TEXT," + // 4: qicon
                "'QNOTICE' TEXT," + // 5: qnotice
                "'QDESC' TEXT," + // 6: qdesc
                "'QTYPE' INTEGER NOT NULL ," + // 7: qtype
                "'QSTATUS' INTEGER NOT NULL ," + // 8: qstatus
                "'QCT' INTEGER NOT NULL ," + // 9: qct
                "'QTOP' INTEGER NOT NULL ," + // 10: qtop
                "'QLEVEL' INTEGER NOT NULL ," + // 11: qlevel
                "'QMNUM' INTEGER NOT NULL ," + // 12: qmnum
                "'QROLE' INTEGER NOT NULL ," + // 13: qrole
                "'QACTIVITY' TEXT," + // 14: qactivity
                "'QTAG' TEXT," + // 15: qtag
                "'OTHER' TEXT," + // 16: other
                "'NOTIFY' INTEGER NOT NULL ," + // 17: notify
                "'ACTIVE' INTEGER NOT NULL ," + // 18: active
                "'QNICK' TEXT," + // 19: qnick
                "'MUID' INTEGER NOT NULL );"); // 20: muid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The IF EXISTS form lets the drop succeed when the table is absent; the plain form makes
        // execSQL throw in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_group_info'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PussGroupInfo entity) {
        // The base class reuses compiled statements across entities, and null fields below are
        // left unbound, so clearing first is what makes them SQL NULL instead of the previous
        // entity's values.
        stmt.clearBindings();
 
        // Leaving position 1 unbound for a null qid is what lets SQLite generate the key on
        // insert.
        Long qid = entity.getQid();
        if (qid != null) {
            stmt.bindLong(1, qid);
        }
        // Bind positions are the property ordinal plus one: Qnum has ordinal 1 and binds at 2, and
        // Muid, ordinal 20, binds at 21 below.
        stmt.bindLong(2, entity.getQnum());
        stmt.bindLong(3, entity.getCuid());
 
        String qname = entity.getQname();
        if (qname != null) {
            stmt.bindString(4, qname);
        }
 
        String qicon = entity.getQicon();
        if (qicon != null) {
            stmt.bindString(5, qicon);
        }
 
        String qnotice = entity.getQnotice();
        if (qnotice != null) {
            stmt.bindString(6, qnotice);
        }
 
        String qdesc = entity.getQdesc();
        if (qdesc != null) {
            stmt.bindString(7, qdesc);
        }
        stmt.bindLong(8, entity.getQtype());
        stmt.bindLong(9, entity.getQstatus());
        stmt.bindLong(10, entity.getQct());
        stmt.bindLong(11, entity.getQtop());
        stmt.bindLong(12, entity.getQlevel());
        stmt.bindLong(13, entity.getQmnum());
        stmt.bindLong(14, entity.getQrole());
 
        String qactivity = entity.getQactivity();
        if (qactivity != null) {
            stmt.bindString(15, qactivity);
        }
 
        String qtag = entity.getQtag();
        if (qtag != null) {
            stmt.bindString(16, qtag);
        }
 
        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(17, other);
        }
        stmt.bindLong(18, entity.getNotify());
        stmt.bindLong(19, entity.getActive());
 
        String qnick = entity.getQnick();
        if (qnick != null) {
            stmt.bindString(20, qnick);
        }
        stmt.bindLong(21, entity.getMuid());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is ordinal 0, so it is the first column of this entity's slice of the row;
        // offset is where that slice starts, which is non-zero when other columns precede it in
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PussGroupInfo readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity through the all-fields constructor, whose parameter order must
        // follow the column ordinals; isNull checks turn SQL NULL in the key and TEXT columns into
        // Java null.
        PussGroupInfo entity = new PussGroupInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // qid
            cursor.getLong(offset + 1), // qnum
            cursor.getLong(offset + 2), // cuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // qname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qicon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // qnotice
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // qdesc
            cursor.getInt(offset + 7), // qtype
            cursor.getInt(offset + 8), // qstatus
            cursor.getLong(offset + 9), // qct
            cursor.getInt(offset + 10), // qtop
            cursor.getInt(offset + 11), // qlevel
            cursor.getInt(offset + 12), // qmnum
            cursor.getInt(offset + 13), // qrole
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // qactivity
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // qtag
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // other
            cursor.getInt(offset + 17), // notify
            cursor.getInt(offset + 18), // active
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // qnick
            cursor.getLong(offset + 20) // muid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PussGroupInfo entity, int offset) {
        // Refills an existing object with the same column-to-field mapping as the constructor form
        // above; the two must stay identical, or a refreshed entity would differ from a newly
        // loaded one.
        entity.setQid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQnum(cursor.getLong(offset + 1));
        entity.setCuid(cursor.getLong(offset + 2));
        entity.setQname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQicon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setQnotice(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQdesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setQtype(cursor.getInt(offset + 7));
        entity.setQstatus(cursor.getInt(offset + 8));
        entity.setQct(cursor.getLong(offset + 9));
        entity.setQtop(cursor.getInt(offset + 10));
        entity.setQlevel(cursor.getInt(offset + 11));
        entity.setQmnum(cursor.getInt(offset + 12));
        entity.setQrole(cursor.getInt(offset + 13));
        entity.setQactivity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setQtag(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setOther(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setNotify(cursor.getInt(offset + 17));
        entity.setActive(cursor.getInt(offset + 18));
        entity.setQnick(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMuid(cursor.getLong(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PussGroupInfo entity, long rowId) {
        // Because QID aliases the rowid, the rowid SQLite reports after insert is the new key; for
        // example, inserting with a null qid when the largest QID is 41 normally gives 42, which
        // is set on the entity and returned.
        entity.setQid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PussGroupInfo entity) {
        // A null entity yields a null key instead of throwing, and an entity not yet inserted also
        // yields null through getQid.
        if(entity != null) {
            return entity.getQid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be modified, as
        // updateKeyAfterInsert and readEntity(cursor, entity, offset) do.
        return true;
    }
    
}

package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ngp_upload_fail".
*/
public class NgpUploadFailDao extends AbstractDao<NgpUploadFail, Long> {

    public static final String TABLENAME = "ngp_upload_fail";

    /**
     * Properties of entity NgpUploadFail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is also the column's place in createTable, its bind index minus one and its
         * cursor offset in readEntity; all of these must change together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, Long.class, "uid", false, "UID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
        public final static Property Pdid = new Property(5, Long.class, "pdid", false, "PDID");
        public final static Property Tid = new Property(6, Long.class, "tid", false, "TID");
        public final static Property SuccessMids = new Property(7, String.class, "successMids", false, "SUCCESS_MIDS");
        public final static Property LeftFilePaths = new Property(8, String.class, "leftFilePaths", false, "LEFT_FILE_PATHS");
        public final static Property SuccessAudioMid = new Property(9, String.class, "successAudioMid", false, "SUCCESS_AUDIO_MID");
        public final static Property LeftAudioPath = new Property(10, String.class, "leftAudioPath", false, "LEFT_AUDIO_PATH");
        public final static Property Tags = new Property(11, String.class, "tags", false, "TAGS");
        public final static Property UploadDate = new Property(12, Long.class, "uploadDate", false, "UPLOAD_DATE");
        public final static Property AllFilePaths = new Property(13, String.class, "allFilePaths", false, "ALL_FILE_PATHS");
        public final static Property Pid = new Property(14, Long.class, "pid", false, "PID");
    };


    public NgpUploadFailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * With a session, loaded entities are kept in its identity scope.
     */
    public NgpUploadFailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run on a database that already has the table. AUTOINCREMENT on
        // the key means SQLite never reuses an id, even after deletes.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but the key may be null, as every NgpUploadFail field is boxed.
        db.execSQL("CREATE TABLE " + constraint + "'ngp_upload_fail' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'UID' INTEGER," + // 1: uid
                "'CONTENT' TEXT," + // 2: content
                "'TITLE' TEXT," + // 3: title
                "'TYPE' INTEGER," + // 4: type
                "'PDID' INTEGER," + // 5: pdid
                "'TID' INTEGER," + // 6: tid
                "'SUCCESS_MIDS' TEXT," + // 7: successMids
                "'LEFT_FILE_PATHS' TEXT," + // 8: leftFilePaths
                "'SUCCESS_AUDIO_MID' TEXT," + // 9: successAudioMid
                "'LEFT_AUDIO_PATH' TEXT," + // 10: leftAudioPath
                "'TAGS' TEXT," + // 11: tags
                "'UPLOAD_DATE' INTEGER," + // 12: uploadDate
                "'ALL_FILE_PATHS' TEXT," + // 13: allFilePaths
                "'PID' INTEGER);"); // 14: pid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS makes dropping a missing table a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ngp_upload_fail'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NgpUploadFail entity) {
        // The statement is reused and a null field skips its bind, so without clearing, a column
        // would keep the previous record's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id is NULL, so SQLite picks the next key on insert.
        if (id != null) {
            // Bind indexes start at 1, one above the property ordinal.
            stmt.bindLong(1, id);
        }
 
        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(2, uid);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer type is bound as a long; SQLite keeps both as INTEGER.
            stmt.bindLong(5, type);
        }
 
        Long pdid = entity.getPdid();
        if (pdid != null) {
            stmt.bindLong(6, pdid);
        }
 
        Long tid = entity.getTid();
        if (tid != null) {
            stmt.bindLong(7, tid);
        }
 
        String successMids = entity.getSuccessMids();
        if (successMids != null) {
            stmt.bindString(8, successMids);
        }
 
        String leftFilePaths = entity.getLeftFilePaths();
        if (leftFilePaths != null) {
            stmt.bindString(9, leftFilePaths);
        }
 
        String successAudioMid = entity.getSuccessAudioMid();
        if (successAudioMid != null) {
            stmt.bindString(10, successAudioMid);
        }
 
        String leftAudioPath = entity.getLeftAudioPath();
        if (leftAudioPath != null) {
            stmt.bindString(11, leftAudioPath);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(12, tags);
        }
 
        Long uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            stmt.bindLong(13, uploadDate);
        }
 
        String allFilePaths = entity.getAllFilePaths();
        if (allFilePaths != null) {
            stmt.bindString(14, allFilePaths);
        }
 
        Long pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(15, pid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, 0 when the cursor holds only
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NgpUploadFail readEntity(Cursor cursor, int offset) {
        // Arguments go in constructor order, which must follow the property ordinals.
        NgpUploadFail entity = new NgpUploadFail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // pdid
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // tid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // successMids
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // leftFilePaths
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // successAudioMid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // leftAudioPath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tags
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // uploadDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // allFilePaths
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // pid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NgpUploadFail entity, int offset) {
        // Refills an existing object in place, with the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPdid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTid(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setSuccessMids(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLeftFilePaths(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSuccessAudioMid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLeftAudioPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTags(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUploadDate(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setAllFilePaths(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPid(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NgpUploadFail entity, long rowId) {
        // The new rowid becomes the entity's id, so saving the same object again rewrites that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NgpUploadFail entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Entities of this table may be changed and written back.
        return true;
    }
    
}

/*
 * Maps PussUser objects to rows of puss_user_info for greenDAO's AbstractDao, with userid as the
 * Long key. createTable and dropTable manage the schema, and bindValues copies fields into a
 * prepared statement for writes. readEntity and readKey rebuild an object or a key from a cursor
 * row, and updateKeyAfterInsert writes the assigned row id back into userid. Properties ordinals,
 * DDL column order, bind indexes (ordinal plus one) and cursor offsets must all match. Only the
 * three int columns are declared NOT NULL.
 */
package com.obvinor.puss.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "puss_user_info".
*/
public class PussUserDao extends AbstractDao<PussUser, Long> {

    public static final String TABLENAME = "puss_user_info";

    /**
     * Properties of entity PussUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Key column: a non-null userid is stored as given on insert, while a null one lets SQLite
         * pick the key.
         */
        public final static Property Userid = new Property(0, Long.class, "userid", true, "USERID");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Usernick = new Property(2, String.class, "usernick", false, "USERNICK");
        public final static Property Usericon = new Property(3, String.class, "usericon", false, "USERICON");
        public final static Property Usertype = new Property(4, int.class, "usertype", false, "USERTYPE");
        public final static Property Usergender = new Property(5, int.class, "usergender", false, "USERGENDER");
        public final static Property Userlable = new Property(6, String.class, "userlable", false, "USERLABLE");
        public final static Property Usertag = new Property(7, String.class, "usertag", false, "USERTAG");
        /**
         * Camel-case field names become upper snake-case columns, so userLevel is stored in
         * USER_LEVEL and userLocation in USER_LOCATION.
         */
        public final static Property UserLevel = new Property(8, int.class, "userLevel", false, "USER_LEVEL");
        public final static Property UserLocation = new Property(9, String.class, "userLocation", false, "USER_LOCATION");
    };


    public PussUserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but also hands the DaoSession to AbstractDao.
     */
    public PussUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USERID is INTEGER PRIMARY KEY without AUTOINCREMENT, so a null key on insert gets a row
        // id that may match one freed by an earlier delete. No index is created, so lookups on
        // anything other than USERID scan the table.
        db.execSQL("CREATE TABLE " + constraint + "'puss_user_info' (" + //
                "'USERID' INTEGER PRIMARY KEY ," + // 0: userid
                "'USERNAME' TEXT," + // 1: username
                "'USERNICK' TEXT," + // 2: usernick
                "'USERICON' TEXT," + // 3: usericon
                "'USERTYPE' INTEGER NOT NULL ," + // 4: usertype
                "'USERGENDER' INTEGER NOT NULL ," + // 5: usergender
                "'USERLABLE' TEXT," + // 6: userlable
                "'USERTAG' TEXT," + // 7: usertag
                "'USER_LEVEL' INTEGER NOT NULL ," + // 8: userLevel
                "'USER_LOCATION' TEXT);"); // 9: userLocation
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'puss_user_info'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PussUser entity) {
        // Clears earlier bindings so every skipped nullable field below goes in as NULL instead of
        // a value left from a previous entity.
        stmt.clearBindings();
 
        // An explicit userid becomes the row's key. If a row with that key already exists, a plain
        // insert fails on the primary key, while an insert-or-replace overwrites that row.
        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(1, userid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String usernick = entity.getUsernick();
        if (usernick != null) {
            stmt.bindString(3, usernick);
        }
 
        String usericon = entity.getUsericon();
        if (usericon != null) {
            stmt.bindString(4, usericon);
        }
        // getUsertype returns an Integer that is unboxed here; the field behind it is an int, so
        // the value is never null.
        stmt.bindLong(5, entity.getUsertype());
        stmt.bindLong(6, entity.getUsergender());
 
        String userlable = entity.getUserlable();
        if (userlable != null) {
            stmt.bindString(7, userlable);
        }
 
        String usertag = entity.getUsertag();
        if (usertag != null) {
            stmt.bindString(8, usertag);
        }
        // userLevel is a primitive, so it is bound unconditionally, and the NOT NULL column always
        // gets a value.
        stmt.bindLong(9, entity.getUserLevel());
 
        String userLocation = entity.getUserLocation();
        if (userLocation != null) {
            stmt.bindString(10, userLocation);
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
    public PussUser readEntity(Cursor cursor, int offset) {
        // Every text column here is nullable, so each one is guarded with isNull. The int columns
        // are read directly, since the schema forbids NULL in them.
        PussUser entity = new PussUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // usernick
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // usericon
            cursor.getInt(offset + 4), // usertype
            cursor.getInt(offset + 5), // usergender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userlable
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // usertag
            cursor.getInt(offset + 8), // userLevel
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // userLocation
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PussUser entity, int offset) {
        // Refreshes an existing object in place, with the same column order and null handling as
        // above; the ints passed to setUsertype and setUsergender are autoboxed to Integer.
        entity.setUserid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsernick(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsericon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUsertype(cursor.getInt(offset + 4));
        entity.setUsergender(cursor.getInt(offset + 5));
        entity.setUserlable(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUsertag(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserLevel(cursor.getInt(offset + 8));
        entity.setUserLocation(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PussUser entity, long rowId) {
        // rowId equals USERID because that column is an INTEGER PRIMARY KEY; when the caller
        // already supplied a userid, this writes the same value back.
        entity.setUserid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PussUser entity) {
        // Gives null both for a null user and for one whose userid has not been set.
        if(entity != null) {
            return entity.getUserid();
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

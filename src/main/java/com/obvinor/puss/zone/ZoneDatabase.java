/*
 * Gives read-only access to a prepackaged SQLite file, libzone.db, opened through
 * SQLiteAssetHelper. Callers can get all provinces ordered by proid, all cities ordered by cid, or
 * a single city name looked up by its solenum value. The two cursor methods hand their open
 * cursors to the caller, who must close them.
 */
package com.obvinor.puss.zone;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class ZoneDatabase extends SQLiteAssetHelper{
	// 数据库文件名
    private static final String DATABASE_NAME = "libzone.db";
    private static final int DATABASE_VERSION = 1;

 // 表名
    private static final String PROVINCE_TABLE = "province";
    private static final String CITY_TABLE = "cityinfo";
    // 字段名称
    public static final String ProName = "proname";
    public static final String ProSort = "proid";
    public static final String ProRemark = "proremark";
    public static final String ProID = "pid";
    public static final String CityName = "cname";
    public static final String CityID = "solenum";
    public static final String CID = "cid";

	public ZoneDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public Cursor getProvinceCursor() {
	     SQLiteDatabase db = getReadableDatabase();
	     SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	     String[] sqlSelect = { ProName, ProSort, ProRemark };
	     qb.setTables(PROVINCE_TABLE);	  
	     // No selection is given, so every province row is returned, with the name, sort id and
	     // remark columns only.
	     Cursor c = qb.query(db, sqlSelect, null, null, null, null, ProSort + " ASC");	         
	     return c;
	 }
	
	public Cursor getCityCursor() {
	     SQLiteDatabase db = getReadableDatabase();
	     SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	     String[] sqlSelect = { CityName, ProID, CityID, CID };
	     qb.setTables(CITY_TABLE);	  
	     Cursor c = qb.query(db, sqlSelect, null, null, null, null, CID + " ASC");	         
	     return c;
	}
	
	/**
	 * Returns the default "全国" when no row matches cid or when reading the row throws. If several
	 * rows share the same solenum, the one with the smallest cid wins because of the ascending
	 * sort.
	 */
	public String currentCity(int cid){
		String city = "全国";
		
		SQLiteDatabase db = getReadableDatabase();
	     SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	     String[] sqlSelect = { CityName, ProID, CityID, CID };
	     qb.setTables(CITY_TABLE);	  
	     String select = CityID+"=?";
	     String[] selectArgs = {String.valueOf(cid)};

	     Cursor c = qb.query(db, sqlSelect, select, selectArgs, null, null, CID + " ASC");
	     try{
	     	if(c != null && c.moveToFirst()){
	     		city = c.getString(c.getColumnIndex(CityName));
	     	}
	     }catch(Exception e){
	     }
	     finally{
	     	// The cursor is closed here so that callers of currentCity never hold it.
	     	c.close();
	     }
	    
	     return city;
	}
}

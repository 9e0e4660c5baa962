/*
 * Logs lost-tag events in a separate SQLite database, each with a device name, a time string and
 * latitude and longitude strings. The constructor opens a writable handle kept for closeDB. The
 * add, delete and findAll methods each fetch their own handle from the helper and close it before
 * returning. getCursor leaves its handle open because the returned cursor still reads from it.
 */
package com.dorsavik.android.allfinder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.util.ArrayList;

public class LostRecordDBManager {
	private static final String TAG = "LostRecordDBManager";
	private static final String mSQLiteName = "lostrecord";
	private SQLiteDatabase db;
    private DBHelper helper;   

	public LostRecordDBManager(final Context context) {
		helper = new DBHelper(context, mSQLiteName, LostRecordStruct.mLostRecordDBStruct);
        db = helper.getWritableDatabase();
		DebugLogger.d(TAG, "LostRecordDBManager Create");
	}
	
	public void closeDB() {
		db.close();        
	    DebugLogger.d(TAG, "closeDB");
	}
	
	/**
	 * Returns true in every case, without looking at the insert's result.
	 */
	public boolean addLostRecord(final LostRecordData lostrecord) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		final ContentValues cv = new ContentValues();
		cv.put(LostRecordStruct.devName, lostrecord.getLostDevName());
		cv.put(LostRecordStruct.lostTime, lostrecord.getLostTime());
		cv.put(LostRecordStruct.lostLatitude, lostrecord.getLatitude());
		cv.put(LostRecordStruct.lostLongitude, lostrecord.getLongitude());
		db.insert(LostRecordStruct.mLostRecordTable, null, cv);
		db.close();
		return true;	
	}
	
	/**
	 * Matches on the time string alone, so every record logged with that same time is removed,
	 * whatever its device name.
	 */
	public void deleteLostRecord(final LostRecordData lostRecordData) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(LostRecordStruct.mLostRecordTable, LostRecordStruct.lostTime + "=?", new String[]{lostRecordData.getLostTime()});
		db.close();
	}
	
	public void deleteLostRecord(final int id) {
	}
	
	public boolean findLostRecord(final LostRecordData lostrecord) {
		return true;
	}

	/**
	 * The list stays null only when rawQuery yields no cursor; an empty table gives an empty list.
	 */
	public ArrayList<LostRecordData> findAll() {
		DebugLogger.d(TAG, "lostrecord: findAll");
		ArrayList<LostRecordData> lostrecords = null;
		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor cursor = db.rawQuery("SELECT * FROM " + LostRecordStruct.mLostRecordTable, null);
		if (cursor != null) {
			lostrecords = new ArrayList<LostRecordData>();
			while (cursor.moveToNext()) {
				final LostRecordData lostrecord = new LostRecordData();
				final String name = cursor.getString(cursor.getColumnIndex(LostRecordStruct.devName));
				final String time = cursor.getString(cursor.getColumnIndex(LostRecordStruct.lostTime));
				final String latitude = cursor.getString(cursor.getColumnIndex(LostRecordStruct.lostLatitude));
				final String longitude = cursor.getString(cursor.getColumnIndex(LostRecordStruct.lostLongitude));
				lostrecord.setLostDevName(name);
				lostrecord.setLostTime(time);
				lostrecord.setLatitude(latitude);
				lostrecord.setLongitude(longitude);
				lostrecords.add(lostrecord);
				// Column 0 is _id, the first column in the create statement, so each log line
				// starts with the row id.
				DebugLogger.d(TAG, "lostrecord: " + cursor.getInt(0) + lostrecord.toString());
			}
			cursor.close();
		}
		db.close();
		return lostrecords;
	}
	/**
	 * The cursor reads from the open database: the caller closes the cursor, then calls closeDB.
	 */
	public Cursor getCursor() {
		DebugLogger.d(TAG, "lostrecord: getCursor");
		final SQLiteDatabase db = helper.getReadableDatabase();
		return db.rawQuery("SELECT * FROM " + LostRecordStruct.mLostRecordTable, null);
	}	
}

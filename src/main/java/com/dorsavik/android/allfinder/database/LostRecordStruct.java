/*
 * Names the lost-record table and its columns for LostRecordDBManager. All four data columns are
 * TEXT, so the time and the coordinates are stored as strings.
 */
package com.dorsavik.android.allfinder.database;

public class LostRecordStruct {
	public static final String mLostRecordTable = "lostrecordtable";
	public static final String mLostRecordDBStruct = "CREATE TABLE IF NOT EXISTS " + mLostRecordTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, DEVNAME TEXT, LOSTTIME TEXT, LOSTLATITUDE TEXT, LOSTLONGITUDE TEXT)";
	public static final String devName = "DEVNAME";
	public static final String lostLatitude = "LOSTLATITUDE";
	public static final String lostLongitude = "LOSTLONGITUDE";
	public static final String lostTime = "LOSTTIME";
}

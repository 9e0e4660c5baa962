/*
 * Defines the per-device settings table: its name, its create statement, and one constant per data
 * column for queries and ContentValues keys. Flags are declared as INTEGER columns, while the
 * address and the alarm source are TEXT.
 */
package com.dorsavik.android.allfinder.database;

public class BleSettingsRecordStruct {
	public static final String mSettingsTable = "settingstable";
	public static final String mSettingsDBStruct = "CREATE TABLE IF NOT EXISTS " + mSettingsTable + "("
													+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
													+ " DEVADDRESSAB TEXT,"
													+ " ANTICONENABLE INTEGER,"
													+ " MOBILECONENABLE INTEGER,"
													+ " ANTILOSTENABLE INTEGER,"
													+ " MOBILELOSTENABLE INTEGER,"
													+ " MOBILEVIBRATOR INTEGER,"
													+ " MOBILEALARMTIME INTEGER,"
													+ " MOBILERECONNECT INTEGER,"
													+ " MOBLIELIGHT INTEGER,"
													+ " ANTILOSTZOONENABLE INTEGER,"
													+ " ANTILOSTLEVEL INTEGER,"
													+ " MOBILEALARMSRC TEXT)";
	public static final String devAddress = "DEVADDRESSAB";
	/**
	 * Constant names and column names differ in places: rtrivrConEnable is ANTICONENABLE and
	 * rtrivrDisconEnable is ANTILOSTENABLE. Go through these constants rather than guessing a
	 * column.
	 */
	public static final String rtrivrConEnable = "ANTICONENABLE";
	public static final String mobileConEnable = "MOBILECONENABLE";
	public static final String mobileVibrator = "MOBILEVIBRATOR";	
	public static final String rtrivrDisconEnable = "ANTILOSTENABLE";
	public static final String mobileDisconEnable = "MOBILELOSTENABLE";
	public static final String mobileAlarmTime = "MOBILEALARMTIME";
	/**
	 * The column is spelled MOBLIELIGHT in the create statement as well, so both must change
	 * together.
	 */
	public static final String mobileLight =  "MOBLIELIGHT";
	public static final String antilostZoonEnable =  "ANTILOSTZOONENABLE";
	public static final String antilostLevel = "ANTILOSTLEVEL";
	public static final String mobileAlarmSrc = "MOBILEALARMSRC";
	public static final String mobileReconnect = "MOBILERECONNECT";
}

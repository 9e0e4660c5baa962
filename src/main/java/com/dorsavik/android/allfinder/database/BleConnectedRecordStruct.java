/*
 * Names the recorded-tag table, its create statement and its two TEXT columns, which
 * ConnectedRecordDBManager uses for every insert, update, delete and read.
 */
package com.dorsavik.android.allfinder.database;

public class BleConnectedRecordStruct {
	public static final String mRecordTable = "connected_record";
	public static final String mRecordDBStruct = "CREATE TABLE IF NOT EXISTS " + mRecordTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, DEVADDRESS TEXT, DEVNAME TEXT)";
	public static final String devAddress = "DEVADDRESS";
	public static final String devName = "DEVNAME";
}

/*
 * Stores the recorded tags, one name and address per row, in their own SQLite database, and reads
 * them back as plain records or as connection-state rows. The constructor opens the writable
 * database once and keeps it in a field that every method uses until closeDB, so no method should
 * run after closing. Lookups read the whole table and compare addresses in Java, not with a WHERE
 * clause.
 */
package com.dorsavik.android.allfinder.database;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class ConnectedRecordDBManager {
	private static final String TAG = "ConnectRecordDBManager";
	private static final String mSQLiteName = "dev_list";
	private SQLiteDatabase db;
    private DBHelper helper;

	public ConnectedRecordDBManager(final Context context) {
		helper = new DBHelper(context, mSQLiteName, BleConnectedRecordStruct.mRecordDBStruct);
        db = helper.getWritableDatabase();    
		DebugLogger.d(TAG, "DevInfoDBManager Create");		
	}

	public List<BleConnectedRecordData> getRecordedRtrivr() {
		ArrayList<BleConnectedRecordData> recordDatas = new ArrayList<BleConnectedRecordData>();
		Cursor c = queryTheCursor();
		
		while(c.moveToNext()) {
			BleConnectedRecordData recordData = new BleConnectedRecordData(c.getString(c.getColumnIndex(BleConnectedRecordStruct.devName)),
			c.getString(c.getColumnIndex(BleConnectedRecordStruct.devAddress)));
			recordDatas.add(recordData);
		}
		c.close();
		return recordDatas;
	}
	
	/**
	 * Each row becomes a BleConnStateData with the default state and alarm flag; the caller sets
	 * the live state afterwards.
	 */
	public ArrayList<BleConnStateData> getRecordedConnStateRtrivr() {
		ArrayList<BleConnStateData> recordDatas = new ArrayList<BleConnStateData>();
		Cursor c = queryTheCursor();
		
		while(c.moveToNext()) {
			BleConnectedRecordData recordData = new BleConnectedRecordData(c.getString(c.getColumnIndex(BleConnectedRecordStruct.devName)),
			c.getString(c.getColumnIndex(BleConnectedRecordStruct.devAddress)));
			recordDatas.add(new BleConnStateData(recordData));
		}
		c.close();
		return recordDatas;
	}

	
	/**
	 * Returns false without writing when any row already holds the address, so this path keeps one
	 * row per address and leaves an existing row's name unchanged. Example: saving a stored
	 * address a second time returns false and the table stays as it was.
	 */
	public boolean saveNewRtrivr(final BleConnectedRecordData device) {
		boolean bRet = false;

		if (queryDevAddress(device)) {
			bRet = false;
		} else {
			ContentValues cv = new ContentValues();
			cv.put(BleConnectedRecordStruct.devAddress, device.getAddress());
			cv.put(BleConnectedRecordStruct.devName, device.getName());		
			db.insert(BleConnectedRecordStruct.mRecordTable, null, cv);
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Scans every row without stopping early, so if several rows share the address, the last
	 * match's name wins. Returns null when none match.
	 */
	public String queryDevName(final BluetoothDevice device) {
		String mDeviceName = null;
		Cursor c = queryTheCursor();  		
		while (c.moveToNext()) {  		
			String name = c.getString(c.getColumnIndex(BleConnectedRecordStruct.devName)); 
			String address = c.getString(c.getColumnIndex(BleConnectedRecordStruct.devAddress));
	   		DebugLogger.d(TAG, "query--->" + name);		
	   		DebugLogger.d(TAG, "query--->" + address);
	   		if (address.equals(device.getAddress())) {
	   			mDeviceName = name;
	   		}
		}
		c.close();
		return mDeviceName;
	}
	
	/**
	 * True when at least one row's address equals the device's; names are only logged.
	 */
	public boolean queryDevAddress(final BleConnectedRecordData device) {
		boolean mIsQueryOk = false;
		Cursor c = queryTheCursor();  		
		while (c.moveToNext()) {  		
			String name = c.getString(c.getColumnIndex(BleConnectedRecordStruct.devName)); 
	   		DebugLogger.d(TAG, "query--->" + name);               
	   		String address = c.getString(c.getColumnIndex(BleConnectedRecordStruct.devAddress));
	   		DebugLogger.d(TAG, "query--->" + address);   
	   		if (address.equals(device.getAddress())) {
	   			mIsQueryOk = true;
	   		}
		}  
		c.close();
		return mIsQueryOk;
	}
	
	/**
	 * Removes every row with the device's address, not just the first.
	 */
	public void deleteDevRecord(final BleConnStateData device) {
		db.delete(BleConnectedRecordStruct.mRecordTable, BleConnectedRecordStruct.devAddress + "=?", new String[]{device.getAddress()});
	}
	
	/**
	 * Rewrites only the name, using the address as the match key. If no row matches, nothing
	 * changes.
	 */
	public void updateDevRecord(final BleConnStateData device) {
		ContentValues cv = new ContentValues();
		cv.put(BleConnectedRecordStruct.devName, device.getName());
		db.update(BleConnectedRecordStruct.mRecordTable, cv, BleConnectedRecordStruct.devAddress + "=?", new String[]{device.getAddress()});
	}
	private Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM " + BleConnectedRecordStruct.mRecordTable, null);
	}


	public void closeDB() {
		db.close();       
	    DebugLogger.d(TAG, "closeDB");
	}

}

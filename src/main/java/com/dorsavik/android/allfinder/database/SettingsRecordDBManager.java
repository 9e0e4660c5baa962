/*
 * Keeps per-device settings rows in the settings table of the dev_settings SQLite database, keyed
 * by device address. The constructor opens one writable database handle that every later method
 * shares until closeDB. saveNewSettings inserts a row of defaults only when queryDevAddress finds
 * no row for the address. readSettingsData loads a row into one shared BleSettingsRecordData
 * instance, and writeSettingsData updates the row whose address matches the record's. Each lookup
 * reads the whole table and compares addresses in Java rather than in SQL.
 */
package com.dorsavik.android.allfinder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dorsavik.android.allfinder.utility.DebugLogger;

public class SettingsRecordDBManager {
	/**
	 * Debug
	 */
	private static final String TAG = "SettingsRecordDBManager";
	/**
	 * Used by getDefaultRingtoneUri to ask RingtoneManager for the default sound; closeDB sets it
	 * to null.
	 */
	private Context mContext;
	
	/**
	 * One instance, filled in place by each successful queryDevAddress and returned by
	 * readSettingsData, so every caller holds the same object and a later successful read changes
	 * what an earlier caller sees.
	 */
	BleSettingsRecordData mSettingsRecordData;

	/**
	 * SQLite manager
	 */
	private static final String mSQLiteName = "dev_settings";
	
	/**
	 * DB instance
	 */
	private SQLiteDatabase db;
	private DBHelper helper;

	public SettingsRecordDBManager(Context context) {
		// 创建数据库
		helper = new DBHelper(context, mSQLiteName, BleSettingsRecordStruct.mSettingsDBStruct);
		// Opened once here and used by every method below until closeDB closes it.
		db = helper.getWritableDatabase();
		DebugLogger.d(TAG, "SettingsInfoDBManager Create");
		mContext = context;
		mSettingsRecordData = new BleSettingsRecordData();
	}
	
	public void closeDB() {
		db.close();
		DebugLogger.d(TAG,"closeDB");
		mContext = null;
	}
	
	/**
	 * Returns true only when it inserts a row; an address that already has a row is left as stored
	 * and gives false, though the lookup still loads that row into mSettingsRecordData. Flags
	 * start as 1 or 0, the level starts at 6, and the alarm source is the default ringtone URI as
	 * text.
	 */
	public boolean saveNewSettings(String devAddress) {
		boolean result = false;
		if(!queryDevAddress(devAddress)) {
			String mDefaultRingtone = getDefaultRingtoneUri(RingtoneManager.TYPE_RINGTONE);
			ContentValues cv = new ContentValues();
			cv.put(BleSettingsRecordStruct.devAddress, devAddress);
			cv.put(BleSettingsRecordStruct.rtrivrConEnable, 1);
			cv.put(BleSettingsRecordStruct.mobileConEnable, 1);
			cv.put(BleSettingsRecordStruct.rtrivrDisconEnable, 1);
			cv.put(BleSettingsRecordStruct.mobileDisconEnable, 1);
			cv.put(BleSettingsRecordStruct.mobileVibrator, 1);
			cv.put(BleSettingsRecordStruct.mobileAlarmTime, 0);
			cv.put(BleSettingsRecordStruct.mobileReconnect, 1);
			cv.put(BleSettingsRecordStruct.mobileLight, 0);
			cv.put(BleSettingsRecordStruct.antilostZoonEnable, 0);
			cv.put(BleSettingsRecordStruct.antilostLevel, 6);
			cv.put(BleSettingsRecordStruct.mobileAlarmSrc, mDefaultRingtone);
			db.insert(BleSettingsRecordStruct.mSettingsTable, null, cv);
			result = true;
		}
		return result;
	}
	
	private String getDefaultRingtoneUri(int ringtoneType) {
		Uri alarmSound = RingtoneManager.getActualDefaultRingtoneUri(mContext, ringtoneType);
		// A phone with no default ringtone set gets the default's own URI, which follows the
		// default once one is set.
		if(alarmSound == null) {
			alarmSound = RingtoneManager.getDefaultUri(ringtoneType);
		}
		return alarmSound.toString();
	}
	
	/**
	 * Scans every row, logging each column, and stops at the first row whose address equals
	 * devAddress exactly, case included. That row is copied into mSettingsRecordData with each int
	 * column becoming true when above zero; the level and alarm source are copied as stored. With
	 * no match or an empty table it returns false and leaves mSettingsRecordData as it was.
	 */
	private boolean queryDevAddress(String devAddress) {
	    boolean mIsQueryOk=false;
		String address;
		int rtrivrConEnable;
		int mobileConEnable;
		int rtrivrDisconEnable;
		int mobileDisconEnable;
		int mobileVibrator;
		int mobileAlarmTime;
		String mobileAlarmSrc;
		int mobileReconnect;
		int mobileLight;
		int antilostZoonEnable;
		int antilostLevel;
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			address = c.getString(c.getColumnIndex(BleSettingsRecordStruct.devAddress));
			DebugLogger.d(TAG,"query address--->" + address);
			rtrivrConEnable = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.rtrivrConEnable));
			DebugLogger.d(TAG,"query rtrivrConEnable--->" + rtrivrConEnable);
			mobileConEnable = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.mobileConEnable));
			DebugLogger.d(TAG,"query mobileConEnable--->" + mobileConEnable);
			rtrivrDisconEnable = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.rtrivrDisconEnable));
			DebugLogger.d(TAG,"query rtrivrDisconEnable--->" + rtrivrDisconEnable);
			mobileDisconEnable = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.mobileDisconEnable));
			DebugLogger.d(TAG,"query mobileDisconEnable--->" + mobileDisconEnable);
			mobileVibrator = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.mobileVibrator));
			DebugLogger.d(TAG,"query mobileVibrator--->" + mobileVibrator);
			mobileAlarmSrc = c.getString(c.getColumnIndex(BleSettingsRecordStruct.mobileAlarmSrc));
			DebugLogger.d(TAG,"query mobileAlarmSrc--->" + mobileAlarmSrc);
			mobileReconnect = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.mobileReconnect));
			DebugLogger.d(TAG,"query mobileReconnect--->" + mobileReconnect);
			mobileLight = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.mobileLight));
			DebugLogger.d(TAG,"query mobileLight--->" + mobileLight);
			antilostZoonEnable = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.antilostZoonEnable));
			DebugLogger.d(TAG,"query antilostZoonEnable--->" + antilostZoonEnable);
			antilostLevel = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.antilostLevel));
			DebugLogger.d(TAG,"query antilostLevel--->" + antilostLevel);
			mobileAlarmTime = c.getInt(c.getColumnIndex(BleSettingsRecordStruct.mobileAlarmTime));
			DebugLogger.d(TAG,"query mobileAlarmTime--->" + mobileAlarmTime);
			if(address.equals(devAddress)) {
				mIsQueryOk = true;
				mSettingsRecordData.setDevAddress(address);
				mSettingsRecordData.setRtrivrConNotification(rtrivrConEnable>0 ? true:false);
				mSettingsRecordData.setMobileConNotification(mobileConEnable>0 ? true:false);
				mSettingsRecordData.setRtrivrDisconNotification(rtrivrDisconEnable>0 ? true:false);
				mSettingsRecordData.setMobileDisconNotification(mobileDisconEnable>0 ? true:false);
				mSettingsRecordData.setMobileVibrator(mobileVibrator>0 ? true:false);
				// The column is read as a flag, so any value above zero becomes true;
				// writeSettingsData writes getMobileAlarm3Min back into this same column.
				mSettingsRecordData.setMobileAlarmTime((mobileAlarmTime>0) ? true:false);
				mSettingsRecordData.setMobileReconnect(mobileReconnect>0 ? true:false);
				mSettingsRecordData.setMobileLight(mobileLight>0 ? true:false);
				mSettingsRecordData.setAntilostZoonEnable(antilostZoonEnable>0 ? true:false);
				mSettingsRecordData.setAntilostLostLevel(antilostLevel);
				mSettingsRecordData.setMobileAlarmSrc(mobileAlarmSrc);
				break;
			}
		}
		// Reached on both the match and no-match paths, since break only leaves the loop.
		c.close();
		return mIsQueryOk;
	}
	
	private Cursor queryTheCursor() {
		return db.rawQuery("SELECT * FROM " + BleSettingsRecordStruct.mSettingsTable, null);
	}
	
	/**
	 * Returns the shared record whatever the lookup finds. For an unknown address it still holds
	 * the last matched device's values, or those of a newly built BleSettingsRecordData if nothing
	 * has matched yet.
	 */
	public BleSettingsRecordData readSettingsData(String devAddress) {
		queryDevAddress(devAddress);
		return mSettingsRecordData;
	}
	
	/**
	 * Overwrites every column of the row whose address equals the record's address. The parameter
	 * hides the field of the same name, so the shared instance is not modified here. With no
	 * matching row, update changes nothing and adds nothing, so the row has to exist already, as
	 * saveNewSettings creates it.
	 */
	public void writeSettingsData(BleSettingsRecordData mSettingsRecordData) {
		ContentValues values = new ContentValues();
		values.put(BleSettingsRecordStruct.devAddress, mSettingsRecordData.getDevAddress());
		values.put(BleSettingsRecordStruct.rtrivrConEnable, mSettingsRecordData.getRtrivrConNotification());
		values.put(BleSettingsRecordStruct.mobileConEnable, mSettingsRecordData.getMobileConNotification());
		values.put(BleSettingsRecordStruct.rtrivrDisconEnable, mSettingsRecordData.getRtrivrDisconNotification());
		values.put(BleSettingsRecordStruct.mobileDisconEnable, mSettingsRecordData.getMobileDisconNofitifcation());
		values.put(BleSettingsRecordStruct.mobileVibrator, mSettingsRecordData.getMobileVibrator());
		values.put(BleSettingsRecordStruct.mobileAlarmTime, mSettingsRecordData.getMobileAlarm3Min());
		values.put(BleSettingsRecordStruct.mobileReconnect, mSettingsRecordData.getMobileReconnect());
		values.put(BleSettingsRecordStruct.mobileLight, mSettingsRecordData.getMobileLight());
		values.put(BleSettingsRecordStruct.antilostZoonEnable, mSettingsRecordData.getAntilostZoonEnable());
		values.put(BleSettingsRecordStruct.antilostLevel, mSettingsRecordData.getAntilostLostLevel());
		values.put(BleSettingsRecordStruct.mobileAlarmSrc, mSettingsRecordData.getMobileAlarmSrc());
		db.update(BleSettingsRecordStruct.mSettingsTable, values, BleSettingsRecordStruct.devAddress + "=?",  new String[]{mSettingsRecordData.getDevAddress()});	
	}

}

/*
 * Holds one device's settings, keyed by device address: notification, vibration, light, reconnect,
 * alarm-time and anti-lost-zone flags, an anti-lost level, and an alarm source path. Every flag
 * starts false, so a new instance describes a device with all options off.
 */
package com.dorsavik.android.allfinder.database;

public class BleSettingsRecordData {

	private String devAddress = null;
	private boolean rtrivrConNotification = false;
	private boolean mobileConNotification = false;
	private boolean mobileVibrator = false;	
	private boolean rtrivrDisconNotification = false;
	private boolean mobileDisconNotification = false;
	private boolean mobileAlarmtime = false;
	private boolean antilostZoonEnable = false;
	private boolean mobileLight = false;
	/**
	 * No initializer, so the level is 0 until setAntilostLostLevel runs, and mobileAlarmSrc
	 * likewise starts null.
	 */
	private int antilostLevel;
	private String mobileAlarmSrc;
	private boolean mobileReconnect = false;

	public BleSettingsRecordData() {

	}

	public String getDevAddress() {
		return devAddress;
	}

	public void setDevAddress(final String devAddress) {
		this.devAddress = devAddress;
	}

	public boolean getRtrivrConNotification() {
		return rtrivrConNotification;
	}

	public void setRtrivrConNotification(final boolean bool) {
		rtrivrConNotification = bool;
	}

	public boolean getMobileConNotification() {
		return mobileConNotification;
	}

	public void setMobileConNotification(final boolean bool) {
		mobileConNotification = bool;
	}

	public boolean getMobileVibrator() {
		return mobileVibrator;
	}

	public void setMobileVibrator(final boolean bool) {
		mobileVibrator = bool;
	}

	public boolean getRtrivrDisconNotification() {
		return rtrivrDisconNotification;
	}

	public void setRtrivrDisconNotification(final boolean bool) {
		rtrivrDisconNotification = bool;
	}

	/**
	 * Reads the field that setMobileDisconNotification writes; the getter and setter names are
	 * spelled differently for the same value.
	 */
	public boolean getMobileDisconNofitifcation() {
		return mobileDisconNotification;
	}

	public void setMobileDisconNotification(final boolean bool) {
		mobileDisconNotification = bool;
	}
	
	public boolean getMobileLight() {
		return mobileLight;
	}
	
	public void setMobileLight(final boolean bool) {
		mobileLight = bool;
	}

	public boolean getAntilostZoonEnable() {
		return antilostZoonEnable;
	}
	
	public void setAntilostZoonEnable(final boolean bool) {
		antilostZoonEnable = bool;
	}
	public String getMobileAlarmSrc() {
		return mobileAlarmSrc;
	}
	
	/**
	 * Stores the path string exactly as given, null included.
	 */
	public void setMobileAlarmSrc(final String path) {
		mobileAlarmSrc = path;
	}
	
	/**
	 * Reads mobileAlarmtime, the flag that setMobileAlarmTime writes, even though the getter's
	 * name differs.
	 */
	public boolean getMobileAlarm3Min() {
		return mobileAlarmtime;
	}

	public void setMobileAlarmTime(final boolean alarmtime) {
		mobileAlarmtime = alarmtime;
	}

	public boolean getMobileReconnect() {
		return mobileReconnect;
	}

	public void setMobileReconnect(final boolean reconnect) {
		mobileReconnect = reconnect;
	}
	public int getAntilostLostLevel() {
		return antilostLevel;
	}

	/**
	 * The level is stored as given, with no range applied, so any int passes through.
	 */
	public void setAntilostLostLevel(final int antilostLevel) {
		this.antilostLevel = antilostLevel;
	}
}

/*
 * Holds one lost-tag event as four strings. Name and time start empty and the coordinates start at
 * "0.0", so an unfilled record reads back without nulls.
 */
package com.dorsavik.android.allfinder.database;

public class LostRecordData {
	private String devName = "";
	private String lostTime = "";
	private String longitude = "0.0";
	private String latitude = "0.0";
	
	public LostRecordData() {
		
	}
	
	public LostRecordData(final int _id) {
	}
	
	public String getLostDevName() {
		return devName;
	}
	public void setLostDevName(final String devName) {
		this.devName = devName;
	}
	
	public void setLostTime(final String lostTime) {
		this.lostTime = lostTime;
	}
	public String getLostTime() {
		return this.lostTime;
	}
	
	public void setLongitude(final String longitude) {
		this.longitude = longitude;
	}
	
	public String getLongitude() {
		return this.longitude;
	}
	
	public void setLatitude(final String latitude) {
		this.latitude = latitude;
	}
	
	public String getLatitude() {
		return this.latitude;
	}
	
	/**
	 * Builds a new instance with the same four values. The Strings are shared, and since String is
	 * immutable the copies cannot change each other.
	 */
	public LostRecordData clone() {
		LostRecordData data = new LostRecordData();
		data.setLostTime(this.lostTime);
		data.setLostDevName(this.devName);
		data.setLatitude(this.latitude);
		data.setLongitude(this.longitude);
		return data;
	}
	
	/**
	 * Example: a default record named "A" prints " A  0.0 0.0", with each field led by one space
	 * and latitude before longitude.
	 */
	public String toString() {
		return " " + devName + " " + lostTime + " " + latitude + " " + longitude;
	}
}

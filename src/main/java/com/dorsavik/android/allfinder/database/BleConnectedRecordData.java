/*
 * Plain holder for a tag's name and address. It is filled from a BluetoothDevice or from two
 * strings, or it is left null by the no-arg constructor for the setters to fill.
 */
package com.dorsavik.android.allfinder.database;

import android.bluetooth.BluetoothDevice;

public class BleConnectedRecordData {
	private String devAddress = null; // mac address
	private String devName = null; // name
	
	public BleConnectedRecordData() {
		
	}
	
	/**
	 * Reads both values from the device once; later changes on the device are not seen here.
	 */
	public BleConnectedRecordData(final BluetoothDevice device) {
		devName = device.getName();
		devAddress = device.getAddress();
	}
	
	public BleConnectedRecordData(final String devName, final String devAddress) {
		this.devName = devName;
		this.devAddress = devAddress;
	}
	
	public void setAddress(final String devAddress) {
		this.devAddress = devAddress;
	}
	
	public String getAddress() {
		return devAddress;
	}
	
	public void setName(final String devName) {
		this.devName = devName;
	}
	
	public String getName() {
		return devName;
	}
	
}

/*
 * Pairs a device address with a display name, both set in the constructor and only read
 * afterwards.
 */
package com.dorsavik.android.allfinder.proximity;

class BluetoothInfo {
	
	private String device;
	private String name;

	public BluetoothInfo(String address, String devicename) {
		device = address;
		name = devicename;
	}
	
	public String getAddress() {
		return device;
	}
	
	public String getName() {
		return name;
	}

}

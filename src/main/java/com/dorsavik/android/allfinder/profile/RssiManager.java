/*
 * Mutable RSSI tracking state for one device; clearRssiValue resets the last reading, index and
 * count and allocates a new zeroed buffer of RSSI_AVERAGE_MAX entries.
 */
package com.dorsavik.android.allfinder.profile;

class RssiManager {

	public int lastRssi;

	public int rssiindex;	// index of buffer data
	public int newRSSIBack;
	public int newRSSICnt;

	public int[] rssiBuffer;

	public int zoonLevel;

	//--- function ----//
	void clearRssiValue() {
		lastRssi = BleProfileService.RSSI_DEFAULT_VALUE;
		rssiindex = 0;
		newRSSICnt = 0;
		rssiBuffer = new int[BleProfileService.RSSI_AVERAGE_MAX];
	}

}

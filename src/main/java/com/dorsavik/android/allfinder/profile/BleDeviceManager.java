/*
 * Keeps the state of one BLE tag slot, identified by the index given at construction: the
 * BluetoothDevice and its address, a connection state from BleProfileService, a connect time, a
 * disconnect type, a camera flag, and tag values for settings and battery. setBleDevice fills the
 * slot and moves it from STATE_REMOVE to STATE_DISCONNECTED. removeBleDevice sets STATE_REMOVE
 * again, and that state is what getBleDeviceExist tests.
 */
package com.dorsavik.android.allfinder.profile;

import android.bluetooth.BluetoothDevice;

class BleDeviceManager {

	// BLE device value
	private int devIndex;
	private BluetoothDevice device;
	private String deviceAddress;
	/**
	 * Starting at STATE_REMOVE makes a fresh slot report no device until setBleDevice runs.
	 */
	private int mConnectState = BleProfileService.STATE_REMOVE;
	private long mConnectedTimeStamp;	// seconds from epoch (1970) UTC

	private int disconnType;
	private boolean isCameraOpen;


	// Proximity value
	private int mRtrivrSettings;
	private boolean mSettingsEnable;
	private int mReadBattery;
	private int mBattayrPercent;

	
	// constructor
	public BleDeviceManager(int index) {
		this.devIndex = index;
		device = null;
		deviceAddress =null;
		mConnectState = BleProfileService.STATE_REMOVE;
		mConnectedTimeStamp = 0;
		disconnType = 0;
    }

	
	int getDevIndex() {
		return devIndex;
	}
	
	//---------------------- Set Ble Device data function -----------------//
	boolean getBleDeviceExist() {
		// Any state other than STATE_REMOVE counts as present, so a disconnected tag still exists.
		if (mConnectState != BleProfileService.STATE_REMOVE)
			return true;
		else
			return false;
	}
	
	BluetoothDevice getBleDevice() {
		return device;
	}

	String getAddress() {
		return deviceAddress;
	}


	void setBleDevice(BluetoothDevice bDevice) {
		if (device != null) {
			device = null;
		}
		device = bDevice;
		mConnectState = BleProfileService.STATE_DISCONNECTED;
		// bDevice must not be null: getAddress on it would throw NullPointerException after device
		// and state were already changed.
		deviceAddress = bDevice.getAddress();
		// Nothing reported until the tag sends its settings value.
		mRtrivrSettings = -1;
	}

	void removeBleDevice() {
		// Only the state changes, so getBleDevice and getAddress keep returning the removed
		// device.
		mConnectState = BleProfileService.STATE_REMOVE;
	}

	void connectBleDevice() {
		
	}

	void disconnectBleDevice() {
		
	}
	
	void connectingBleDevice() {
		
	}
	
	void lostBleDevice() {
		
	}

	boolean isConnected() {
		return (mConnectState == BleProfileService.STATE_CONNECTED);
	}
	
	void setDisconnType(int type) {
		synchronized (this) {
			disconnType = type;
		}
	}
	
	int getDisconnType() {
		return disconnType;
	}

	//----- Camera open/close set function-------------------//
	void setCameraOpen(boolean openflag) {
		isCameraOpen = openflag;
	}

	boolean getCameraOpen() {
		return isCameraOpen;
	}

	int getConnectState() {
		return mConnectState;
	}

	void setConnectState(int state) {
		mConnectState = state;
	}

	void setConnectedTimeStamp() {
		// Integer division truncates to whole seconds, e.g. 12345 ms gives 12.
		mConnectedTimeStamp = System.currentTimeMillis() / 1000;
	}


	long getConnectedTimeStamp() {
		return mConnectedTimeStamp;
	}

	//----- Proximity value set function-------------------//
	void setSettingEnable(boolean isSettings) {
		mSettingsEnable = isSettings;
	}

	boolean getSettingEnable() {
		return mSettingsEnable;
	}

	void setSettingValue(int setValue) {
		mRtrivrSettings = setValue;
	}

	int getSettingValue() {
		return mRtrivrSettings;
	}

	void setBattaryValue(int setValue) {
		mBattayrPercent = setValue;
		// Storing a battery value also resets the read counter to 0x37, the base that
		// addReadBattery counts up from.
		mReadBattery = 0x37;
	}


	int getBattaryValue() {
		return mBattayrPercent;
	}

	int getReadBattery() {
		return mReadBattery;
	}

	void setReadBattery(int val) {
		mReadBattery = val;
	}

	void addReadBattery() {
		mReadBattery++;
	}

}

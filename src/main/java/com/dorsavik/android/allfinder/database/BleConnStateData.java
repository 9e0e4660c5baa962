/*
 * Pairs a recorded tag's name and address with a live connection state and an alarm flag, and
 * picks white or yellow icons from that state. Rows compare and hash by address alone.
 */
package com.dorsavik.android.allfinder.database;

import android.bluetooth.BluetoothDevice;

import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.profile.BleProfileService;

public class BleConnStateData extends BleConnectedRecordData {
	/**
	 * Starts as STATE_REMOVE, so a new row, including one copied from a stored record, shows the
	 * disconnect icons until a state is set.
	 */
	private int devState = BleProfileService.STATE_REMOVE;
	private boolean devAlarmFlag = false;

	public BleConnStateData(final BluetoothDevice device) {
		super(device);
	}

	/**
	 * Copies only name and address. State and alarm flag take their defaults, whatever the source
	 * holds.
	 */
	public BleConnStateData(final BleConnectedRecordData device) {
		super(device.getName(), device.getAddress());
	}

	public BleConnStateData(final String devName, final String devAddress) {
		super(devName, devAddress);
	}

	@Override
	public void setAddress(final String devAddress) {
		super.setAddress(devAddress);
	}

	@Override
	public String getAddress() {
		return super.getAddress();
	}

	@Override
	public void setName(final String devName) {
		super.setName(devName);
	}

	@Override
	public String getName() {
		return super.getName();
	}

	public void setDevState(final int state) {
		devState = state;
	}

	public int getDevState() {
		return devState;
	}
	
	/**
	 * Only STATE_CONNECTED gives the connect icon; every other state, including STATE_REMOVE,
	 * falls to disconnect.
	 */
	public int getConnectIcon() {
		switch (devState) {
			case BleProfileService.STATE_CONNECTED:
				return R.drawable.bt_connect_white;
			default:
				return R.drawable.bt_disconnect_white;
		}
	}
	
	/**
	 * Same choice as getConnectIcon, drawn from the yellow set.
	 */
	public int getSelectConnectIcon() {
		switch (devState) {
			case BleProfileService.STATE_CONNECTED:
				return R.drawable.bt_connect_yellow;
			default:
				return R.drawable.bt_disconnect_yellow;
		}
	}
	
	public boolean getDevAlarmFlag() {
		return devAlarmFlag;
	}
	
	public void setDevAlarmFlag(final boolean alarmFlag) {
		devAlarmFlag = alarmFlag;
	}

	/**
	 * A tag is its address: a row refreshed with a new state still equals the row it replaced.
	 */
	@Override
	public boolean equals(final Object other) {
		return other instanceof BleConnStateData && getAddress().equals(((BleConnStateData) other).getAddress());
	}

	@Override
	public int hashCode() {
		return getAddress().hashCode();
	}
}

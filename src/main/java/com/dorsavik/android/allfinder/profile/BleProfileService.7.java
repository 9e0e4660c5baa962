package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import com.dorsavik.android.allfinder.database.BleSettingsRecordData;
import com.dorsavik.android.allfinder.database.ConnectedRecordDBManager;
import com.dorsavik.android.allfinder.database.SettingsRecordDBManager;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BleProfileService extends Service {
	/**
	 * Standard Bluetooth SIG Immediate Alert service; the alarm writes look it up on the connected
	 * device and do nothing when it is absent.
	 */
	public static final java.util.UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");

	/**
	 * Standard Alert Level characteristic inside the Immediate Alert service; it takes a single
	 * unsigned byte.
	 */
	private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002A06-0000-1000-8000-00805f9b34fb");

	/**
	 * One RSSI manager per device slot, indexed 0 to 7 in the same order as getBleDeviceIndex.
	 */
	private RssiManager rssiManager1;
	private RssiManager rssiManager2;
	private RssiManager rssiManager3;
	private RssiManager rssiManager4;
	private RssiManager rssiManager5;
	private RssiManager rssiManager6;
	private RssiManager rssiManager7;
	private RssiManager rssiManager8;

	private Context mContext;
	private boolean isSamsung = false;
	/**
	 * One GATT handle per slot. A non-Samsung handle is null while released. When isSamsung is
	 * set, the handle is kept after a disconnect and reused.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGatt mBluetoothGatt2;
	private BluetoothGatt mBluetoothGatt3;
	private BluetoothGatt mBluetoothGatt4;
	private BluetoothGatt mBluetoothGatt5;
	private BluetoothGatt mBluetoothGatt6;
	private BluetoothGatt mBluetoothGatt7;
	private BluetoothGatt mBluetoothGatt8;
	private BluetoothAdapter mBluetoothAdapter;

	// Retries the connection every 30 seconds while the device is not connected
	Runnable runnableReconnect = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager1.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt();
			}
		}
	};

	/**
	 * Same 30-second self-rescheduling retry as the first slot. It stops once the slot reports
	 * connected or removeReconnect cancels it.
	 */
	Runnable runnableReconnect2 = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager2.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt2();
			}
		}
	};

	Runnable runnableReconnect3 = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager3.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt3();
			}
		}
	};

	Runnable runnableReconnect4 = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager4.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt4();
			}
		}
	};

	Runnable runnableReconnect5 = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager5.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt5();
			}
		}
	};

	Runnable runnableReconnect6 = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager6.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt6();
			}
		}
	};

	Runnable runnableReconnect7 = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager7.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt7();
			}
		}
	};

	Runnable runnableReconnect8 = new Runnable() {
		@Override
		public void run() {
			if (!bleDeviceManager8.isConnected()) {
				mHandler.postDelayed(this, 30000);
				connectGatt8();
			}
		}
	};

	/**
	 * Maps a signal value to a zone. For example, 70 gives 0, 45 gives 1 and 20 gives 2. The
	 * bounds are 60 inclusive and 30 inclusive.
	 */
	private int getRSSIZoon(int rssi) {
		final int MAX = 60;
		final int MIN = 30;

		if (rssi >= MAX) {
			return 0;
		} else if (rssi >= MIN && rssi < MAX) {
			return 1;
		} else {
			return 2;
		}

	}

	/**
	 * Returns 0 if either zone is 4 or more. Otherwise it returns 1 only when the new zone is
	 * below 2 and above the stored level. For example, new 1 against level 0 gives 1, and new 1
	 * against level 1 gives 2.
	 */
	private int onRSSIZoonCompare(int newZoon, int zoonLevel) {
		if (newZoon >= 4 || zoonLevel >= 4) {
			return 0;
		}

		if (newZoon >= 2) {
			return 2;
		} else {
			if (newZoon > zoonLevel) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	public void upDateZoonLevel(String device) {
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData mRecordData = new BleSettingsRecordData();
		// The database is closed before the level is applied, so the manager is not held open
		// across the switch.
		mRecordData = mDBmanager.readSettingsData(device);
		mDBmanager.closeDB();
		upDateZoonLevel(device, mRecordData.getAntilostLostLevel());
		upDateZoonLevel(device, mRecordData.getAntilostLostLevel());
	}

	public void upDateZoonLevel(String device, int zoonLevel) {
		// An index outside 0 to 7 falls through the switch and changes nothing.
		switch (getBleDeviceIndex(device)) {
		case 0:
			rssiManager1.zoonLevel = zoonLevel;
			break;
		case 1:
			rssiManager2.zoonLevel = zoonLevel;
			break;
		case 2:
			rssiManager3.zoonLevel = zoonLevel;
			break;
		case 3:
			rssiManager4.zoonLevel = zoonLevel;
			break;
		case 4:
			rssiManager5.zoonLevel = zoonLevel;
			break;
		case 5:
			rssiManager6.zoonLevel = zoonLevel;
			break;
		case 6:
			rssiManager7.zoonLevel = zoonLevel;
			break;
		case 7:
			rssiManager8.zoonLevel = zoonLevel;
			break;
		}
	}

	public void onRSSIValueReceived(String device, int rssi) {
		Intent broadCastIntent = new Intent(
				"com.dorsavik.android.allfinder.proximity.BROADCAST_RSSI_VALUE");
		broadCastIntent.putExtra(
				"com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS",
				device);
		broadCastIntent.putExtra(
				"com.dorsavik.android.allfinder.proximity.EXTRA_RSSI_VALUE",
				rssi);
		// Local broadcast, so only receivers inside this process see RSSI updates.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
	}

	private void onConnectionTime(String device) {
		Intent intent = new Intent(
				"com.dorsavik.android.allfinder.proximity.BROADCAST_CONNECT_TIME");
		intent.putExtra(
				"com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS",
				device);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The Message only carries what and obj for matching and is never sent. Pending messages 1 and
	 * 2 are removed only when their obj is this slot's manager instance, compared by identity.
	 */
	private void removeDeviceHandler(int mIndex) {
		Message msg = new Message();
		msg.obj = getBleDeviceManager(mIndex);
		msg.what = 1;
		mHandler.removeMessages(msg.what, msg.obj);
		msg.what = 2;
		mHandler.removeMessages(msg.what, msg.obj);
	}

	String getDeviceName(BluetoothDevice device) {
		ConnectedRecordDBManager DBmanager = new ConnectedRecordDBManager(
				mContext);
		String diviceName = DBmanager.queryDevName(device);
		DBmanager.closeDB();
		return diviceName;
	}

	public int getBleDeviceIndex(BluetoothDevice device) {
		return getBleDeviceIndex(device.getAddress());
	}

	public int getGattConnectState(int mIndex) {
		return getBleDeviceManager(mIndex).getConnectState();
	}

	public int getGattConnectState(BluetoothDevice device) {
		return getBleDeviceManager(getBleDeviceIndex(device)).getConnectState();
	}

	public int getGattConnectState(String address) {
		return getBleDeviceManager(getBleDeviceIndex(address))
				.getConnectState();
	}

	public boolean openGatt(BluetoothDevice device) {
		boolean isReturn = false;
		DebugLogger.i("BleProfileService", "Start Gatt ...");
		// Slots 6 and 7 fold onto 0 and 1. For example, index 7 becomes 1, so those devices share
		// the first two GATT handles. A negative index returns false without connecting.
		int mIndex = getBleDeviceIndex(device);
		if (mIndex >= 6) {
			mIndex -= 6;
		}
		DebugLogger.i("BleProfileService", "Start Gatt ...id: " + mIndex);
		if (mIndex >= 0 && openGatt(device, mIndex)) {
			isReturn = true;
		}
		return isReturn;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param device
	 *            The destination device.
	 * @param mIndex
	 *            The slot index of the device.
	 * 
	 * @return Return true if the connection is initiated successfully. The
	 *         connection result is reported asynchronously through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean openGatt(BluetoothDevice device, int mIndex) {
		// True means a connection attempt was started. The outcome arrives through the slot's own
		// callback.
		boolean isReturn = false;
		if (mBluetoothAdapter == null || device == null) {
			DebugLogger
					.w("BleProfileService",
							"BluetoothAdapter not initialized or unspecified address.");
			return isReturn;
		}

		if (!isBLEEnabled()) {
			return isReturn;
		}

		if (mIndex >= 6) {
			return isReturn;
		}

		// The slot is cleared first. On Samsung this only disconnects, so the existing handle is
		// reused below with connect(). Elsewhere the handle is closed and nulled, so a fresh
		// connectGatt is made. autoConnect is false.
		closeGatt(mIndex);
		isReturn = true;
		switch (mIndex) {
		case 0:
			if (null == mBluetoothGatt || !isSamsung) {
				mBluetoothGatt = device.connectGatt(mContext, false,
						mGattCallback);
			}
			mBluetoothGatt.connect();
			break;
		case 1:
			if (null == mBluetoothGatt2 || !isSamsung) {
				mBluetoothGatt2 = device.connectGatt(mContext, false,
						mGattCallback2);
			}
			mBluetoothGatt2.connect();
			break;
		case 2:
			if (null == mBluetoothGatt3 || !isSamsung) {
				mBluetoothGatt3 = device.connectGatt(mContext, false,
						mGattCallback3);
			}
			mBluetoothGatt3.connect();
			break;
		case 3:
			if (null == mBluetoothGatt4 || !isSamsung) {
				mBluetoothGatt4 = device.connectGatt(mContext, false,
						mGattCallback4);
			}
			mBluetoothGatt4.connect();
			break;
		case 4:
			if (null == mBluetoothGatt5 || !isSamsung) {
				mBluetoothGatt5 = device.connectGatt(mContext, false,
						mGattCallback5);
			}
			mBluetoothGatt5.connect();
			break;
		case 5:
			if (null == mBluetoothGatt6 || !isSamsung) {
				mBluetoothGatt6 = device.connectGatt(mContext, false,
						mGattCallback6);
			}
			mBluetoothGatt6.connect();
			break;
		case 6:
			if (null == mBluetoothGatt7 || !isSamsung) {
				mBluetoothGatt7 = device.connectGatt(mContext, false,
						mGattCallback7);
			}
			mBluetoothGatt7.connect();
			break;
		case 7:
			if (null == mBluetoothGatt8 || !isSamsung) {
				mBluetoothGatt8 = device.connectGatt(mContext, false,
						mGattCallback8);
			}
			mBluetoothGatt8.connect();
			break;
		}
		return isReturn;
	}

	public void closeAllGatt() {
		// Covers slots 0 to 5, the only ones openGatt will open.
		for (int mIndex = 0; mIndex < 6; mIndex++) {
			closeGatt(mIndex);
		}
	}

	/**
	 * Returns true only when a handle was actually closed and released. The Samsung path only
	 * disconnects and keeps the handle, so it always returns false.
	 */
	public boolean closeGatt(int mIndex) {
		boolean isReturn = false;
		switch (mIndex) {
		case 0:
			if (isSamsung) {
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
				}
			} else {
				// Close and null are done together under the service lock so another caller cannot
				// use a closed handle.
				synchronized (this) {
					if (mBluetoothGatt != null) {
						mBluetoothGatt.close();
						mBluetoothGatt = null;
						isReturn = true;
					}
				}
			}
			break;
		case 1:
			if (isSamsung) {
				if (mBluetoothGatt2 != null) {
					mBluetoothGatt2.disconnect();
				}
			} else {
				synchronized (this) {
					if (mBluetoothGatt2 != null) {
						mBluetoothGatt2.close();
						mBluetoothGatt2 = null;
						isReturn = true;
					}
				}
			}
			break;
		case 2:
			if (isSamsung) {
				if (mBluetoothGatt3 != null) {
					mBluetoothGatt3.disconnect();
				}
			} else {

				synchronized (this) {
					if (mBluetoothGatt3 != null) {
						mBluetoothGatt3.close();
						mBluetoothGatt3 = null;
						isReturn = true;
					}
				}
			}
			break;
		case 3:
			if (isSamsung) {
				if (mBluetoothGatt4 != null) {
					mBluetoothGatt4.disconnect();
				}
			} else {
				synchronized (this) {
					if (mBluetoothGatt4 != null) {
						mBluetoothGatt4.close();
						mBluetoothGatt4 = null;
						isReturn = true;
					}
				}
			}
			break;
		case 4:
			if (isSamsung) {
				if (mBluetoothGatt5 != null) {
					mBluetoothGatt5.disconnect();
				}
			} else {
				synchronized (this) {
					if (mBluetoothGatt5 != null) {
						mBluetoothGatt5.close();
						mBluetoothGatt5 = null;
						isReturn = true;
					}
				}
			}
			break;
		case 5:
			if (isSamsung) {
				if (mBluetoothGatt6 != null) {
					mBluetoothGatt6.disconnect();
				}
			} else {
				synchronized (this) {
					if (mBluetoothGatt6 != null) {
						mBluetoothGatt6.close();
						mBluetoothGatt6 = null;
						isReturn = true;
					}
				}
			}
			break;
		case 6:
			if (isSamsung) {
				if (mBluetoothGatt7 != null) {
					mBluetoothGatt7.disconnect();
				}
			} else {
				synchronized (this) {
					if (mBluetoothGatt7 != null) {
						mBluetoothGatt7.close();
						mBluetoothGatt7 = null;
						isReturn = true;
					}
				}
			}
			break;
		case 7:
			if (isSamsung) {
				if (mBluetoothGatt8 != null) {
					mBluetoothGatt8.disconnect();
				}
			} else {
				synchronized (this) {
					if (mBluetoothGatt8 != null) {
						mBluetoothGatt8.close();
						mBluetoothGatt8 = null;
						isReturn = true;
					}
				}
			}
			break;
		}
		return isReturn;
	}

	/**
	 * Returns false whenever BLE is off, without touching the database. Otherwise the settings row
	 * is written back unchanged before its reconnect flag is returned.
	 */
	public boolean getReconnect(BluetoothDevice device) {
		boolean isReturn = false;
		if (!isBLEEnabled()) {
			return isReturn;
		} else {
			SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(
					mContext);
			BleSettingsRecordData mSettingsRecordData = mDBmanager
					.readSettingsData(device.getAddress());
			mDBmanager.writeSettingsData(mSettingsRecordData);
			mDBmanager.closeDB();
			isReturn = mSettingsRecordData.getMobileReconnect();
			return isReturn;
		}
	}

	/**
	 * The slot is torn down now. Message 3, carrying this slot's manager, fires 500 ms later to
	 * start the new connection.
	 */
	public void reConnect(int mIndex) {
		disconnect(mIndex);
		Message msg = new Message();
		msg.what = 3;
		msg.obj = getBleDeviceManager(mIndex);
		mHandler.sendMessageDelayed(msg, 500);
	}

	/**
	 * Order: settings writes are disabled before the handle is released, then cached RSSI and
	 * battery state are reset.
	 */
	public void disconnect(int mIndex) {
		setRtrivrSettingsEnable(mIndex, false);
		closeGatt(mIndex);
		clearRssiValue(mIndex);
		resetReadBattery(mIndex);
	}

	public void disconnect(String address) {
		disconnect(getBleDeviceIndex(address));
	}

	public void removeReconnect(int mIndex) {
		switch (mIndex) {
		case 0:
			mHandler.removeCallbacks(runnableReconnect);
			break;
		case 1:
			mHandler.removeCallbacks(runnableReconnect2);
			break;
		case 2:
			mHandler.removeCallbacks(runnableReconnect3);
			break;
		case 3:
			mHandler.removeCallbacks(runnableReconnect4);
			break;
		case 4:
			mHandler.removeCallbacks(runnableReconnect5);
			break;
		case 5:
			mHandler.removeCallbacks(runnableReconnect6);
			break;
		case 6:
			mHandler.removeCallbacks(runnableReconnect7);
			break;
		case 7:
			mHandler.removeCallbacks(runnableReconnect8);
			break;
		}
	}

	public void deleteDevice(String address) {
		DebugLogger.d("BleProfileService", "deleteDevice");
		// Type 2 is set before disconnecting, so onErrorReconnect treats the resulting drop as a
		// plain disconnect with no reconnect or alarm.
		setDisconnType(getBleDeviceIndex(address), 2);
		closeLocalAlarm(address);
		disconnect(address);
		getBleDeviceManager(getBleDeviceIndex(address)).removeBleDevice();
		removeReconnect(getBleDeviceIndex(address));
	}

	/**
	 * Types 0 to 2 reset to 0 and report disconnected. Type 3 is an unexpected loss: it is
	 * recorded, and the alarm and find broadcast fire whether or not a reconnect follows. Type 4
	 * retries silently. Any other type is ignored.
	 */
	public void onErrorReconnect(int mIndex, BluetoothDevice device) {
		switch (getDisconnType(mIndex)) {
		case 0:
			setDisconnType(mIndex, 0);
			onDeviceDisconnected(mIndex);
			break;
		case 1:
			setDisconnType(mIndex, 0);
			onDeviceDisconnected(mIndex);
			break;
		case 2:
			setDisconnType(mIndex, 0);
			onDeviceDisconnected(mIndex);
			break;
		case 3:
			saveLostRecord(device, mIndex);
			if (getReconnect(device)) {
				reConnect(mIndex);
				// Type 4 marks a reconnect in progress, so a further failure retries again without
				// logging another loss.
				setDisconnType(mIndex, 4);
				onDeviceConnecting(mIndex);
			} else {
				setDisconnType(mIndex, 0);
				disconnect(mIndex);
				onDeviceDisconnected(mIndex);
			}
			openDisconnectAlarm(device.getAddress(), mIndex);
			onFindButtonBroadCast(mIndex);
			break;
		case 4:
			if (getReconnect(device)) {
				reConnect(mIndex);
				setDisconnType(mIndex, 4);
				onDeviceConnecting(mIndex);
			} else {
				DebugLogger.d("BleProfileService", "no Reconnect");
				setDisconnType(mIndex, 0);
				onDeviceDisconnected(mIndex);
			}
			break;
		}
	}

	private boolean openRtrivrAlarm(int mIndex) {
		boolean isReturn = false;
		int wrData = 1;
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData mRecordData = new BleSettingsRecordData();
		mRecordData = mDBmanager.readSettingsData(getBleDeviceManager(mIndex)
				.getBleDevice().toString());
		mDBmanager.closeDB();
		if (mRecordData.getRtrivrDisconNotification()) {
		}
		// The byte written is 1 | 0x80, which is 0x81 (129). The close path writes 0x80 (128).
		wrData |= 0x80;

		BluetoothGatt mGatt;
		switch (mIndex) {
		case 0:
			if (mBluetoothGatt == null) {
				return false;
			}
			mGatt = mBluetoothGatt;
			break;
		case 1:
			if (mBluetoothGatt2 == null) {
				return false;
			}
			mGatt = mBluetoothGatt2;
			break;
		case 2:
			if (mBluetoothGatt3 == null) {
				return false;
			}
			mGatt = mBluetoothGatt3;
			break;
		case 3:
			if (mBluetoothGatt4 == null) {
				return false;
			}
			mGatt = mBluetoothGatt4;
			break;
		case 4:
			if (mBluetoothGatt5 == null) {
				return false;
			}
			mGatt = mBluetoothGatt5;
			break;
		case 5:
			if (mBluetoothGatt6 == null) {
				return false;
			}
			mGatt = mBluetoothGatt6;
			break;
		case 6:
			if (mBluetoothGatt7 == null) {
				return false;
			}
			mGatt = mBluetoothGatt7;
			break;
		case 7:
			if (mBluetoothGatt8 == null) {
				return false;
			}
			mGatt = mBluetoothGatt8;
			break;
		default:
			return false;
		}
		// The battery read state is reset to 0 before each alarm write, unless it holds -1.
		if (getBleDeviceManager(mIndex).getReadBattery() != -1) {
			getBleDeviceManager(mIndex).setReadBattery(0);
		}

		BluetoothGattService mService = mGatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		if (mService != null) {
			// A missing characteristic throws here and is reported as false. True only means the
			// write was queued, with no response requested.
			try {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				mCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mCharacteristic.setValue(wrData,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				isReturn = mGatt.writeCharacteristic(mCharacteristic);
			} catch (Exception e) {
				e.printStackTrace();
				isReturn = false;
				DebugLogger.w("BleProfileService",
						"mEurekaProductTypeCharacteristic  is not found");
			}
		}
		return isReturn;
	}

	private boolean closeRtrivrAlarm(int mIndex) {
		boolean isReturn = false;
		int wrData = 0;
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData mRecordData = new BleSettingsRecordData();
		mRecordData = mDBmanager.readSettingsData(getBleDeviceManager(mIndex)
				.getBleDevice().toString());
		mDBmanager.closeDB();
		if (mRecordData.getRtrivrDisconNotification()) {
		}
		// Same flag bit as the open path with the low bit clear, so the device receives 0x80.
		wrData |= 0x80;

		BluetoothGatt mGatt = getBleGattManager(mIndex);
		BluetoothGattService mService = mGatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		if (mService != null) {
			try {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				mCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mCharacteristic.setValue(wrData,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				isReturn = mGatt.writeCharacteristic(mCharacteristic);
			} catch (Exception e) {
				e.printStackTrace();
				isReturn = false;
				DebugLogger.w("BleProfileService",
						"mEurekaProductTypeCharacteristic  is not found");
			}
		}
		return isReturn;
	}

}

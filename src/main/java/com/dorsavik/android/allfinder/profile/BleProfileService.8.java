package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Message;
import android.provider.Settings;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.utility.Constant;
import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Service that keeps up to eight GATT connections in fixed slots, index 0 to 7, each paired with
 * an RssiManager. Every per-device method takes that slot index or resolves it from the device
 * string.
 */
@SuppressLint("DefaultLocale")
public class BleProfileService extends Service {

	private Context mContext;

	LocationClient mLocClient;
	LocationData locData = null;
	public BaiduLocationListenner myListener = new BaiduLocationListenner();

	Location mLocation;

	private String mDeviceSelected = null;

	/**
	 * Standard Bluetooth SIG 16-bit UUIDs on the base UUID: 0x1802 is Immediate Alert and 0x2A06
	 * is Alert Level. The battery ones below are 0x180F and 0x2A19.
	 */
	public static final UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");
	private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002A06-0000-1000-8000-00805f9b34fb");

	private static final UUID BATTERY_SERVICE_UUID = UUID
			.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x2902 is the Client Characteristic Configuration descriptor. The settings config constant
	 * below has the same value.
	 */
	private static final UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final UUID RTRIVR_SETTINGS_SERVICE_UUID = UUID
			.fromString("0000F002-0000-1000-8000-00805f9b34fb");
	private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID
			.fromString("0000F802-0000-1000-8000-00805f9b34fb");
	private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final UUID PRODUCT_TYPE_SERVICE_UUID = UUID
			.fromString("0000F003-0000-1000-8000-00805f9b34fb");
	private static final UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID
			.fromString("0000F803-0000-1000-8000-00805f9b34fb");

	private BluetoothGatt mBluetoothGatt;
	private BluetoothGatt mBluetoothGatt2;
	private BluetoothGatt mBluetoothGatt3;
	private BluetoothGatt mBluetoothGatt4;
	private BluetoothGatt mBluetoothGatt5;
	private BluetoothGatt mBluetoothGatt6;
	private BluetoothGatt mBluetoothGatt7;
	private BluetoothGatt mBluetoothGatt8;

	private RssiManager rssiManager1;
	private RssiManager rssiManager2;
	private RssiManager rssiManager3;
	private RssiManager rssiManager4;
	private RssiManager rssiManager5;
	private RssiManager rssiManager6;
	private RssiManager rssiManager7;
	private RssiManager rssiManager8;

	public static boolean isGoogleMapEnable = false;
	public static boolean isRequestSingleUpdate = false;

	LocationManager mLocationManager = null;

	/**
	 * Thread that stores one lost record once a Baidu fix arrives. Building it replaces any
	 * running Baidu client and clears the static isRequestSingleUpdate flag, which all instances
	 * share.
	 */
	private class getBaiduMapLocation extends Thread {

		LostRecordData mLostRecordData;

		boolean isStartLocation = false;

		public getBaiduMapLocation(LostRecordData mLostRecordData) {
			this.mLostRecordData = mLostRecordData;
			setName("getGoogleMapLocation");
			isStartLocation = openBaiduLocation();
		}

		@Override
		public void run() {
			// wait until the Baidu listener reports a location, then store the record
			while (isStartLocation) {
				if (isRequestSingleUpdate) {
					LostRecordDBManager mLostRecordDB = new LostRecordDBManager(
							mContext);
					// locData is the object created by openBaiduLocation in the constructor, so it
					// is read only after the listener has flagged an update.
					mLostRecordData.setLatitude(Double.toString(BleProfileService.this.locData.latitude));
					mLostRecordData
							.setLongitude(Double.toString(BleProfileService.this.locData.longitude));
					mLostRecordDB.addLostRecord(mLostRecordData);
					mLostRecordDB.closeDB();
					break;
				}
			}
			closeBaiduLocation();
		}
	}

	/**
	 * The device must resolve to a slot with an open gatt, because getService runs outside the
	 * try. A missing characteristic is caught and gives false. The value is one unsigned byte at
	 * offset 0, where format 17 is FORMAT_UINT8. The enabled and disabled cases differ only in
	 * that byte.
	 */
	public boolean setRtrivrConNotification(String device, boolean enableFlag) {
		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(getBleDeviceIndex(device));
		BluetoothGattService mService = mGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		try {
			if (mService != null) {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				// With no-response writes, true only means the write was queued locally. The
				// device sends no acknowledgement.
				mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (enableFlag) {
					mCharacteristic.setValue(33, 17, 0);
				} else {
					mCharacteristic.setValue(32, 17, 0);
				}
				isReturn = mGatt.writeCharacteristic(mCharacteristic);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isReturn;
	}

	public boolean setRtrivrReconnect(String device, boolean enableFlag) {
		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(getBleDeviceIndex(device));
		BluetoothGattService mService = mGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		try {
			if (mService != null) {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (enableFlag) {
					mCharacteristic.setValue(17, 17, 0);
				} else {
					mCharacteristic.setValue(16, 17, 0);
				}
				isReturn = mGatt.writeCharacteristic(mCharacteristic);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isReturn = false;
			DebugLogger.w("BleProfileService", "IMMEIDIATE_ALERT_SERVICE_UUID  is not found");
		}
		return isReturn;
	}

	public boolean setRtrivrDisconNotification(String device, boolean enableFlag) {
		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(getBleDeviceIndex(device));
		BluetoothGattService mService = mGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		try {
			if (mService != null) {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (enableFlag) {
					mCharacteristic.setValue(128, 17, 0);
				} else {
					mCharacteristic.setValue(0, 17, 0);
				}
				isReturn = mGatt.writeCharacteristic(mCharacteristic);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isReturn = false;
			DebugLogger.w("BleProfileService", "IMMEIDIATE_ALERT_SERVICE_UUID  is not found");
		}
		return isReturn;
	}

	/**
	 * Despite its name, this reads nothing directly. It subscribes to notifications and returns
	 * true once the descriptor write has started. Settings values arrive later as notifications.
	 */
	public boolean readRtrivrSettingsState(int devIndex) {
		boolean isReturn = false;
		DebugLogger.i("BleProfileService", "readRtrivrSettingsState");
		BluetoothGatt mGatt =  getBleGattManager(devIndex);
		BluetoothGattService mService = mGatt.getService(RTRIVR_SETTINGS_SERVICE_UUID);
		if (mService != null) {
			try {
				DebugLogger.d("BleProfileService", "enable RTRIVR_SETTINGS_SERVICE_UUID");
				BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(RTRIVR_SETTINGS_CHARACTERISTIC_UUID);
				// Both steps are needed. setCharacteristicNotification only enables local
				// delivery, while the 0x2902 write tells the peripheral to send.
				mGatt.setCharacteristicNotification(mCharacteristic,true);

				BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				isReturn = mGatt.writeDescriptor(descriptor);
			} catch (Exception e) {
				e.printStackTrace();
				isReturn = false;
				DebugLogger.w("BleProfileService", "RTRIVR_SETTINGS_SERVICE_UUID  is not found");
			}
		}

		return isReturn;
	}

	/**
	 * This is the only writer here that checks for a null gatt first. It writes the single byte 1.
	 */
	public boolean writeProductTypeID(int devIndex) {
		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(devIndex);
		if (mGatt != null) {
			BluetoothGattService mService = mGatt.getService(PRODUCT_TYPE_SERVICE_UUID);
			if (mService != null) {
				try {
					BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
					mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					mCharacteristic.setValue(1, 17, 0);
					isReturn = mGatt.writeCharacteristic(mCharacteristic);
				} catch (Exception e) {
					e.printStackTrace();
					isReturn = false;
					DebugLogger.w("BleProfileService", "PRODUCT_TYPE_SERVICE_UUID  is not found");
				}
			}
		}

		return isReturn;
	}

	/**
	 * Slots outside 0 to 7, and empty slots, return false without starting discovery.
	 */
	public boolean startDiscoverServices(int devIndex) {

		switch (devIndex) {
		case 0:
			if (mBluetoothGatt != null) {
				return mBluetoothGatt.discoverServices();
			}
			break;
		case 1:
			if (mBluetoothGatt2 != null) {
				return mBluetoothGatt2.discoverServices();
			}

			break;
		case 2:
			if (mBluetoothGatt3 != null) {
				return mBluetoothGatt3.discoverServices();
			}
			break;
		case 3:
			if (mBluetoothGatt4 != null) {
				return mBluetoothGatt4.discoverServices();
			}
			break;
		case 4:
			if (mBluetoothGatt5 != null) {
				return mBluetoothGatt5.discoverServices();
			}
			break;
		case 5:
			if (mBluetoothGatt6 != null) {
				return mBluetoothGatt6.discoverServices();
			}
			break;
		case 6:
			if (mBluetoothGatt7 != null) {
				return mBluetoothGatt7.discoverServices();
			}
			break;
		case 7:
			if (mBluetoothGatt8 != null) {
				return mBluetoothGatt8.discoverServices();
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Same two-step subscription as readRtrivrSettingsState, applied to the standard battery level
	 * characteristic.
	 */
	public boolean battaryNotificationEnable(int devIndex) {

		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(devIndex);
        BluetoothGattService mService = mGatt.getService(BATTERY_SERVICE_UUID);
		if (mService != null) {
			try {
				DebugLogger.d("BleProfileService", "enable mBatteryCharacteristic AntiLost");
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);
				mGatt.setCharacteristicNotification(mCharacteristic,
						true);

				BluetoothGattDescriptor descriptor = mCharacteristic
						.getDescriptor(BATTERY_CLIENT_CHARACTERISTIC_CONFIG);
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				isReturn = mGatt.writeDescriptor(descriptor);
			} catch (Exception e) {
				e.printStackTrace();
				isReturn = false;
				DebugLogger.w("BleProfileService", "mBatteryCharacteristic  is not found");
			}
		}

		return isReturn;
	}

	/**
	 * -1 marks the battery counter as idle, so readRSSI stops counting for this slot.
	 */
	private void resetReadBattery(int devIndex) {
        getBleDeviceManager(devIndex).setReadBattery(-1);
	}

	/**
	 * Polls every slot whose state is 3. Only readRemoteRssi depends on the selected-device check,
	 * which matches the device's address string. onConnectionTime and the battery counter run for
	 * every slot in state 3.
	 */
	public void readRSSI() {

		if (mBluetoothGatt != null) {
			if (getGattConnectState(0) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt.getDevice().toString()))
				mBluetoothGatt.readRemoteRssi();
				onConnectionTime(mBluetoothGatt.getDevice().getAddress());

				// Once a slot's counter leaves -1 it grows by one per call. Starting from 0, it
				// reaches 60 on the 60th call. From then on every call re-sends the battery
				// subscription until something resets the counter.
				if (getBleDeviceManager(0).getReadBattery() != -1) {
                    getBleDeviceManager(0).addReadBattery();
					if (getBleDeviceManager(0).getReadBattery() >= 60) {
						battaryNotificationEnable(0);
					}
				}
			}
		}

		if (mBluetoothGatt2 != null) {
			if (getGattConnectState(1) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt2.getDevice().toString()))
				mBluetoothGatt2.readRemoteRssi();
				onConnectionTime(mBluetoothGatt2.getDevice().getAddress());

				if (getBleDeviceManager(1).getReadBattery() != -1) {
                    getBleDeviceManager(1).addReadBattery();
					if (getBleDeviceManager(1).getReadBattery() >= 60) {
						battaryNotificationEnable(1);
					}
				}
			}

		}

		if (mBluetoothGatt3 != null) {
			if (getGattConnectState(2) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt3.getDevice().toString()))
				mBluetoothGatt3.readRemoteRssi();
				onConnectionTime(mBluetoothGatt3.getDevice().getAddress());

				if (getBleDeviceManager(2).getReadBattery() != -1) {
                    getBleDeviceManager(2).addReadBattery();
					if (getBleDeviceManager(2).getReadBattery() >= 60) {
						battaryNotificationEnable(2);
					}
				}
			}
		}

		if (mBluetoothGatt4 != null) {
			if (getGattConnectState(3) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt4.getDevice().toString()))
				mBluetoothGatt4.readRemoteRssi();
				onConnectionTime(mBluetoothGatt4.getDevice().getAddress());

				if (getBleDeviceManager(3).getReadBattery() != -1) {
                    getBleDeviceManager(3).addReadBattery();
					if (getBleDeviceManager(3).getReadBattery() >= 60) {
						battaryNotificationEnable(3);
					}
				}
			}
		}

		if (mBluetoothGatt5 != null) {
			if (getGattConnectState(4) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt5.getDevice().toString()))
				mBluetoothGatt5.readRemoteRssi();
				onConnectionTime(mBluetoothGatt5.getDevice().getAddress());

				if (getBleDeviceManager(4).getReadBattery() != -1) {
                    getBleDeviceManager(4).addReadBattery();
					if (getBleDeviceManager(4).getReadBattery() >= 60) {
						battaryNotificationEnable(4);
					}
				}
			}
		}

		if (mBluetoothGatt6 != null) {
			if (getGattConnectState(5) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt6.getDevice().toString()))
				mBluetoothGatt6.readRemoteRssi();
				onConnectionTime(mBluetoothGatt6.getDevice().getAddress());

				if (getBleDeviceManager(5).getReadBattery() != -1) {
                    getBleDeviceManager(5).addReadBattery();
					if (getBleDeviceManager(5).getReadBattery() >= 60) {
						battaryNotificationEnable(5);
					}
				}
			}
		}

		if (mBluetoothGatt7 != null) {
			if (getGattConnectState(6) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt7.getDevice().toString()))
				mBluetoothGatt7.readRemoteRssi();
				onConnectionTime(mBluetoothGatt7.getDevice().getAddress());

				if (getBleDeviceManager(6).getReadBattery() != -1) {
                    getBleDeviceManager(6).addReadBattery();
					if (getBleDeviceManager(6).getReadBattery() >= 60) {
						battaryNotificationEnable(6);
					}
				}
			}
		}

		if (mBluetoothGatt8 != null) {
			if (getGattConnectState(7) == 3) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt8.getDevice().toString()))
				mBluetoothGatt8.readRemoteRssi();
				onConnectionTime(mBluetoothGatt8.getDevice().getAddress());

				if (getBleDeviceManager(7).getReadBattery() != -1) {
                    getBleDeviceManager(7).addReadBattery();
					if (getBleDeviceManager(7).getReadBattery() >= 60) {
						battaryNotificationEnable(7);
					}
				}
			}
		}
	}

	private void clearAllRssiValue(){
		rssiManager1.clearRssiValue();
		rssiManager2.clearRssiValue();
		rssiManager3.clearRssiValue();
		rssiManager4.clearRssiValue();
		rssiManager5.clearRssiValue();
		rssiManager6.clearRssiValue();
		rssiManager7.clearRssiValue();
		rssiManager8.clearRssiValue();
	}

	private void clearRssiValue(int devIndex){
	}

	/**
	 * Only the first rssiSize entries are read, so rssiSize must not exceed the array length. If
	 * rssiSize is 0, -200 is returned. For example, {-70, -55, -80} with size 3 gives -55.
	 */
	private int getMaxRssiValue(int[] rssiValue, int rssiSize) {
		int maxValue = -200;
		for (int i = 0; i < rssiSize; i++) {
			if (maxValue <= rssiValue[i])
				maxValue = rssiValue[i];
		}
		return maxValue;
	}

	/**
	 * Location is started from the handler as message 5 after 300 ms rather than inline.
	 */
	public void startApplyLocation() {
		Message message = new Message();
		message.what = 5;
		mHandler.sendMessageDelayed(message, 300);
	}

	/**
	 * The device parameter is not used. The slot's device manager travels as message 4, posted
	 * after 300 ms.
	 */
	public void saveLostRecord(BluetoothDevice device, int devIndex) {
		Message message = new Message();
		message.what = 4;
		message.obj = getBleDeviceManager(devIndex);
		mHandler.sendMessageDelayed(message, 300);
	}

	private void saveLostRecord(BluetoothDevice device) {
		LostRecordData mLostRecordData = new LostRecordData();
		mLostRecordData.setLostDevName(getDeviceName(device));
		// The pattern joins date and time with a hyphen, not a space.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String lostTime = formatter.format(curDate);
		mLostRecordData.setLostTime(lostTime);
		// SelectMap 0 selects the Baidu path. Any other value selects the GPS path.
		if (Constant.SelectMap == 0) {
			getBaiduMapLocation baiduMapLocation = new getBaiduMapLocation(
					mLostRecordData);
			baiduMapLocation.start();
		} else {
			getGoogleMapLocation googleMapLocation = new getGoogleMapLocation(
					mLostRecordData);
			googleMapLocation.start();
		}
	}

	private void applyLocation() {
		if (Constant.SelectMap != 0) {
			isGoogleMapEnable = initialGoogleLocation();
			startGoogleLocation(true);
		}
	}

	private void closeLocation() {
		if (Constant.SelectMap == 0) {
			closeBaiduLocation();
		} else {
			stopGoogleLocation();
		}
	}

	/**
	 * isStart is ignored. Unlike the overload below, this one leaves isRequestSingleUpdate
	 * unchanged.
	 */
	public boolean openBaiduLocation(boolean isStart) {
		// Any existing client is dropped first, so the null branch always runs and every call
		// builds a fresh client.
		if (mLocClient != null) {
			closeBaiduLocation();
		}

		if (mLocClient == null) {
			mLocClient = new LocationClient(this.mContext);
			locData = new LocationData();
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Fixes are requested every 1000 ms.
			option.setScanSpan(1000);

			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		return true;
	}

	public boolean openBaiduLocation() {
		if (mLocClient != null) {
			closeBaiduLocation();
		}
		isRequestSingleUpdate = false;
		if (mLocClient == null) {
			mLocClient = new LocationClient(this.mContext);
			locData = new LocationData();
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(1000);

			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		return true;
	}

	/**
	 * This unregisters the listener and drops the reference. A later open builds a new client.
	 */
	private void closeBaiduLocation() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient = null;
		}
	}

	/**
	 * Instrumentation key injection may not run on the main thread, so it runs on its own thread.
	 */
	public void sendKeyIntent() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 24 is KEYCODE_VOLUME_UP
				new Instrumentation().sendKeyDownUpSync(24);
			}
		}).start();
	}

	// toggles the GPS provider
	private void openGPSSettings() {
		if (getGpsEnable()) {
			Settings.Secure.setLocationProviderEnabled(getContentResolver(),
					LocationManager.GPS_PROVIDER, false);
		} else {
			Settings.Secure.setLocationProviderEnabled(getContentResolver(),
					LocationManager.GPS_PROVIDER, true);
		}
	}

	private Location getGoogleLostLocation() {
		return mLocation;
	}

	/**
	 * The manager and the last known location are set up only the first time. getLastKnownLocation
	 * can return null. The result is true whenever GPS is on.
	 */
	private boolean initialGoogleLocation() {
		if (!getGpsEnable()) {
			DebugLogger.i("googlemap", "gps is close");
			return false;
		} else {
			DebugLogger.i("googlemap", "getLostLocation");
			if (mLocationManager == null) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				mLocationManager = (LocationManager) mContext
						.getSystemService(Context.LOCATION_SERVICE);
				String provider = mLocationManager
						.getBestProvider(criteria, true);
				mLocation = mLocationManager.getLastKnownLocation(provider);
				return true;
			}
		}
		return true;
	}

	/**
	 * Requires mLocationManager from initialGoogleLocation. With a null looper, the update is
	 * delivered on the calling thread, which must therefore have a Looper.
	 */
	public boolean startGoogleLocation(boolean isStart) {
		isGoogleMapEnable = getGpsEnable();
		if (!isGoogleMapEnable) {
			DebugLogger.i("googlemap", "gps is enable");
			return false;
		} else {
			mLocationManager.requestSingleUpdate(
					LocationManager.GPS_PROVIDER, mLocationListener, null);
		}
		return true;
	}

	public boolean startGoogleLocation() {
		isRequestSingleUpdate = false;
		isGoogleMapEnable = getGpsEnable();
		if (!isGoogleMapEnable) {
			DebugLogger.i("googlemap", "gps is enable");
			return false;
		} else {
			mLocationManager.requestSingleUpdate(
					LocationManager.GPS_PROVIDER, mLocationListener, null);
		}
		return true;
	}

	private void stopGoogleLocation() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mLocationListener);
	}

	private boolean getGpsEnable() {
		return Settings.Secure.isLocationProviderEnabled(getContentResolver(),
				LocationManager.GPS_PROVIDER);
	}

	/**
	 * The Baidu path is treated as available when a network is up. The GPS path needs the GPS
	 * provider to be enabled.
	 */
	private boolean checkLocationOpen() {
		if (Constant.SelectMap == 0) {
			return isOpenNetwork();
		} else {
			return getGpsEnable();
		}
	}

	private boolean isOpenNetwork() {

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as not open.
		return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false ;
	}
}

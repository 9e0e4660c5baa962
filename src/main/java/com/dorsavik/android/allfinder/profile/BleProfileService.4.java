package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.List;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BleProfileService extends Service {
	//service
	public static final UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");
	/**
	 * 0x1802, 0x1803, 0x2A06, 0x180F, 0x2A19 and 0x2902 are Bluetooth SIG assigned numbers
	 * expanded into the base UUID. UUID.equals compares values, so hex case does not matter.
	 */
	public static final UUID LINKLOSS_SERVICE_UUID = UUID
			.fromString("00001803-0000-1000-8000-00805f9b34fb");
	/**
	 * Alert Level belongs to both Immediate Alert and Link Loss. onServicesDiscovered takes it
	 * only from the Link Loss service.
	 */
	private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002A06-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_SERVICE_UUID = UUID
			.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Not SIG-assigned. The settings characteristic is matched by UUID alone in notifications,
	 * without checking its service.
	 */
	private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID
			.fromString("0000F802-0000-1000-8000-00805f9b34fb");
	private static final UUID PRODUCT_TYPE_SERVICE_UUID = UUID
			.fromString("0000F003-0000-1000-8000-00805f9b34fb");
	private static final UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID
			.fromString("0000F803-0000-1000-8000-00805f9b34fb");


	/**
	 * Eight slots, reached by index 0 to 7 through getBleDeviceManager. getBleDeviceIndex only
	 * ever looks at the first six.
	 */
	private BleDeviceManager bleDeviceManager1;
	private BleDeviceManager bleDeviceManager2;
	private BleDeviceManager bleDeviceManager3;
	private BleDeviceManager bleDeviceManager4;
	private BleDeviceManager bleDeviceManager5;
	private BleDeviceManager bleDeviceManager6;
	private BleDeviceManager bleDeviceManager7;
	private BleDeviceManager bleDeviceManager8;

    /**
     * Callback for the seventh device. Every manager lookup and report here uses index 6, which
     * getBleDeviceManager maps to bleDeviceManager7.
     */
    private final BluetoothGattCallback mGattCallback7 = new BluetoothGattCallback() {
        /*
                 * (non-Javadoc)
                 * Callback indicating when GATT client has connected/disconnected to/from a
                 * remote GATT server.
                 *
                 * @see android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android.bluetooth.
                 *      BluetoothGatt, int, int)
                 */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                            final int newState) {
            // A non-success status goes to onError whatever newState is, so a disconnect reported
            // with an error status never reaches onErrorReconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    DebugLogger.d("BleProfileService", "Device connected");

                    // Posted to mHandler after 200 ms, so onDeviceConnected and onBondingRequired
                    // below always run before message 2 is handled.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = getBleDeviceManager(6);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(6);
                    onBondingRequired(6);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(6,gatt.getDevice());
                }
            } else {
                onError(6, "Error on connection state change", status);
            }
        }

        /*
                 * (non-Javadoc)
                 * Callback triggered as a result of a remote characteristic notification.
                 *
                 * @see android.bluetooth.BluetoothGattCallback#
                 * onCharacteristicChanged (android.bluetooth.BluetoothGatt,
                 * android.bluetooth.BluetoothGattCharacteristic)
                 */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            final String device = gatt.getDevice().toString();

            // Battery level is read as an unsigned byte at offset 0, giving 0 to 255.
            if (characteristic.getUuid().equals((BATTERY_LEVEL_CHARACTERISTIC_UUID))) {
                onDecodeRXValue(
                        6,
                    BleProfileService.BATTERY_LEVEL_CHARACTERISTIC_UUID,
                    device,
                    characteristic
                            .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            // This is inside the battery branch despite its indentation. Settings are enabled only
            // on a battery notification, and each battery notification retries until
            // getRtrivrSettingsEnable reports true.
            if(!getRtrivrSettingsEnable(6))
            	setRtrivrSettingsEnable(6,readRtrivrSettingsState(6));
            }

            // A separate if rather than else-if. A characteristic has one UUID, so at most one
            // branch runs.
            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
            	onDecodeRXValue(
                        6,
                        BleProfileService.RTRIVR_SETTINGS_CHARACTERISTIC_UUID,
                        device,
                        characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
			}

        }

        /*
                 * (non-Javadoc)
                 * Callback reporting the result of a characteristic read operation.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onCharacteristicRead(android.bluetooth
                 * .BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)
                 */
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, final int status) {
            // Successful reads are ignored. Values reach this class only through
            // onCharacteristicChanged.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Lost authentication is reported only while the device still has a bond. With
                // BOND_NONE the failure is dropped silently.
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        onError(6, "Phone has lost bonding information", status);
                    }
                } else {
                    onError(6, "Error on reading characteristic", status);
                }
            }
        }

        /*
                 * (non-Javadoc)
                 * Result of a characteristic write operation
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android.
                 * bluetooth .BluetoothGatt,
                 * android.bluetooth.BluetoothGattCharacteristic, int)
                 */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService",
                            "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
                }
                // Battery notifications are enabled only once this write completes. Android GATT
                // handles one request at a time, so chaining here avoids starting it while another
                // request is in progress.
                if (characteristic.getUuid().equals((PRODUCT_TYPE_CHARACTERISTIC_UUID))) {
                    DebugLogger.i("BleProfileService",
                            "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                    battaryNotificationEnable(6);
                }
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                    DebugLogger.w("BleProfileService",
                            "Phone has lost bonding information");

                    onError(6, "Phone has lost bonding information", status);
                }
            } else {
                onError(6, "Error on writing characteristic", status);

            }
        }

        /*
                 * (non-Javadoc)
                 * A callback invoked as a result of a remote descriptor read operation.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onDescriptorRead(android.bluetooth
                 * .BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
                 */
        @Override
        public void onDescriptorRead(final BluetoothGatt gatt,
                                     final BluetoothGattDescriptor descriptor, final int status) {

        }

        /*
                 * (non-Javadoc)
                 * A callback invoked as a result of a remote descriptor write operation.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onDescriptorWrite(android.bluetooth
                 * .BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
                 */
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor, final int status) {
            // Failed descriptor writes are neither logged nor reported.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 0x2902 is the generic configuration descriptor. This matches a
                // notification-enable write on any characteristic, not only battery level.
                if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
                    DebugLogger.i("BleProfileService",
                            "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
                }

            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Failed RSSI reads are dropped without calling onError.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DecodeRSSI(6, rssi);
            }
        }

        /*
                 * (non-Javadoc)
                 * Callback invoked when a reliable write transaction has been completed.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onReliableWriteCompleted(android
                 * .bluetooth .BluetoothGatt, int)
                 */
        @Override
        public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
        }

        /*
                 * (non-Javadoc)
                 * Callback invoked when the list of remote services, characteristics and
                 * descriptors for the remote device have been updated, ie new services have
                 * been discovered.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android.bluetooth
                 * .BluetoothGatt, int)
                 */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onError(6, "Error on discovering services", status);
                return;
            }

            // The device is kept only if both of these are found. Immediate Alert and Battery
            // services are logged but not required.
            BluetoothGattCharacteristic mLinklossCharacteristic = null;
            BluetoothGattCharacteristic mEurekaProductTypeCharacteristic = null;
            final List<BluetoothGattService> services = gatt.getServices();

            for (final BluetoothGattService service : services) {
                if (service.getUuid().equals(BleProfileService.IMMEIDIATE_ALERT_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Immediate Alert service is found");
                } else if (service.getUuid().equals(BleProfileService.LINKLOSS_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Linkloss service is found");
                    // getCharacteristic gives null when the service lacks it. That counts the same
                    // as a missing service. If a service appears twice, the last one wins.
                    mLinklossCharacteristic = service
                            .getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
                } else if (service.getUuid().equals(BleProfileService.BATTERY_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Battery service is found");
                }else if (service.getUuid().equals(BleProfileService.PRODUCT_TYPE_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Product type service is found");
                    mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
                }
            }

            // The disconnect below produces a state change. If it comes with GATT_SUCCESS, it goes
            // through onErrorReconnect like any other disconnect.
            if (mLinklossCharacteristic == null) {
                DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
                onDeviceNotSupported(6);
                gatt.disconnect();
                return;
            }
            if (mEurekaProductTypeCharacteristic == null) {
                DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
                onDeviceNotSupported(6);
                gatt.disconnect();
                return;
            }
			// Reached only when both required characteristics exist. Message 1 is handled on
			// mHandler's thread 300 ms later, not in this callback.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = getBleDeviceManager(6);
			mHandler.sendMessageDelayed(msg, 300);

        }

    };

    /**
     * Same flow as mGattCallback7 for the eighth device, using index 7, which maps to
     * bleDeviceManager8.
     */
    private final BluetoothGattCallback mGattCallback8 = new BluetoothGattCallback() {
        /*
                 * (non-Javadoc)
                 * Callback indicating when GATT client has connected/disconnected to/from a
                 * remote GATT server.
                 *
                 * @see android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android.bluetooth.
                 *      BluetoothGatt, int, int)
                 */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status,
                                            final int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    DebugLogger.d("BleProfileService", "Device connected");

                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = getBleDeviceManager(7);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(7);
                    onBondingRequired(7);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(7,gatt.getDevice());
                }
            } else {
                onError(7, "Error on connection state change", status);
            }
        }

        /*
                 * (non-Javadoc)
                 * Callback triggered as a result of a remote characteristic notification.
                 *
                 * @see android.bluetooth.BluetoothGattCallback#
                 * onCharacteristicChanged (android.bluetooth.BluetoothGatt,
                 * android.bluetooth.BluetoothGattCharacteristic)
                 */
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            final String device = gatt.getDevice().toString();

            if (characteristic.getUuid().equals((BATTERY_LEVEL_CHARACTERISTIC_UUID))) {
                onDecodeRXValue(
                        7,
                        BleProfileService.BATTERY_LEVEL_CHARACTERISTIC_UUID,
                        device,
                        characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                if(!getRtrivrSettingsEnable(7))
                    setRtrivrSettingsEnable(7,readRtrivrSettingsState(7));
            }

            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(
                        7,
                        BleProfileService.RTRIVR_SETTINGS_CHARACTERISTIC_UUID,
                        device,
                        characteristic
                                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            }

        }

        /*
                 * (non-Javadoc)
                 * Callback reporting the result of a characteristic read operation.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onCharacteristicRead(android.bluetooth
                 * .BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)
                 */
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        onError(7, "Phone has lost bonding information", status);
                    }
                } else {
                    onError(7, "Error on reading characteristic", status);
                }
            }
        }

        /*
                 * (non-Javadoc)
                 * Result of a characteristic write operation
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android.
                 * bluetooth .BluetoothGatt,
                 * android.bluetooth.BluetoothGattCharacteristic, int)
                 */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService",
                            "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
                }
                if (characteristic.getUuid().equals((PRODUCT_TYPE_CHARACTERISTIC_UUID))) {
                    DebugLogger.i("BleProfileService",
                            "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                    battaryNotificationEnable(7);
                }
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                    DebugLogger.w("BleProfileService",
                            "Phone has lost bonding information");

                    onError(7, "Phone has lost bonding information", status);
                }
            } else {
                onError(7, "Error on writing characteristic", status);

            }
        }

        /*
                 * (non-Javadoc)
                 * A callback invoked as a result of a remote descriptor read operation.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onDescriptorRead(android.bluetooth
                 * .BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
                 */
        @Override
        public void onDescriptorRead(final BluetoothGatt gatt,
                                     final BluetoothGattDescriptor descriptor, final int status) {

        }

        /*
                 * (non-Javadoc)
                 * A callback invoked as a result of a remote descriptor write operation.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onDescriptorWrite(android.bluetooth
                 * .BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
                 */
        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
                    DebugLogger.i("BleProfileService",
                            "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
                }

            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DecodeRSSI(7, rssi);
            }
        }

        /*
                 * (non-Javadoc)
                 * Callback invoked when a reliable write transaction has been completed.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onReliableWriteCompleted(android
                 * .bluetooth .BluetoothGatt, int)
                 */
        @Override
        public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
        }

        /*
                 * (non-Javadoc)
                 * Callback invoked when the list of remote services, characteristics and
                 * descriptors for the remote device have been updated, ie new services have
                 * been discovered.
                 *
                 * @see
                 * android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android.bluetooth
                 * .BluetoothGatt, int)
                 */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onError(7, "Error on discovering services", status);
                return;
            }

            BluetoothGattCharacteristic mLinklossCharacteristic = null;
            BluetoothGattCharacteristic mEurekaProductTypeCharacteristic = null;
            final List<BluetoothGattService> services = gatt.getServices();

            for (final BluetoothGattService service : services) {
                if (service.getUuid().equals(BleProfileService.IMMEIDIATE_ALERT_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Immediate Alert service is found");
                } else if (service.getUuid().equals(BleProfileService.LINKLOSS_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Linkloss service is found");
                    mLinklossCharacteristic = service
                            .getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
                } else if (service.getUuid().equals(BleProfileService.BATTERY_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Battery service is found");
                }else if (service.getUuid().equals(BleProfileService.PRODUCT_TYPE_SERVICE_UUID)) {
                    DebugLogger.d("BleProfileService", "Product type service is found");
                    mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
                }
            }

            if (mLinklossCharacteristic == null) {
                DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
                onDeviceNotSupported(7);
                gatt.disconnect();
                return;
            }
            if (mEurekaProductTypeCharacteristic == null) {
                DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
                onDeviceNotSupported(7);
                gatt.disconnect();
                return;
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = getBleDeviceManager(7);
            mHandler.sendMessageDelayed(msg, 300);

        }

    };

	/**
	 * Starts null. It must be assigned before myListener receives a fix, or onReceiveLocation
	 * throws on the first non-null location.
	 */
	LocationData locData = null;

	/**
	 * Static, so it is shared by every instance. Both the Baidu listener and the platform
	 * LocationListener set it on any fix. Nothing here clears it.
	 */
	public static boolean isRequestSingleUpdate = false;

	public BaiduLocationListenner myListener = new BaiduLocationListenner();

	public class BaiduLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves the previous coordinates and flag untouched.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();

			location.getTime();
			isRequestSingleUpdate = true;
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	

	private int mTelePhoneState;

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			DebugLogger.d("adcdefghijk", "onCallStateChanged: State - " + state);
			// Alarms are closed before the state is recorded, and only on ringing. Any other state
			// value leaves mTelePhoneState unchanged.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				closeAllLocalAlarm();
				mTelePhoneState = TelephonyManager.CALL_STATE_RINGING;
				DebugLogger.i("adcdefghijk", "CALL_STATE_RINGING");
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				mTelePhoneState = TelephonyManager.CALL_STATE_OFFHOOK;
				DebugLogger.i("adcdefghijk", "CALL_STATE_OFFHOOK");
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				mTelePhoneState = TelephonyManager.CALL_STATE_IDLE;
				DebugLogger.i("adcdefghijk", "CALL_STATE_IDLE");
			}
		}
	};
	
	//Google Map
	public static boolean isGoogleMapEnable  = false;
	Location mLocation;
	LocationManager mLocationManager = null;
	//define the listener
        LocationListener mLocationListener = new LocationListener() {
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras) {
	        DebugLogger.i("googlemap","onStatusChanged");
	    }
	    
	    @Override
	    public void onProviderEnabled(String provider) {
	        DebugLogger.i("googlemap","onProviderEnabled");
	    }
	    
	    @Override
	    public void onProviderDisabled(String provider) {
	        DebugLogger.i("googlemap","onProviderDisabled");
	        // Only cleared here. Re-enabling the provider does not set it back to true.
	        isGoogleMapEnable = false;
	    }
	    
	        @Override
	    public void onLocationChanged(Location location) {
	            DebugLogger.i("googlemap","onLocationChanged");
	            // Keeps only the latest fix. Earlier ones are overwritten.
	            mLocation = location;
	    	isRequestSingleUpdate = true;
	    }

	};
	//////////////////////
	// BLE
	//////////////////////
	private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Scan results are only logged. No device is picked up from a scan here.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			DebugLogger.i("mLEScanCallback","scanRecord");
		}
	};

	/**
	 * Retries slot 0 every 30 s while it is disconnected. The next attempt is queued before
	 * connectGatt runs. The loop stops only when isConnected is already true at the moment the
	 * runnable fires.
	 */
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
	 * Same retry loop as runnableReconnect, for slot 1. The ones below follow the pattern for
	 * slots 2 to 7.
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
	 * Maps 0-based index 0 to 7 onto bleDeviceManager1 to bleDeviceManager8. Callers such as
	 * mGattCallback7 pass 6 for bleDeviceManager7.
	 */
	BleDeviceManager getBleDeviceManager(int index) {
		BleDeviceManager bleDeviceManager = null;
		switch (index) {
		case 0:
			bleDeviceManager = bleDeviceManager1;
			break;
		case 1:
			bleDeviceManager = bleDeviceManager2;
			break;
		case 2:
			bleDeviceManager = bleDeviceManager3;
			break;
		case 3:
			bleDeviceManager = bleDeviceManager4;
			break;
		case 4:
			bleDeviceManager = bleDeviceManager5;
			break;
		case 5:
			bleDeviceManager = bleDeviceManager6;
			break;
		case 6:
			bleDeviceManager = bleDeviceManager7;
			break;
		case 7:
			bleDeviceManager = bleDeviceManager8;
			break;

		// Any other index, including -1 and the 6 to 11 results of getBleDeviceIndex, silently
		// gives the first manager.
		default:
			bleDeviceManager = bleDeviceManager1;
			break;
		}
		return bleDeviceManager;
	}

	// Returns the slot (0-5) holding this address, else 6 plus the first free slot, else -1.
	public int getBleDeviceIndex(String address) {
		int index;

		// A matching address wins even if an earlier slot is free. An address already in slot 3
		// returns 3, not 6 for a free slot 0.
		if (getBleDeviceManager(0).getBleDeviceExist()
				&& address.equals(getBleDeviceManager(0).getBleDevice()
				.getAddress())) {
			index = 0;
		} else if (getBleDeviceManager(1).getBleDeviceExist()
				&& address.equals(getBleDeviceManager(1).getBleDevice()
				.getAddress())) {
			index = 1;
		} else if (getBleDeviceManager(2).getBleDeviceExist()
				&& address.equals(getBleDeviceManager(2).getBleDevice()
				.getAddress())) {
			index = 2;
		} else if (getBleDeviceManager(3).getBleDeviceExist()
				&& address.equals(getBleDeviceManager(3).getBleDevice()
				.getAddress())) {
			index = 3;
		} else if (getBleDeviceManager(4).getBleDeviceExist()
				&& address.equals(getBleDeviceManager(4).getBleDevice()
				.getAddress())) {
			index = 4;
		} else if (getBleDeviceManager(5).getBleDeviceExist()
				&& address.equals(getBleDeviceManager(5).getBleDevice()
				.getAddress())) {
			index = 5;
		} else if (!getBleDeviceManager(0).getBleDeviceExist()) {
			index = 6;
		} else if (!getBleDeviceManager(1).getBleDeviceExist()) {
			index = 7;
		} else if (!getBleDeviceManager(2).getBleDeviceExist()) {
			index = 8;
		} else if (!getBleDeviceManager(3).getBleDeviceExist()) {
			index = 9;
		} else if (!getBleDeviceManager(4).getBleDeviceExist()) {
			index = 10;
		} else if (!getBleDeviceManager(5).getBleDeviceExist()) {
			index = 11;
		} else {
			// All six slots are occupied by other addresses. Slots 6 and 7 are never offered as
			// free.
			index = -1;
		}
		return index;
	}

	/**
	 * idx goes through getBleDeviceManager, so an out-of-range value overwrites slot 0.
	 */
	private void addBleDevice(int idx, BluetoothDevice device) {
		getBleDeviceManager(idx).setBleDevice(device);
	}



}

package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.List;
import java.util.UUID;

/**
 * Service holding three GATT callbacks, one per device slot 0, 1 and 2. Each callback passes its
 * fixed slot index to every helper and message, so a change to one body has to be repeated in the
 * other two.
 */
@SuppressLint("DefaultLocale") public class BleProfileService extends Service {

	/**
	 * 16-bit Bluetooth SIG assigned numbers placed in the base UUID
	 * xxxxxxxx-0000-1000-8000-00805f9b34fb: 0x1802 Immediate Alert, 0x1803 Link Loss, 0x2A06 Alert
	 * Level, 0x180F Battery Service, 0x2A19 Battery Level, 0x2902 Client Characteristic
	 * Configuration descriptor.
	 */
	public final static UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
	public final static UUID LINKLOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
	private final static UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
	private final static UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
	private final static UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
	private final static UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Same base UUID. The product type service and characteristic are treated as required
	 * alongside Link Loss in onServicesDiscovered.
	 */
	private final static UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");
	
	private final static UUID PRODUCT_TYPE_SERVICE_UUID = UUID.fromString("0000F003-0000-1000-8000-00805f9b34fb");
	private final static UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID.fromString("0000F803-0000-1000-8000-00805f9b34fb");
	
	@SuppressWarnings("unused") private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			// Any non-success status goes to onError whatever newState is. A success status with
			// STATE_DISCONNECTED goes to onErrorReconnect instead, and other states such as
			// connecting are ignored.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					DebugLogger.d("BleProfileService", "Device connected");
					// The what=2 message is delivered at least 200 ms later, so onDeviceConnected
					// and onBondingRequired below always run first, on the callback thread.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getBleDeviceManager(0);
					mHandler.sendMessageDelayed(msg, 200);
				
					onDeviceConnected(0);
					onBondingRequired(0);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					onErrorReconnect(0, gatt.getDevice());
				}
			} else {
				onError(0, "Error on connection state change", status);
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattCharacteristic mLinklossCharacteristic = null;
				List<BluetoothGattService> services = gatt.getServices();
				BluetoothGattCharacteristic mEurekaProductTypeCharacteristic = null;
				for (BluetoothGattService service : services) {
					if (service.getUuid().equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Immediate Alert service is found");
					} else if (service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Linkloss service is found");
						// If more than one Link Loss service is present, the characteristic from
						// the last one in the list is kept.
						mLinklossCharacteristic = service.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
					} else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Battery service is found");
					}else if (service.getUuid().equals(PRODUCT_TYPE_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Product type service is found");
						 mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
					 }
				}
				// Both the Link Loss Alert Level characteristic and the product type
				// characteristic are required. A matching service without its characteristic also
				// leaves the variable null. Link loss is checked first, so a device lacking both
				// gets a single onDeviceNotSupported call. Immediate Alert and Battery services
				// are only logged, never required.
				if (mLinklossCharacteristic == null) {
					 DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
					onDeviceNotSupported(0);
					gatt.disconnect();
					return;
				} else if (mEurekaProductTypeCharacteristic == null) {
					 DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
					onDeviceNotSupported(0);
					gatt.disconnect();
					return;
				} 
				
				// Reached only when both required characteristics exist; the what=1 message
				// carries slot 0's device manager and is delivered at least 300 ms after
				// discovery.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = getBleDeviceManager(0);
				mHandler.sendMessageDelayed(msg, 300);

			} else {
				onError(0, "Error on discovering services", status);
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			// Successful reads are not processed here; only failures are routed to onError.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					// Insufficient authentication while the bond state is BOND_NONE raises no
					// error; only a bonded or bonding device is reported as having lost bonding
					// information.
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						onError(0, "Phone has lost bonding information", status);
					}
				} else {
					onError(0, "Error on reading characteristic", status);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			// Only a successful product type write moves setup on. A failed write ends in onError,
			// or in nothing when the device is unbonded and the status is insufficient
			// authentication.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
				}
                if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                	// Chained from this write's completion because Android runs one GATT operation
                	// at a time per connection; starting the battery notification setup while the
                	// write was still pending could be rejected.
                	battaryNotificationEnable(0);
				}
			} else {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						 DebugLogger.w("BleProfileService", "Phone has lost bonding information");
						onError(0, "Phone has lost bonding information", status);
					}
				} else {
					onError(0, "Error on writing characteristic", status);
				}
			}
		}

		@SuppressLint("DefaultLocale") @Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// BluetoothDevice.toString() gives the device's hardware address string.
			final String deviceAddr= gatt.getDevice().toString();
			if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
				// FORMAT_UINT8 at offset 0 reads the first byte as unsigned, 0 to 255; for
				// example, a byte 0x64 gives 100.
				onDecodeRXValue(0, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceAddr, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
				// The settings read starts from a battery notification, so it runs only once
				// notifications are flowing. The flag stores whatever readRtrivrSettingsState
				// returns; if that is false, the read is tried again on the next battery-level
				// notification.
				if (getRtrivrSettingsEnable(0) == false) {
					setRtrivrSettingsEnable(0, readRtrivrSettingsState(0));
				}
			}
			// A separate if rather than else-if; a UUID can match at most one of the two checks
			// either way.
			if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
				onDecodeRXValue(0, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceAddr, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
			}
		}
		
		@Override
		public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Only a successful write of the battery configuration descriptor is logged; a
				// failed descriptor write is not reported.
				if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
					DebugLogger.i("BleProfileService", "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
				}
			}
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
			// Failed RSSI reads are dropped, so DecodeRSSI only sees values from successful reads,
			// in dBm.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DecodeRSSI(0, rssi);
			}
		}
	};
	
	/**
	 * Same flow as mGattCallback, for slot 1; every helper call and message object uses index 1.
	 */
	@SuppressWarnings("unused") private final BluetoothGattCallback mGattCallback2 = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					DebugLogger.d("BleProfileService", "Device connected");
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getBleDeviceManager(1);
					mHandler.sendMessageDelayed(msg, 200);
				
					onDeviceConnected(1);
					onBondingRequired(1);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					onErrorReconnect(1, gatt.getDevice());
				}
			} else {
				onError(1, "Error on connection state change", status);
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattCharacteristic mLinklossCharacteristic = null;
				List<BluetoothGattService> services = gatt.getServices();
				BluetoothGattCharacteristic mEurekaProductTypeCharacteristic = null;
				for (BluetoothGattService service : services) {
					if (service.getUuid().equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Immediate Alert service is found");
					} else if (service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Linkloss service is found");
						mLinklossCharacteristic = service.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
					} else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Battery service is found");
					}else if (service.getUuid().equals(PRODUCT_TYPE_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Product type service is found");
						 mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
					 }
				}
				if (mLinklossCharacteristic == null) {
					 DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
					onDeviceNotSupported(1);
					gatt.disconnect();
					return;
				} else if (mEurekaProductTypeCharacteristic == null) {
					 DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
					onDeviceNotSupported(1);
					gatt.disconnect();
					return;
				} 
				Message msg = new Message();
				msg.what = 1;
				msg.obj = getBleDeviceManager(1);
				mHandler.sendMessageDelayed(msg, 300);

			} else {
				onError(1, "Error on discovering services", status);
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						onError(1, "Phone has lost bonding information", status);
					}
				} else {
					onError(1, "Error on reading characteristic", status);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
                }
                if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                	
                	battaryNotificationEnable(1);
				}
			} else {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						 DebugLogger.w("BleProfileService", "Phone has lost bonding information");
						onError(1, "Phone has lost bonding information", status);
					}
				} else {
					onError(1, "Error on writing characteristic", status);
				}
			}
		}

		@SuppressLint("DefaultLocale") @Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			final String deviceAddr= gatt.getDevice().toString();
			if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
				onDecodeRXValue(1, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceAddr, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
				if (getRtrivrSettingsEnable(1) == false) {
					setRtrivrSettingsEnable(1, readRtrivrSettingsState(1));
				}
			}
			if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
				onDecodeRXValue(1, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceAddr, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
			}
		}
		
		@Override
		public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
					DebugLogger.i("BleProfileService", "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
				}
			}
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DecodeRSSI(1, rssi);
			}
		}
	};
	/**
	 * Same flow as mGattCallback, for slot 2; every helper call and message object uses index 2.
	 */
	@SuppressWarnings("unused") private final BluetoothGattCallback mGattCallback3 = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					DebugLogger.d("BleProfileService", "Device connected");
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getBleDeviceManager(2);
					mHandler.sendMessageDelayed(msg, 200);
				
					onDeviceConnected(2);
					onBondingRequired(2);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					onErrorReconnect(2, gatt.getDevice());
				}
			} else {
				onError(2, "Error on connection state change", status);
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattCharacteristic mLinklossCharacteristic = null;
				List<BluetoothGattService> services = gatt.getServices();
				BluetoothGattCharacteristic mEurekaProductTypeCharacteristic = null;
				for (BluetoothGattService service : services) {
					if (service.getUuid().equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Immediate Alert service is found");
					} else if (service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Linkloss service is found");
						mLinklossCharacteristic = service.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
					} else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Battery service is found");
					}else if (service.getUuid().equals(PRODUCT_TYPE_SERVICE_UUID)) {
						 DebugLogger.d("BleProfileService", "Product type service is found");
						 mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
					 }
				}
				if (mLinklossCharacteristic == null) {
					 DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
					onDeviceNotSupported(2);
					gatt.disconnect();
					return;
				} else if (mEurekaProductTypeCharacteristic == null) {
					 DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
					onDeviceNotSupported(2);
					gatt.disconnect();
					return;
				} 
				
				Message msg = new Message();
				msg.what = 1;
				msg.obj = getBleDeviceManager(2);
				mHandler.sendMessageDelayed(msg, 300);

			} else {
				onError(2, "Error on discovering services", status);
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						onError(2, "Phone has lost bonding information", status);
					}
				} else {
					onError(2, "Error on reading characteristic", status);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
                }
                if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                	
                	battaryNotificationEnable(2);
				}
			} else {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						 DebugLogger.w("BleProfileService", "Phone has lost bonding information");
						onError(2, "Phone has lost bonding information", status);
					}
				} else {
					onError(2, "Error on writing characteristic", status);
				}
			}
		}

		@SuppressLint("DefaultLocale") @Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			final String deviceAddr= gatt.getDevice().toString();
			if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
				onDecodeRXValue(2, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceAddr, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
				if (getRtrivrSettingsEnable(2) == false) {
					setRtrivrSettingsEnable(2, readRtrivrSettingsState(2));
				}
			}
			if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
				onDecodeRXValue(2, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceAddr, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
			}
		}
		
		@Override
		public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
					DebugLogger.i("BleProfileService", "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
				}
			}
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DecodeRSSI(2, rssi);
			}
		}
	};
	
}

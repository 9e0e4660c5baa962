package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Message;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.List;
import java.util.UUID;

/*
 * GATT callbacks for the remote devices at indexes 3, 4 and 5. They handle
 * connection changes, reads and writes, descriptor events, RSSI reads and
 * service discovery.
 */
@SuppressLint("DefaultLocale")
public class BleProfileService extends Service {
    /**
     * These are 16-bit Bluetooth SIG UUIDs placed on the base UUID
     * 0000xxxx-0000-1000-8000-00805f9b34fb, so 0x1802 becomes
     * 00001802-0000-1000-8000-00805f9b34fb. UUID.equals compares the 128-bit value, so upper-case
     * hex in the later constants matches just the same.
     */
    public static final UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID .fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID LINKLOSS_SERVICE_UUID = UUID .fromString("00001803-0000-1000-8000-00805f9b34fb");
    private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID .fromString("00002A06-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE_UUID = UUID .fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID .fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * This descriptor UUID is only compared when a descriptor write completes. A success with it
     * gets a log line and no further action.
     */
    private static final UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * This UUID sits on the same base. It is matched only when a notification arrives, never when
     * services are discovered.
     */
    private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");

    /**
     * The service UUID is looked for during discovery. A device without it, or without its product
     * type characteristic, is disconnected.
     */
    private static final UUID PRODUCT_TYPE_SERVICE_UUID = UUID.fromString("0000F003-0000-1000-8000-00805f9b34fb");
    private static final UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID.fromString("0000F803-0000-1000-8000-00805f9b34fb");

    /**
     * Callback for the device at index 3. mGattCallback5 serves index 4 and mGattCallback6 serves
     * index 5. Every call inside passes that index, so a copy must change all of them together.
     * Otherwise events reach the wrong device slot.
     */
    private final BluetoothGattCallback mGattCallback4 = new BluetoothGattCallback() {
        /**
         * Called when the connection state of the device changes.
         *
         * @param gatt
         *            GATT client
         * @param status
         *            status of the operation.
         * @param newState
         *            the new connection state. Could be
         *            {@link BluetoothGatt#STATE_CONNECTING},
         *            STATE_CONNECTED, STATE_DISCONNECTING or
         *            STATE_DISCONNECTED.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Any status other than success goes to onError, whatever newState is. So a disconnect
            // reported with an error status never reaches onErrorReconnect.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Updates the connection state and notifies user about the
                    // event.
                    DebugLogger.d("BleProfileService", "Device connected");
                    // The message is delayed 200 ms. onDeviceConnected and onBondingRequired are
                    // called before the handler can receive message 2, which carries this device's
                    // manager.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = getBleDeviceManager(3);
                    mHandler.sendMessageDelayed(msg, 200);

                    // Both calls run now, on this callback's thread, while the handler message
                    // above waits out its 200 ms delay.
                    onDeviceConnected(3);
                    onBondingRequired(3);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    // Only a disconnect reported with a success status leads to onErrorReconnect.
                    // It is given the device this GATT client is bound to.
                    onErrorReconnect(3, gatt.getDevice());
                }
            } else {
                final int error = status;

                onError(3, "Error on connection state change", error);
            }
        }

        /**
         * Called when services have been discovered on the remote device. The device is
         * disconnected when the link loss or product type characteristic is missing.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Both are locals, reset on every discovery, so a rediscovery never reuses
            // characteristics found on an earlier connection.
            BluetoothGattCharacteristic mLinklossCharacteristic = null,
                    mEurekaProductTypeCharacteristic = null;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                // A matching service without the wanted characteristic leaves the local null. If a
                // service appears twice, the last one wins, null included.
                for (BluetoothGattService service : services) {
                    // Immediate Alert and Battery are only logged; a device lacking them is not
                    // rejected.
                    if (service.getUuid().equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Immediate Alert service is found");
                    } else if (service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Linkloss service is found");
                        mLinklossCharacteristic = service.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
                    }else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Battery service is found");
                    }
                    else if (service.getUuid().equals(PRODUCT_TYPE_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Product type service is found");
                        mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
                    }
                }

                // Link loss is checked before product type, so a device missing both logs only the
                // link loss line. Either way the device is rejected once and disconnected. The
                // return keeps message 1 from being sent to an unsupported device.
                if(mLinklossCharacteristic == null){
                    DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
                    onDeviceNotSupported(3);
                    gatt.disconnect();
                    return;

                } else if(mEurekaProductTypeCharacteristic == null){
                    DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
                    onDeviceNotSupported(3);
                    gatt.disconnect();
                    return;

                }

                // Message 1 is posted 300 ms after discovery, and only for a device that has both
                // required characteristics.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = getBleDeviceManager(3);
                mHandler.sendMessageDelayed(msg, 300);


            } else {
                // A failed discovery sends no handler message and does not disconnect; only
                // onError is called.
                onError(3, "Error on discovering services", status);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful alert level write only logs and triggers nothing further.
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService", "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
                }

                // Battery notifications are enabled only after a successful product type write, so
                // that write has to come first. If it fails, they are never turned on from here.
                if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService", "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                    battaryNotificationEnable(3);
                }

            } else if (status == 5) {
                // Status 5 with bond state 10 is dropped without any error. With any other bond
                // state it is reported as lost bonding. All other failures go to onError.
                if (gatt.getDevice().getBondState() != 10) {
                    DebugLogger.w("BleProfileService", "Phone has lost bonding information");
                    onError(3, "Phone has lost bonding information", status);
                }
            } else {
                onError(3, "Error on writing characteristic", status);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, int status) {

            // Successful reads are ignored; only failures are handled. They follow the same status
            // 5 and bond state 10 rule as writes.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == 5) {
                    if (gatt.getDevice().getBondState() != 10) {
                        onError(3, "Phone has lost bonding information", status);
                    }
                } else {
                    onError(3, "Error on reading characteristic", status);
                }
            }
        }

        // Notifications are dispatched by characteristic UUID. A notification matching neither
        // UUID is ignored.
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {

            // The device's string form is passed to the decoder as the name.
            final String deviceName = gatt.getDevice().toString();

            if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                // The first byte is read as unsigned, 0 to 255, so a byte of 0xFF gives 255, not
                // -1.
                onDecodeRXValue(3, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceName,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                // Each battery notification retries the settings state while the flag is false.
                // Once the flag is true, no further reads start from here.
                if(!getRtrivrSettingsEnable(3)) {
                    setRtrivrSettingsEnable(3, readRtrivrSettingsState(3));
                }
            }

            // This is a separate if rather than else, but the two UUIDs differ, so at most one
            // branch runs per notification.
            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(3, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceName,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {

            // Failed descriptor writes are dropped silently; a success only logs.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
                    DebugLogger.i("BleProfileService", "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
                }
            }

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            // Failed RSSI reads are dropped, so DecodeRSSI only ever sees values from successful
            // reads.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DecodeRSSI(3, rssi);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {

        }
    };

    /**
     * Same handling as mGattCallback4, for the device at index 4.
     */
    private final BluetoothGattCallback mGattCallback5 = new BluetoothGattCallback() {
        /**
         * Called when the connection state of the device changes.
         *
         * @param gatt
         *            GATT client
         * @param status
         *            status of the operation.
         * @param newState
         *            the new connection state. Could be
         *            {@link BluetoothGatt#STATE_CONNECTING},
         *            STATE_CONNECTED, STATE_DISCONNECTING or
         *            STATE_DISCONNECTED.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Updates the connection state and notifies user about the
                    // event.
                    DebugLogger.d("BleProfileService", "Device connected");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = getBleDeviceManager(4);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(4);
                    onBondingRequired(4);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(4, gatt.getDevice());
                }
            } else {
                final int error = status;

                onError(4, "Error on connection state change", error);
            }
        }

        /**
         * Called when services have been discovered on the remote device. The device is
         * disconnected when the link loss or product type characteristic is missing.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic mLinklossCharacteristic = null,
                    mEurekaProductTypeCharacteristic = null;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    if (service.getUuid().equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Immediate Alert service is found");
                    } else if (service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Linkloss service is found");
                        mLinklossCharacteristic = service.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
                    }else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Battery service is found");
                    }
                    else if (service.getUuid().equals(PRODUCT_TYPE_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Product type service is found");
                        mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
                    }
                }

                if(mLinklossCharacteristic == null){
                    DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
                    onDeviceNotSupported(4);
                    gatt.disconnect();
                    return;

                } else if(mEurekaProductTypeCharacteristic == null){
                    DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
                    onDeviceNotSupported(4);
                    gatt.disconnect();
                    return;

                }

                Message msg = new Message();
                msg.what = 1;
                msg.obj = getBleDeviceManager(4);
                mHandler.sendMessageDelayed(msg, 300);


            } else {
                onError(4, "Error on discovering services", status);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService", "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
                }

                if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService", "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                    battaryNotificationEnable(4);
                }

            } else if (status == 5) {
                if (gatt.getDevice().getBondState() != 10) {
                    DebugLogger.w("BleProfileService", "Phone has lost bonding information");
                    onError(4, "Phone has lost bonding information", status);
                }
            } else {
                onError(4, "Error on writing characteristic", status);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == 5) {
                    if (gatt.getDevice().getBondState() != 10) {
                        onError(4, "Phone has lost bonding information", status);
                    }
                } else {
                    onError(4, "Error on reading characteristic", status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {

            final String deviceName = gatt.getDevice().toString();

            if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(4, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceName,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                if(!getRtrivrSettingsEnable(4)) {
                    setRtrivrSettingsEnable(4, readRtrivrSettingsState(4));
                }
            }

            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(4, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceName,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
                    DebugLogger.i("BleProfileService", "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
                }
            }

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                DecodeRSSI(4, rssi);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {

        }
    };

    /**
     * Same handling as mGattCallback4, for the device at index 5.
     */
    private final BluetoothGattCallback mGattCallback6 = new BluetoothGattCallback() {
        /**
         * Called when the connection state of the device changes.
         *
         * @param gatt
         *            GATT client
         * @param status
         *            status of the operation.
         * @param newState
         *            the new connection state. Could be
         *            {@link BluetoothGatt#STATE_CONNECTING},
         *            STATE_CONNECTED, STATE_DISCONNECTING or
         *            STATE_DISCONNECTED.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Updates the connection state and notifies user about the
                    // event.
                    DebugLogger.d("BleProfileService", "Device connected");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = getBleDeviceManager(5);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(5);
                    onBondingRequired(5);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(5, gatt.getDevice());
                }
            } else {
                final int error = status;

                onError(5, "Error on connection state change", error);
            }
        }

        /**
         * Called when services have been discovered on the remote device. The device is
         * disconnected when the link loss or product type characteristic is missing.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic mLinklossCharacteristic = null,
                    mEurekaProductTypeCharacteristic = null;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    if (service.getUuid().equals(IMMEIDIATE_ALERT_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Immediate Alert service is found");
                    } else if (service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Linkloss service is found");
                        mLinklossCharacteristic = service.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
                    }else if (service.getUuid().equals(BATTERY_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Battery service is found");
                    }
                    else if (service.getUuid().equals(PRODUCT_TYPE_SERVICE_UUID)) {
                        DebugLogger.d("BleProfileService", "Product type service is found");
                        mEurekaProductTypeCharacteristic = service.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
                    }
                }

                if(mLinklossCharacteristic == null){
                    DebugLogger.d("BleProfileService", "mLinklossCharacteristic == null");
                    onDeviceNotSupported(5);
                    gatt.disconnect();
                    return;

                } else if(mEurekaProductTypeCharacteristic == null){
                    DebugLogger.d("BleProfileService", "mEurekaProductTypeCharacteristic == null");
                    onDeviceNotSupported(5);
                    gatt.disconnect();
                    return;

                }

                Message msg = new Message();
                msg.what = 1;
                msg.obj = getBleDeviceManager(5);
                mHandler.sendMessageDelayed(msg, 300);


            } else {
                onError(5, "Error on discovering services", status);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService", "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
                }

                if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
                    DebugLogger.i("BleProfileService", "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                    battaryNotificationEnable(5);
                }

            } else if (status == 5) {
                if (gatt.getDevice().getBondState() != 10) {
                    DebugLogger.w("BleProfileService", "Phone has lost bonding information");
                    onError(5, "Phone has lost bonding information", status);
                }
            } else {
                onError(5, "Error on writing characteristic", status);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == 5) {
                    if (gatt.getDevice().getBondState() != 10) {
                        onError(5, "Phone has lost bonding information", status);
                    }
                } else {
                    onError(5, "Error on reading characteristic", status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {

            final String deviceName = gatt.getDevice().toString();

            if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(5, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceName,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                if(!getRtrivrSettingsEnable(5)) {
                    setRtrivrSettingsEnable(5, readRtrivrSettingsState(5));
                }
            }

            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(5, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceName,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            }

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
                    DebugLogger.i("BleProfileService", "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
                }
            }

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                DecodeRSSI(5, rssi);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {

        }
    };

}

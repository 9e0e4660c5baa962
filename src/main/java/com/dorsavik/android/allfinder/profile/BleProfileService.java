package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import com.baidu.location.LocationClient;
import com.dorsavik.android.allfinder.proximity.LocalAlarmManager;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.Timer;
import java.util.UUID;

/**
 * Service that manages the BLE connections of the linked devices: reconnecting,
 * bonding, service discovery, alarms and lost-location records.
 */
@SuppressLint("DefaultLocale")
public class BleProfileService extends Service {
    public static final int deleteDisconnect = 2;
    private static final int ANTILOST_ID = 1;
    /**
     * 3 * 60 * 1000 = 180000 ms, so an alarm lasts three minutes.
     */
    private static final int ALARM_DURATION = 3 * 60 * 1000;
    /**
     * The handler's message codes are READ_RSSI 0, CONNECTED_BONDING 1, DISCOVERY_SEVICES 2,
     * RECONNECT_DEVICE 3, SAVE_LOSTRECORD 4, APPLY_LOCATION 5 and STOP_LOCATION 6. They must stay
     * distinct, or mHandler runs the wrong branch.
     */
    private static final int RECONNECT_DEVICE = 3;
    private static final int SAVE_LOSTRECORD = 4;
    private static final int APPLY_LOCATION = 5;
    private static final int STOP_LOCATION = 6;
    private static final int ALERT_ENABLE = 0x80;
    /**
     * DISCON_RECONNECT is DISCON_NORECONNECT with the low bit set: 0x10 | 0x01 = 0x11.
     */
    private static final int DISCON_RECONNECT = 0x11;
    private static final int DISCON_NORECONNECT = 0x10;
    /**
     * BLE_NOTICE_SUCCESS 8, BLE_ALARM_SUCCESS 16 and BLE_GUARD_SUCCESS 32 are separate single
     * bits, so they can share one int without overlapping.
     */
    public static final int BLE_ALARM_SUCCESS = 16;
    public static final int BLE_GUARD_SUCCESS = 32;
    public static final int BLE_NOTICE_SUCCESS = 8;
    public static final String BROADCAST_BATTERY_LEVEL = "com.dorsavik.android.allfinder.proximity.BROADCAST_BATTERY_LEVEL";
    public static final String BROADCAST_BOND_STATE = "com.dorsavik.android.allfinder.proximity.BROADCAST_BOND_STATE";
    public static final String BROADCAST_CONNECTION_STATE = "com.dorsavik.android.allfinder.proximity.BROADCAST_CONNECTION_STATE";
    public static final String BROADCAST_CONNECT_TIME = "com.dorsavik.android.allfinder.proximity.BROADCAST_CONNECT_TIME";
    public static final String BROADCAST_DISCONNECT = "com.dorsavik.android.allfinder.proximity.BROADCAST_DISCONNECT";
    public static final String BROADCAST_ERROR = "com.dorsavik.android.allfinder.proximity.BROADCAST_ERROR";
    public static final String BROADCAST_FINDBUTTON_STATE = "com.dorsavik.android.allfinder.proximity.BROADCAST_FINBUTTON_STATE";
    public static final String BROADCAST_RSSI_VALUE = "com.dorsavik.android.allfinder.proximity.BROADCAST_RSSI_VALUE";
    public static final String BROADCAST_RTRIVRSETTINGS_STATE = "com.dorsavik.android.allfinder.proximity.BROADCAST_RTRIVRSETTINGS_STATE";
    public static final String BROADCAST_RTRIVR_CAMERA_CAPTURE = "com.android.eureka.photomsg";
    public static final String BROADCAST_SERVICES_DISCOVERED = "com.dorsavik.android.allfinder.proximity.BROADCAST_SERVICES_DISCOVERED";
    private static final int CONNECTED_BONDING = 1;
    private static final int CONNOTICIFICATION_OFF = 32;
    /**
     * CONNOTICIFICATION_ON is CONNOTICIFICATION_OFF plus the low bit: 32 | 1 = 33.
     * DISCONNOTICIFICATION_ON has the same value as ALERT_ENABLE (128 = 0x80).
     */
    private static final int CONNOTICIFICATION_ON = 33;
    private static final int DISCONNOTICIFICATION_OFF = 0;
    private static final int DISCONNOTICIFICATION_ON = 128;
    private static final int DISCOVERY_SEVICES = 2;
    private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
    private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
    private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
    private static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
    public static final String EXTRA_BATTERY_LEVEL = "com.dorsavik.android.allfinder.proximity.EXTRA_BATTERY_LEVEL";
    public static final String EXTRA_BOND_STATE = "com.dorsavik.android.allfinder.proximity.EXTRA_BOND_STATE";
    public static final String EXTRA_CONNECTION_STATE = "com.dorsavik.android.allfinder.proximity.EXTRA_CONNECTION_STATE";
    public static final String EXTRA_CONNECT_TIME = "com.dorsavik.android.allfinder.proximity.EXTRA_CONNECT_TIME";
    public static final String EXTRA_DEVICE_ADDRESS = "com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_NAME";
    public static final String EXTRA_DISCONNECT = "com.dorsavik.android.allfinder.proximity.EXTRA_DISCONNECT";
    public static final String EXTRA_ERROR_CODE = "com.dorsavik.android.allfinder.proximity.EXTRA_ERROR_CODE";
    private static final int EXTRA_ERROR_CODE_133 = 133;
    private static final int EXTRA_ERROR_CODE_257 = 257;
    public static final String EXTRA_ERROR_MESSAGE = "com.dorsavik.android.allfinder.proximity.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_FINDREMOTE_INDEX = "com.dorsavik.android.allfinder.proximity.EXTRA_FINDREMOTE_STATE";
    public static final String EXTRA_LOG_URI = "com.dorsavik.android.allfinder.proximity.EXTRA_LOG_URI";
    public static final String EXTRA_MOBILE_ENABLE = "com.dorsavik.android.allfinder.proximity.EXTRA_EXTRA_MOBILE_ENABLE";
    public static final String EXTRA_RSSI_VALUE = "com.dorsavik.android.allfinder.proximity.EXTRA_RSSI_VALUE";
    public static final String EXTRA_SERVICE_PRIMARY = "com.dorsavik.android.allfinder.proximity.EXTRA_SERVICE_PRIMARY";
    public static final String EXTRA_SERVICE_SECONDARY = "com.dorsavik.android.allfinder.proximity.EXTRA_SERVICE_SECONDARY";
    private static final int FIND_RTRIVR = 1;
    /**
     * Only slots 0 to 5 are walked by the Bluetooth-off loop and pass the reconnect guard, even
     * though slot constants go up to index 7.
     */
    public static final int LINK_DEVICES_MAX_NUMBER = 6;
    public static final int LINK_DEVICE_NUM1 = 0;
    public static final int LINK_DEVICE_NUM2 = 1;
    public static final int LINK_DEVICE_NUM3 = 2;
    public static final int LINK_DEVICE_NUM4 = 3;
    public static final int LINK_DEVICE_NUM5 = 4;
    public static final int LINK_DEVICE_NUM6 = 5;
    public static final int LINK_DEVICE_NUM7 = 6;
    public static final int LINK_DEVICE_NUM8 = 7;
    private static final int OFF_RTRIVR = 0;
    public static final int READ_BATTERY_DELAY = 60;
    private static final int READ_RSSI = 0;
    public static final int RSSI_AVERAGE_MAX = 3;
    public static final int RSSI_DEFAULT_VALUE = -200;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_DISCONNECTING = 4;
    public static final int STATE_LINK_LOSS = 0;
    public static final int STATE_REMOVE = -1;
    private static final String TAG = "BleProfileService";
    public static final int disconnectIdle = 0;
    public static final int lossDisconnect = 3;
    public static final int reConnectFail = 4;
    public static final int userDisconnect = 1;
    /**
     * These use the standard Bluetooth base UUID. 0x1802 is Immediate Alert and 0x1803 is Link
     * Loss.
     */
    public static final UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static final UUID LINKLOSS_SERVICE_UUID = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2A06 is the standard Alert Level characteristic.
     */
    private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180F is the standard Battery Service and 0x2A19 is its Battery Level characteristic.
     */
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor.
     * RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG below has the same value.
     */
    private static final UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID RTRIVR_SETTINGS_SERVICE_UUID = UUID.fromString("0000F002-0000-1000-8000-00805f9b34fb");
    private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");
    private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID PRODUCT_TYPE_SERVICE_UUID = UUID.fromString("0000F003-0000-1000-8000-00805f9b34fb");
    private static final UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID.fromString("0000F803-0000-1000-8000-00805f9b34fb");
    private final IBinder mBinder = new LocalBinder();
    /**
     * These are static, so they are shared by every instance of the service and outlive it within
     * the process.
     */
    public static boolean isRequestSingleUpdate;
    public static boolean isGoogleMapEnable;
    private BleDeviceManager bleDeviceManager1;
    private BleDeviceManager bleDeviceManager2;
    private BleDeviceManager bleDeviceManager3;
    private BleDeviceManager bleDeviceManager4;
    private BleDeviceManager bleDeviceManager5;
    private BleDeviceManager bleDeviceManager6;
    private BleDeviceManager bleDeviceManager7;
    private BleDeviceManager bleDeviceManager8;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private LocalAlarmManager mLocalAlarmManager;
    private LocalAlarmManager mLocalAlarmManager2;
    private LocalAlarmManager mLocalAlarmManager3;
    private LocalAlarmManager mLocalAlarmManager4;
    private LocalAlarmManager mLocalAlarmManager5;
    private LocalAlarmManager mLocalAlarmManager6;
    private LocalAlarmManager mLocalAlarmManager7;
    private LocalAlarmManager mLocalAlarmManager8;
    LocationClient mLocClient;
    Location mLocation;
    private Context mContext;
    private Timer timer;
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
    private int mTelePhoneState;

    private String mDeviceSelected;
    /**
     * 广播接收器
     */
    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string is compared exactly, so the sender must use this same spelling.
            if ("BRAODCAST_CAMERA".equals(action)) {
                DebugLogger.i("CameraButtonIntentReceiver", "mCommonBroadcastReceiver");
                boolean isOpenCamera = intent.getBooleanExtra("com.dorsavik.android.allfinder.Camera", false);
                // The camera state is applied to whichever device index getCameraDvice reports.
                int index = getCameraDvice();
                setCameraOpen(index, isOpenCamera);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                DebugLogger.i("CameraButtonIntentReceiver", "BRAODCAST_BLUETOOTH_STATE");

            }

        }
    };
    BroadcastReceiver mBtBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                DebugLogger.i("CameraButtonIntentReceiver", "ACTION_STATE_CHANGED");

                // If the extra is missing, the default STATE_OFF is used, and the intent is
                // treated as Bluetooth turning off.
                final int BtState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                switch (BtState) {

                    // Only the fully-off state is acted on. Turning-on, turning-off and on states
                    // fall through with no effect.
                    case BluetoothAdapter.STATE_OFF:

                        DebugLogger.i("CameraButtonIntentReceiver", "STATE_OFF STATE_TURNING_OFF");
                        for (int i = 0; i < LINK_DEVICES_MAX_NUMBER; ++i) {
                            // The disconnect type is set to userDisconnect on every slot, even
                            // ones already disconnected, before any disconnect is issued.
                            setDisconnType(i, userDisconnect);
                            int connectstate = getGattConnectState(i);
                            // Slots already in STATE_DISCONNECTED are skipped, so they get no
                            // second disconnect or disconnected notification.
                            if (connectstate != STATE_DISCONNECTED) {
                                disconnect(i);
                                onDeviceDisconnected(i);
                            }

                        }

                        break;
                }
            }
        }
    };
    /**
     * Retries device slot 0 every 30 s until bleDeviceManager1 reports connected. Runnables 2 to 8
     * do the same for their own slots.
     */
    Runnable runnableReconnect = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager1.isConnected()) {

                // It is re-posted before connecting, so the chain continues even if connectGatt()
                // does not connect. It stops only when the next run finds the device connected.
                mHandler.postDelayed(this, 30 * 1000);
                connectGatt();
            }
        }
    };
    Runnable runnableReconnect2 = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager2.isConnected()) {

                mHandler.postDelayed(this, 30 * 1000);
                connectGatt2();
            }
        }
    };

    Runnable runnableReconnect3 = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager3.isConnected()) {

                mHandler.postDelayed(this, 30 * 1000);
                connectGatt3();
            }
        }
    };

    Runnable runnableReconnect4 = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager4.isConnected()) {

                mHandler.postDelayed(this, 30 * 1000);
                connectGatt4();
            }
        }
    };

    Runnable runnableReconnect5 = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager5.isConnected()) {

                mHandler.postDelayed(this, 30 * 1000);
                connectGatt5();
            }
        }
    };

    Runnable runnableReconnect6 = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager6.isConnected()) {

                mHandler.postDelayed(this, 30 * 1000);
                connectGatt6();
            }
        }
    };

    Runnable runnableReconnect7 = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager7.isConnected()) {

                mHandler.postDelayed(this, 30 * 1000);
                connectGatt7();
            }
        }
    };

    Runnable runnableReconnect8 = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager8.isConnected()) {

                mHandler.postDelayed(this, 30 * 1000);
                connectGatt8();
            }
        }
    };
    /**
     * 是否为三星手机
     */
    private boolean isSamsung = false;
    /**
     * Fires after an alarm is left running. It closes the alarm for slot 0 and broadcasts the
     * find-button state so listeners see it stopped. The other runnables do the same for slots 1
     * to 7.
     */
    Runnable autoCloseAlarm1 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(0);
            onFindButtonBroadCast(0);
        }
    };
    Runnable autoCloseAlarm2 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(1);
            onFindButtonBroadCast(1);
        }
    };
    Runnable autoCloseAlarm3 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(2);
            onFindButtonBroadCast(2);
        }
    };
    Runnable autoCloseAlarm4 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(3);
            onFindButtonBroadCast(3);
        }
    };
    Runnable autoCloseAlarm5 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(4);
            onFindButtonBroadCast(4);
        }
    };
    Runnable autoCloseAlarm6 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(5);
            onFindButtonBroadCast(5);
        }
    };
    Runnable autoCloseAlarm7 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(6);
            onFindButtonBroadCast(6);
        }
    };
    Runnable autoCloseAlarm8 = new Runnable() {
        @Override
        public void run() {
            cloaseLocAlarm(7);
            onFindButtonBroadCast(7);
        }
    };
    /**
     * Created with no Looper argument, so it binds to the looper of the creating thread, and every
     * message below runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case DISCOVERY_SEVICES:
                    // For DISCOVERY_SEVICES, CONNECTED_BONDING, RECONNECT_DEVICE and
                    // SAVE_LOSTRECORD, msg.obj must be a BleDeviceManager, or the cast throws.
                    BluetoothDevice deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                    int index = ((BleDeviceManager) msg.obj).getDevIndex();
                    // Inside the anonymous Handler, "this" is the Handler, so this lock is on the
                    // Handler and not on the service.
                    synchronized (this) {
                        startDiscoverServices(index);
                    }
                    break;
                case CONNECTED_BONDING:
                    deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                    index = ((BleDeviceManager) msg.obj).getDevIndex();
                    //连接成功在向远端写产品ID值
                    writeProductTypeID(index);
                    onBonded(index);
                    break;
                case READ_RSSI:
                    readRSSI();
                    break;
                case RECONNECT_DEVICE:
                    deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                    // The slot is looked up from the device, not taken from getDevIndex. A device
                    // that does not resolve to an index below LINK_DEVICES_MAX_NUMBER is ignored.
                    index = getBleDeviceIndex(deviceConnected);
                    if (isBLEEnabled() && index < LINK_DEVICES_MAX_NUMBER) {
                        //断开后尝试关闭GATT，重连
                        closeGatt(index);

                        switch (index) {
                            case LINK_DEVICE_NUM1:
                                // The Samsung branch posts no retry runnable, so it makes a single
                                // connect attempt and relies on a later RECONNECT_DEVICE message
                                // to try again.
                                if (isSamsung) {
                                    //samsung手机特殊处理，直接用原GATT进行连接
                                    mBluetoothGatt.connect();
                                } else {
                                    connectGatt();
                                    // Pending retries are removed first, so each slot has at most
                                    // one 30 s retry chain running.
                                    mHandler.removeCallbacks(runnableReconnect);
                                    mHandler.postDelayed(runnableReconnect, 30 * 1000);
                                }

                                break;
                            case LINK_DEVICE_NUM2:
                                if (isSamsung) {
                                    mBluetoothGatt2.connect();
                                } else {
                                    connectGatt2();
                                    mHandler.removeCallbacks(runnableReconnect2);
                                    mHandler.postDelayed(runnableReconnect2, 30 * 1000);
                                }

                                break;
                            case LINK_DEVICE_NUM3:
                                if (isSamsung) {
                                    mBluetoothGatt3.connect();
                                } else {
                                    connectGatt3();
                                    mHandler.removeCallbacks(runnableReconnect3);
                                    mHandler.postDelayed(runnableReconnect3, 30 * 1000);
                                }

                                break;
                            case LINK_DEVICE_NUM4:
                                if (isSamsung) {
                                    mBluetoothGatt4.connect();
                                } else {
                                    connectGatt4();
                                    mHandler.removeCallbacks(runnableReconnect4);
                                    mHandler.postDelayed(runnableReconnect4, 30 * 1000);
                                }

                                break;
                            case LINK_DEVICE_NUM5:
                                if (isSamsung) {
                                    mBluetoothGatt5.connect();
                                } else {
                                    connectGatt5();
                                    mHandler.removeCallbacks(runnableReconnect5);
                                    mHandler.postDelayed(runnableReconnect5, 30 * 1000);
                                }

                                break;
                            case LINK_DEVICE_NUM6:
                                if (isSamsung) {
                                    mBluetoothGatt6.connect();
                                } else {
                                    connectGatt6();
                                    mHandler.removeCallbacks(runnableReconnect6);
                                    mHandler.postDelayed(runnableReconnect6, 30 * 1000);
                                }

                                break;
                            case LINK_DEVICE_NUM7:
                                if (isSamsung) {
                                    mBluetoothGatt7.connect();
                                } else {
                                    connectGatt7();
                                    mHandler.removeCallbacks(runnableReconnect7);
                                    mHandler.postDelayed(runnableReconnect7, 30 * 1000);
                                }

                                break;
                            case LINK_DEVICE_NUM8:
                                if (isSamsung) {
                                    mBluetoothGatt8.connect();
                                } else {
                                    connectGatt8();
                                    mHandler.removeCallbacks(runnableReconnect8);
                                    mHandler.postDelayed(runnableReconnect8, 30 * 1000);
                                }

                                break;
                        }
                        // Connecting is reported whichever branch ran.
                        onDeviceConnecting(index);
                    }
                    break;
                case SAVE_LOSTRECORD:
                    // A lost record is saved only when location is enabled. Location is closed
                    // before saving, and when it is off nothing is recorded.
                    if (checkLocationOpen()) {
                        closeLocation();
                        deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                        saveLostRecord(deviceConnected);
                    }
                    break;
                case APPLY_LOCATION:
                    if (checkLocationOpen()) {
                        applyLocation();
                    }
                    break;
                case STOP_LOCATION:
                    if (checkLocationOpen()) {
                        closeLocation();
                    }

                    break;
                default:
                    break;
            }

        }

        ;
    };

    /**
     * Binder for in-process clients, who get the running service instance directly.
     */
    public class LocalBinder extends Binder {
        public BleProfileService getService() {
            return BleProfileService.this;
        }
    }

}

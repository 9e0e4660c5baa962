/*
 * Runs a service that keeps GATT links to BLE tags, one tag per numbered slot, and each slot holds
 * its own device manager, gatt, callback, RSSI manager and alarm manager. Start intents are routed
 * by button type and address, and bound clients call the public methods through LocalBinder. GATT
 * callbacks and the Timer post slot work to mHandler: discovery after 200 ms, a check for the
 * required characteristics, then a bonding step after 300 ms that writes the product ID and marks
 * the slot connected. Notification bytes become battery levels and button actions, and smoothed
 * RSSI drives a zone alarm. Each slot's disconnect type decides whether a dropped link is
 * reported, recorded, alarmed or retried.
 */
package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.dorsavik.android.allfinder.database.BleSettingsRecordData;
import com.dorsavik.android.allfinder.database.ConnectedRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.database.SettingsRecordDBManager;
import com.dorsavik.android.allfinder.proximity.LocalAlarmManager;
import com.dorsavik.android.allfinder.utility.Constant;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Service that manages the BLE connections of the linked devices: reconnecting,
 * bonding, service discovery, alarms and lost-location records.
 */
@SuppressLint("DefaultLocale")
public class BleProfileService extends Service {
    /**
     * The five disconnect types are disconnectIdle 0, userDisconnect 1, deleteDisconnect 2,
     * lossDisconnect 3 and reConnectFail 4. They are kept per slot through setDisconnType, and
     * onErrorReconnect reads them to decide what a clean drop of the link means.
     */
    public static final int deleteDisconnect = 2;
    private static final int ANTILOST_ID = 1;
    /**
     * 3 * 60 * 1000 = 180000 ms. When the settings record's three-minute option is on,
     * openLocalAlarm posts the slot's autoCloseAlarm runnable with this delay.
     */
    private static final int ALARM_DURATION = 3 * 60 * 1000;
    /**
     * These are the mHandler message codes, together with READ_RSSI 0, CONNECTED_BONDING 1 and
     * DISCOVERY_SEVICES 2. They run from 0 to 6 without repeats, so each case in the handler's
     * switch is reached by one code only.
     */
    private static final int RECONNECT_DEVICE = 3;
    private static final int SAVE_LOSTRECORD = 4;
    private static final int APPLY_LOCATION = 5;
    private static final int STOP_LOCATION = 6;
    /**
     * openRtrivrAlarm and closeRtrivrAlarm OR this into the alert-level byte. FIND_RTRIVR 1 | 0x80
     * gives 129 to start the tag alarm, and OFF_RTRIVR 0 | 0x80 gives 128 to stop it.
     */
    private static final int ALERT_ENABLE = 0x80;
    /**
     * setRtrivrReconnect writes 0x11 (17) when reconnect is enabled and 0x10 (16) when it is not.
     */
    private static final int DISCON_RECONNECT = 0x11;
    private static final int DISCON_NORECONNECT = 0x10;
    public static final int BLE_ALARM_SUCCESS = 16;
    public static final int BLE_GUARD_SUCCESS = 32;
    public static final int BLE_NOTICE_SUCCESS = 8;
    /**
     * This class sends each of these actions through LocalBroadcastManager, so only receivers
     * registered with it in this process get them. BROADCAST_RTRIVR_CAMERA_CAPTURE is the
     * exception: onCameraButtonBroadCast sends it with the context's global sendBroadcast.
     */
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
    /**
     * These are the alert-level bytes for the two notification setters: setRtrivrConNotification
     * writes 33 on and 32 off, and setRtrivrDisconNotification writes 128 on and 0 off.
     */
    private static final int CONNOTICIFICATION_OFF = 32;
    private static final int CONNOTICIFICATION_ON = 33;
    private static final int DISCONNOTICIFICATION_OFF = 0;
    private static final int DISCONNOTICIFICATION_ON = 128;
    private static final int DISCOVERY_SEVICES = 2;
    /**
     * onError puts one of these texts in EXTRA_ERROR_MESSAGE to say which GATT step failed. The
     * status code travels next to it in EXTRA_ERROR_CODE.
     */
    private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";
    private static final String ERROR_CONNECTION_STATE_CHANGE = "Error on connection state change";
    private static final String ERROR_DISCOVERY_SERVICE = "Error on discovering services";
    private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
    private static final String ERROR_WRITE_CHARACTERISTIC = "Error on writing characteristic";
    /**
     * These are extra keys for the broadcasts below. EXTRA_DEVICE_ADDRESS is set in every local
     * broadcast this class sends, and the other keys appear only with the actions that fill them.
     */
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
    /**
     * This is the tag alarm byte before ALERT_ENABLE is OR'ed in; OFF_RTRIVR below is its closing
     * counterpart.
     */
    private static final int FIND_RTRIVR = 1;
    /**
     * Slot loops, getBleDeviceIndex's matches and free-slot codes, and the largest index openGatt
     * accepts are all bounded by this value of 6. The per-slot fields and the LINK_DEVICE_NUM
     * constants go up to eight.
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
    /**
     * readRSSI counts this many one-second timer ticks per connected slot. When the count is
     * reached it calls battaryNotificationEnable again.
     */
    public static final int READ_BATTERY_DELAY = 60;
    private static final int READ_RSSI = 0;
    /**
     * DecodeRSSI collects this many samples in an RssiManager buffer before it folds their maximum
     * into lastRssi.
     */
    public static final int RSSI_AVERAGE_MAX = 3;
    /**
     * This value marks an RssiManager that has no reading yet. getMaxRssiValue also starts from
     * it, so a buffer whose values are all below -200 gives -200.
     */
    public static final int RSSI_DEFAULT_VALUE = -200;
    /**
     * These are the per-slot connection states kept in BleDeviceManager and sent in
     * EXTRA_CONNECTION_STATE. mBtBroadcastReceiver skips slots in STATE_DISCONNECTED or
     * STATE_REMOVE when the adapter turns off.
     */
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
	 * Every onServicesDiscovered compares the services from gatt.getServices() with these UUIDs. A
	 * device is kept only if it has the alert level characteristic under the link loss service and
	 * the product type characteristic under its service.
	 */
	public final static UUID IMMEIDIATE_ALERT_SERVICE_UUID = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
	public static final UUID LINKLOSS_SERVICE_UUID = UUID
			.fromString("00001803-0000-1000-8000-00805f9b34fb");
	private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002A06-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");

    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    /**
     * This has the same value as RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG below. The
     * BATTERY_CLIENT_CHARACTERISTIC_CONFIG test in each onDescriptorWrite therefore also matches
     * the settings descriptor written by readRtrivrSettingsState.
     */
    private static final UUID BATTERY_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * readRtrivrSettingsState subscribes to the settings characteristic of this service. Its
     * notifications reach onDecodeRXValue, which stores the value and broadcasts
     * BROADCAST_RTRIVRSETTINGS_STATE.
     */
    private static final UUID RTRIVR_SETTINGS_SERVICE_UUID = UUID.fromString("0000F002-0000-1000-8000-00805f9b34fb");
	
	private final static UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");
    private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * After bonding, writeProductTypeID writes byte 1 to this characteristic. A successful write
     * callback for it is what turns on battery notifications.
     */
    private static final UUID PRODUCT_TYPE_SERVICE_UUID = UUID.fromString("0000F003-0000-1000-8000-00805f9b34fb");
    private static final UUID PRODUCT_TYPE_CHARACTERISTIC_UUID = UUID.fromString("0000F803-0000-1000-8000-00805f9b34fb");
    /**
     * onBind returns this for every bind. It gives clients in the same process the service object
     * itself.
     */
    private final IBinder mBinder = new LocalBinder();

	/**
	 * Static, so it is shared by every instance. Both the Baidu listener and the platform
	 * LocationListener set it on any fix; volatile, so the location threads that poll it see that.
	 */
	public static volatile boolean isRequestSingleUpdate = false;
	
	//Google Map
	public static boolean isGoogleMapEnable  = false;


	/**
	 * There is one manager per slot, and initialize creates each with its slot index.
	 * getBleDeviceManager maps indexes 0-7 to these fields and sends any other index to the first
	 * one.
	 */
	private BleDeviceManager bleDeviceManager1;
    private BleDeviceManager bleDeviceManager2;
    private BleDeviceManager bleDeviceManager3;
    private BleDeviceManager bleDeviceManager4;
    private BleDeviceManager bleDeviceManager5;
    private BleDeviceManager bleDeviceManager6;
    private BleDeviceManager bleDeviceManager7;
    private BleDeviceManager bleDeviceManager8;

    // define the bluetoothGatt service
    /* BluetoothAdapter is representative of the device bluetooth */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * initialize fetches this system service once. It is used only to obtain mBluetoothAdapter.
     */
    private BluetoothManager mBluetoothManager;
    /**
     * These are the per-slot alarm managers. createLocalAlarm creates them in onCreate, onDestroy
     * sets them to null, and getAlarmManager and the close methods pick them by slot.
     */
    private LocalAlarmManager mLocalAlarmManager;
    private LocalAlarmManager mLocalAlarmManager2;
    private LocalAlarmManager mLocalAlarmManager3;
    private LocalAlarmManager mLocalAlarmManager4;
    private LocalAlarmManager mLocalAlarmManager5;
    private LocalAlarmManager mLocalAlarmManager6;
    private LocalAlarmManager mLocalAlarmManager7;
    private LocalAlarmManager mLocalAlarmManager8;
    /**
     * This is the Baidu location client. It is non-null from openBaiduLocation until
     * closeBaiduLocation, and an existing client is closed before a new one is made.
     */
    LocationClient mLocClient;
    /**
     * This is the last platform location. initialGoogleLocation seeds it from the best provider's
     * last known fix, which may be null, and onLocationChanged replaces it; getGoogleMapLocation
     * reads its coordinates.
     */
    Location mLocation;
    /**
     * onCreate sets this to the service itself after initialize. It is passed to the databases,
     * the alarm managers and every connectGatt call.
     */
    private Context mContext;
    /**
     * All slots share this one Timer. onBonded cancels it and schedules a new one, so each new
     * bond restarts the one-second tick for every connected slot.
     */
    private Timer timer;
	/**
	 * These are the per-slot GATT clients. openGatt and connectGattN set them. When isSamsung is
	 * false, closeGatt closes them and sets them to null; when it is true, closeGatt only
	 * disconnects, and openGatt and RECONNECT_DEVICE reconnect the same object.
	 */
	private BluetoothGatt mBluetoothGatt;
    private BluetoothGatt mBluetoothGatt2;
    private BluetoothGatt mBluetoothGatt3;
    private BluetoothGatt mBluetoothGatt4;
    private BluetoothGatt mBluetoothGatt5;
    private BluetoothGatt mBluetoothGatt6;
    private BluetoothGatt mBluetoothGatt7;
    private BluetoothGatt mBluetoothGatt8;

	/**
	 * These are the per-slot RSSI averaging and zone state used by DecodeRSSI. disconnect clears a
	 * slot's state, and upDateZoonLevel sets its zoonLevel threshold.
	 */
	private RssiManager rssiManager1;
    private RssiManager rssiManager2;
    private RssiManager rssiManager3;
    private RssiManager rssiManager4;
    private RssiManager rssiManager5;
    private RssiManager rssiManager6;
    private RssiManager rssiManager7;
    private RssiManager rssiManager8;
    /**
     * This holds the last call state from mPhoneStateListener. openLocalNotice and openLocalAlarm
     * do nothing unless it is CALL_STATE_IDLE, which createLocalAlarm sets at start.
     */
    private int mTelePhoneState;

	/**
	 * This is the address chosen by the last CREATE_BUTTON start command, and onUnbind clears it.
	 * readRSSI reads remote RSSI only for the gatt whose device has this address, and
	 * getCameraDvice maps it to a slot.
	 */
	private String mDeviceSelected = null;
    /**
     * 广播接收器
     */
    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        // onCreate registers this receiver through LocalBroadcastManager, so it gets only intents
        // sent inside this process with that manager.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constant.BRAODCAST_CAMERA.equals(action)) {
                DebugLogger.i("CameraButtonIntentReceiver", "mCommonBroadcastReceiver");
                boolean isOpenCamera = intent.getBooleanExtra(Constant.BRAODCAST_CAMERA_STATE, false);
                // getCameraDvice gives -1 when nothing is selected or no slot matches.
                // setCameraOpen then goes through getBleDeviceManager's default and changes slot
                // 0's camera flag.
                int index = getCameraDvice();
                setCameraOpen(index, isOpenCamera);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The adapter state action reaches this receiver only if something sends it
                // through LocalBroadcastManager; the system broadcast goes to
                // mBtBroadcastReceiver. This branch only logs.
                DebugLogger.i("CameraButtonIntentReceiver", "BRAODCAST_BLUETOOTH_STATE");

            }

        }
    };
    /**
     * onCreate registers this receiver with the context for the system's adapter state changes,
     * and onDestroy unregisters it. It acts only when the adapter reaches STATE_OFF.
     */
    BroadcastReceiver mBtBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                DebugLogger.i("CameraButtonIntentReceiver", "ACTION_STATE_CHANGED");

                // STATE_OFF is also the default value, so an intent that lacks EXTRA_STATE is
                // handled as the adapter turning off.
                final int BtState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                switch (BtState) {

                    case BluetoothAdapter.STATE_OFF:

                        DebugLogger.i("CameraButtonIntentReceiver", "STATE_OFF STATE_TURNING_OFF");
                        for (int i = 0; i < LINK_DEVICES_MAX_NUMBER; ++i) {
                            // userDisconnect is set on each of slots 0-5 before anything else. A
                            // late STATE_DISCONNECTED callback is then routed by onErrorReconnect
                            // to a plain disconnected report, with no lost record, reconnect or
                            // alarm.
                            setDisconnType(i, userDisconnect);
                            int connectstate = getGattConnectState(i);
                            // Slots already in STATE_DISCONNECTED, and empty slots, are skipped,
                            // so they get no second disconnect or disconnected notification.
                            if (connectstate != STATE_DISCONNECTED && connectstate != STATE_REMOVE) {
                                // disconnect closes the gatt, and onDeviceDisconnected marks the
                                // slot STATE_DISCONNECTED and broadcasts it at once, without
                                // waiting for a callback.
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
     * This is slot 0's retry loop. While the slot is not connected, it posts itself again for 30 s
     * later and then calls connectGatt. Attempts repeat every 30 s until isConnected is true or
     * removeReconnect, called from onDeviceConnected, drops it.
     */
    Runnable runnableReconnect = new Runnable() {
        @Override
        public void run() {

            if (!bleDeviceManager1.isConnected()) {

                // The next run is posted before connectGatt, so the loop continues even when
                // connectGatt only logs because the slot has no device.
                mHandler.postDelayed(this, 30 * 1000);
                connectGatt();
            }
        }
    };

	/**
	 * This is the same retry loop for slot 1; 30000 ms equals the 30 * 1000 used by the other
	 * slots.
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

    /**
     * This is the same retry loop for slot 2. The RECONNECT_DEVICE handler restarts it only when
     * isSamsung is false.
     */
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
     * openLocalAlarm posts this when the three-minute option is on. cloaseLocAlarm stops the sound
     * without broadcasting, so the find-button broadcast is sent next. autoCloseAlarm2 to 8 do the
     * same for slots 1 to 7.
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
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * service, the main thread for an Android service. GATT callbacks, the Timer task and several
     * methods post here, so the steps below run one at a time on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case DISCOVERY_SEVICES:
                    // msg.obj is the slot's BleDeviceManager itself. removeDeviceHandler depends
                    // on that object identity to drop pending messages for a slot that failed or
                    // was rejected.
                    BluetoothDevice deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                    int index = ((BleDeviceManager) msg.obj).getDevIndex();
                    // Inside this Handler subclass, this is the handler object. The lock is
                    // therefore not the service monitor that closeGatt takes.
                    synchronized (this) {
                        startDiscoverServices(index);
                    }
                    break;
                case CONNECTED_BONDING:
                    // This runs 300 ms after a successful discovery that found both required
                    // characteristics. The product ID write below is issued before onBonded marks
                    // the slot STATE_CONNECTED and restarts the timer.
                    deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                    index = ((BleDeviceManager) msg.obj).getDevIndex();
                    //连接成功在向远端写产品ID值
                    writeProductTypeID(index);
                    onBonded(index);
                    break;
                case READ_RSSI:
                    // MyTask sends one READ_RSSI message per Timer tick, so this runs once a
                    // second after the last bond.
                    readRSSI();
                    break;
                case RECONNECT_DEVICE:
                    // reConnect posts this 500 ms after it tore the slot down. The index is looked
                    // up again by address, so a tag in slots 0-5 gets its own slot, and an address
                    // with a free-slot code of 6 or more fails the bound test below.
                    deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                    index = getBleDeviceIndex(deviceConnected);
                    if (isBLEEnabled() && index < LINK_DEVICES_MAX_NUMBER) {
                        //断开后尝试关闭GATT，重连
                        closeGatt(index);

                        // This runs after closeGatt. When isSamsung is true, closeGatt only
                        // disconnected, so the same gatt object is reconnected. Otherwise a new
                        // client is opened and the slot's 30 s retry loop is restarted, with any
                        // pending copy removed first so only one loop runs.
                        switch (index) {
                            case LINK_DEVICE_NUM1:
                                if (isSamsung) {
                                    //samsung手机特殊处理，直接用原GATT进行连接
                                    mBluetoothGatt.connect();
                                } else {
                                    connectGatt();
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
                        // STATE_CONNECTING is broadcast for the slot whichever branch ran above.
                        onDeviceConnecting(index);
                    }
                    break;
                case SAVE_LOSTRECORD:
                    // Only saveLostRecord(device, index) posts this, 300 ms after a loss. With no
                    // network (Baidu) or GPS off (platform), checkLocationOpen is false and no
                    // record is made.
                    if (checkLocationOpen()) {
                        // Any running location request is stopped first. The helper thread that
                        // saveLostRecord starts then opens its own request.
                        closeLocation();
                        deviceConnected = ((BleDeviceManager) msg.obj).getBleDevice();
                        saveLostRecord(deviceConnected);
                    }
                    break;
                case APPLY_LOCATION:
                    if (checkLocationOpen()) {
                        // startApplyLocation posts this once from onCreate. applyLocation acts
                        // only for the platform location source.
                        applyLocation();
                    }
                    break;
                case STOP_LOCATION:
                    // No method in this class posts STOP_LOCATION. When it arrives, it stops
                    // location only if location is available.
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
     * onBind returns an instance of this binder. It returns the service itself, so clients in the
     * same process call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public BleProfileService getService() {
            return BleProfileService.this;
        }
    }
	
	/**
	 * This is the callback for slot 0. Each slot has its own callback object with its index
	 * written into every call, so results reach the right slot's state. The callbacks post their
	 * longer steps to mHandler as messages.
	 */
	@SuppressWarnings("unused") private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			// A failed status goes to onError, whatever newState is, and onError always schedules
			// a reconnect. Only clean transitions reach onDeviceConnected or onErrorReconnect.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					DebugLogger.d("BleProfileService", "Device connected");
					// The DISCOVERY_SEVICES message is delivered at least 200 ms later, so
					// onDeviceConnected and onBondingRequired below always run first, on the
					// callback thread.
					Message msg = new Message();
					msg.what = DISCOVERY_SEVICES;
					msg.obj = getBleDeviceManager(0);
					mHandler.sendMessageDelayed(msg, 200);
				
					onDeviceConnected(0);
					onBondingRequired(0);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// A clean disconnect is passed to onErrorReconnect, which decides from the
					// slot's disconnect type whether it is reported, recorded or retried.
					onErrorReconnect(0, gatt.getDevice());
				}
			} else {
				// A GATT status other than success, including any status the stack gives for a
				// dropped link, is reported here and leads to a reconnect 500 ms later.
				onError(0, ERROR_CONNECTION_STATE_CHANGE, status);
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				BluetoothGattCharacteristic mLinklossCharacteristic = null;
				List<BluetoothGattService> services = gatt.getServices();
				BluetoothGattCharacteristic mEurekaProductTypeCharacteristic = null;
				// Each service is compared with the known UUIDs. Only the link loss and product
				// type services capture a characteristic; the immediate alert and battery services
				// only log.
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
				// onDeviceNotSupported broadcasts the rejection and tears the slot down before
				// gatt.disconnect runs. The return keeps CONNECTED_BONDING from being posted for
				// the device.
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
				
				// Reached only when both required characteristics exist; the CONNECTED_BONDING
				// message carries slot 0's device manager and is delivered at least 300 ms after
				// discovery.
				Message msg = new Message();
				msg.what = CONNECTED_BONDING;
				msg.obj = getBleDeviceManager(0);
				mHandler.sendMessageDelayed(msg, 300);

			} else {
				onError(0, ERROR_DISCOVERY_SERVICE, status);
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			// Successful reads are ignored. Insufficient authentication is reported as lost
			// bonding only when the device still has a bond state other than BOND_NONE; with no
			// bond it is dropped silently.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						onError(0, ERROR_AUTH_ERROR_WHILE_BONDED, status);
					}
				} else {
					onError(0, ERROR_READ_CHARACTERISTIC, status);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			// A successful product type write is the step that turns on battery notifications. A
			// successful alert-level write only logs, and failures go to onError, which tears down
			// and reconnects the slot.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				
                if (characteristic.getUuid().equals(ALERT_LEVEL_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite ALERT_LEVEL_CHARACTERISTIC_UUID");
				}
                if (characteristic.getUuid().equals(PRODUCT_TYPE_CHARACTERISTIC_UUID)) {
                	DebugLogger.i("BleProfileService", "onCharacteristicWrite PRODUCT_TYPE_CHARACTERISTIC_UUID");
                	// This is the bonding handler's writeProductTypeID completing. From here
                	// battery notifications flow into onCharacteristicChanged.
                	battaryNotificationEnable(0);
				}
			} else {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						 DebugLogger.w("BleProfileService", "Phone has lost bonding information");
						onError(0, ERROR_AUTH_ERROR_WHILE_BONDED, status);
					}
				} else {
					onError(0, ERROR_WRITE_CHARACTERISTIC, status);
				}
			}
		}

		@SuppressLint("DefaultLocale") @Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// getAddress() gives the device's hardware address string.
			final String deviceAddr= gatt.getDevice().getAddress();
			// Each battery notification carries one unsigned byte at offset 0, and onDecodeRXValue
			// decodes it into a battery level or button event.
			if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
				onDecodeRXValue(0, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceAddr, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
				// The first battery notification after a connect, while the settings flag is
				// false, subscribes to the settings characteristic. disconnect clears the flag, so
				// this repeats after each reconnect.
				if (getRtrivrSettingsEnable(0) == false) {
					setRtrivrSettingsEnable(0, readRtrivrSettingsState(0));
				}
			}
			// Settings notifications are stored as they arrive and broadcast with the tag's
			// address.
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
			// This only logs. The settings descriptor has the same UUID, so its write is logged
			// here too.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (descriptor.getUuid().equals(BATTERY_CLIENT_CHARACTERISTIC_CONFIG)) {
					DebugLogger.i("BleProfileService", "onDescriptorWrite BATTERY_CLIENT_CHARACTERISTIC_CONFIG");
				}
			}
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
			// Only successful readings reach DecodeRSSI. readRSSI asks for them once a second, and
			// only for the selected device.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				DecodeRSSI(0, rssi);
			}
		}
	};
	
	/**
	 * This handles slot 1 the same way mGattCallback handles slot 0, with index 1 in every call.
	 */
	@SuppressWarnings("unused") private final BluetoothGattCallback mGattCallback2 = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					DebugLogger.d("BleProfileService", "Device connected");
					Message msg = new Message();
					msg.what = DISCOVERY_SEVICES;
					msg.obj = getBleDeviceManager(1);
					mHandler.sendMessageDelayed(msg, 200);
				
					onDeviceConnected(1);
					onBondingRequired(1);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					onErrorReconnect(1, gatt.getDevice());
				}
			} else {
				onError(1, ERROR_CONNECTION_STATE_CHANGE, status);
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
				msg.what = CONNECTED_BONDING;
				msg.obj = getBleDeviceManager(1);
				mHandler.sendMessageDelayed(msg, 300);

			} else {
				onError(1, ERROR_DISCOVERY_SERVICE, status);
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						onError(1, ERROR_AUTH_ERROR_WHILE_BONDED, status);
					}
				} else {
					onError(1, ERROR_READ_CHARACTERISTIC, status);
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
						onError(1, ERROR_AUTH_ERROR_WHILE_BONDED, status);
					}
				} else {
					onError(1, ERROR_WRITE_CHARACTERISTIC, status);
				}
			}
		}

		@SuppressLint("DefaultLocale") @Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			final String deviceAddr= gatt.getDevice().getAddress();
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
	 * This handles slot 2 the same way mGattCallback handles slot 0, with index 2 in every call.
	 */
	@SuppressWarnings("unused") private final BluetoothGattCallback mGattCallback3 = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					DebugLogger.d("BleProfileService", "Device connected");
					Message msg = new Message();
					msg.what = DISCOVERY_SEVICES;
					msg.obj = getBleDeviceManager(2);
					mHandler.sendMessageDelayed(msg, 200);
				
					onDeviceConnected(2);
					onBondingRequired(2);
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					onErrorReconnect(2, gatt.getDevice());
				}
			} else {
				onError(2, ERROR_CONNECTION_STATE_CHANGE, status);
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
				msg.what = CONNECTED_BONDING;
				msg.obj = getBleDeviceManager(2);
				mHandler.sendMessageDelayed(msg, 300);

			} else {
				onError(2, ERROR_DISCOVERY_SERVICE, status);
			}
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
					if(gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
						onError(2, ERROR_AUTH_ERROR_WHILE_BONDED, status);
					}
				} else {
					onError(2, ERROR_READ_CHARACTERISTIC, status);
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
						onError(2, ERROR_AUTH_ERROR_WHILE_BONDED, status);
					}
				} else {
					onError(2, ERROR_WRITE_CHARACTERISTIC, status);
				}
			}
		}

		@SuppressLint("DefaultLocale") @Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			final String deviceAddr= gatt.getDevice().getAddress();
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

    /**
     * This handles slot 3 the same way mGattCallback handles slot 0, with index 3 in every call.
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
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    // Updates the connection state and notifies user about the
                    // event.
                    DebugLogger.d("BleProfileService", "Device connected");
                    // The message is delayed 200 ms. onDeviceConnected and onBondingRequired are
                    // called before the handler can receive DISCOVERY_SEVICES, which carries this
                    // device's manager.
                    Message msg = new Message();
                    msg.what = DISCOVERY_SEVICES;
                    msg.obj = getBleDeviceManager(3);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(3);
                    onBondingRequired(3);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(3, gatt.getDevice());
                }
            } else {
                                onError(3, ERROR_CONNECTION_STATE_CHANGE, status);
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

                // Link loss is checked before product type, so a device missing both logs only the
                // link loss line. Either way the device is rejected once and disconnected. The
                // return keeps CONNECTED_BONDING from being sent to an unsupported device.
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

                // CONNECTED_BONDING is posted 300 ms after discovery, and only for a device that
                // has both required characteristics.
                Message msg = new Message();
                msg.what = CONNECTED_BONDING;
                msg.obj = getBleDeviceManager(3);
                mHandler.sendMessageDelayed(msg, 300);


            } else {
                onError(3, ERROR_DISCOVERY_SERVICE, status);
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
                    battaryNotificationEnable(3);
                }

            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                // Insufficient authentication with no bond is dropped without any error. With any
                // other bond state it is reported as lost bonding. All other failures go to onError.
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                    DebugLogger.w("BleProfileService", "Phone has lost bonding information");
                    onError(3, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                onError(3, ERROR_WRITE_CHARACTERISTIC, status);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, int status) {

            // Successful reads are ignored; only failures are handled. They follow the same
            // insufficient authentication and bond rule as writes.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        onError(3, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    onError(3, ERROR_READ_CHARACTERISTIC, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {

            // The device's address is passed to the decoder.
            final String deviceAddr = gatt.getDevice().getAddress();

            if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(3, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceAddr,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                if(!getRtrivrSettingsEnable(3)) {
                    setRtrivrSettingsEnable(3, readRtrivrSettingsState(3));
                }
            }

            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(3, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceAddr,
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
     * This handles slot 4 the same way mGattCallback handles slot 0, with index 4 in every call.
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
                    msg.what = DISCOVERY_SEVICES;
                    msg.obj = getBleDeviceManager(4);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(4);
                    onBondingRequired(4);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(4, gatt.getDevice());
                }
            } else {
                                onError(4, ERROR_CONNECTION_STATE_CHANGE, status);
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
                msg.what = CONNECTED_BONDING;
                msg.obj = getBleDeviceManager(4);
                mHandler.sendMessageDelayed(msg, 300);


            } else {
                onError(4, ERROR_DISCOVERY_SERVICE, status);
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

            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                    DebugLogger.w("BleProfileService", "Phone has lost bonding information");
                    onError(4, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                onError(4, ERROR_WRITE_CHARACTERISTIC, status);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        onError(4, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    onError(4, ERROR_READ_CHARACTERISTIC, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {

            final String deviceAddr = gatt.getDevice().getAddress();

            if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(4, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceAddr,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                if(!getRtrivrSettingsEnable(4)) {
                    setRtrivrSettingsEnable(4, readRtrivrSettingsState(4));
                }
            }

            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(4, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceAddr,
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
     * This handles slot 5 the same way mGattCallback handles slot 0, with index 5 in every call.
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
                    msg.what = DISCOVERY_SEVICES;
                    msg.obj = getBleDeviceManager(5);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(5);
                    onBondingRequired(5);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(5, gatt.getDevice());
                }
            } else {
                                onError(5, ERROR_CONNECTION_STATE_CHANGE, status);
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
                msg.what = CONNECTED_BONDING;
                msg.obj = getBleDeviceManager(5);
                mHandler.sendMessageDelayed(msg, 300);


            } else {
                onError(5, ERROR_DISCOVERY_SERVICE, status);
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

            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                    DebugLogger.w("BleProfileService", "Phone has lost bonding information");
                    onError(5, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                onError(5, ERROR_WRITE_CHARACTERISTIC, status);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, int status) {

            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        onError(5, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    onError(5, ERROR_READ_CHARACTERISTIC, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {

            final String deviceAddr = gatt.getDevice().getAddress();

            if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(5, BATTERY_LEVEL_CHARACTERISTIC_UUID, deviceAddr,
                        characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                if(!getRtrivrSettingsEnable(5)) {
                    setRtrivrSettingsEnable(5, readRtrivrSettingsState(5));
                }
            }

            if (characteristic.getUuid().equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
                onDecodeRXValue(5, RTRIVR_SETTINGS_CHARACTERISTIC_UUID, deviceAddr,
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

    /**
     * This handles slot 6 with the same steps as mGattCallback, in a different method order.
     * openGatt and connectGatt7 attach it to mBluetoothGatt7.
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
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    DebugLogger.d("BleProfileService", "Device connected");

                    // Posted to mHandler after 200 ms, so onDeviceConnected and onBondingRequired
                    // below always run before DISCOVERY_SEVICES is handled.
                    Message msg = new Message();
                    msg.what = DISCOVERY_SEVICES;
                    msg.obj = getBleDeviceManager(6);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(6);
                    onBondingRequired(6);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(6,gatt.getDevice());
                }
            } else {
                onError(6, ERROR_CONNECTION_STATE_CHANGE, status);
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
            final String device = gatt.getDevice().getAddress();

            if (characteristic.getUuid().equals((BATTERY_LEVEL_CHARACTERISTIC_UUID))) {
                onDecodeRXValue(
                        6,
                    BleProfileService.BATTERY_LEVEL_CHARACTERISTIC_UUID,
                    device,
                    characteristic
                            .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            // The unbraced if covers only the setRtrivrSettingsEnable line, which stays inside the
            // battery branch.
            if(!getRtrivrSettingsEnable(6))
            	setRtrivrSettingsEnable(6,readRtrivrSettingsState(6));
            }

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
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                        onError(6, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    onError(6, ERROR_READ_CHARACTERISTIC, status);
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
                    battaryNotificationEnable(6);
                }
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                    DebugLogger.w("BleProfileService",
                            "Phone has lost bonding information");

                    onError(6, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                onError(6, ERROR_WRITE_CHARACTERISTIC, status);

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
            // A failed discovery is reported and returns at once. The two characteristic checks
            // below run in the same order as in the other slots.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onError(6, ERROR_DISCOVERY_SERVICE, status);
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
			// Reached only when both required characteristics exist. CONNECTED_BONDING is handled on
			// mHandler's thread 300 ms later, not in this callback.
			Message msg = new Message();
			msg.what = CONNECTED_BONDING;
			msg.obj = getBleDeviceManager(6);
			mHandler.sendMessageDelayed(msg, 300);

        }

    };

    /**
     * This handles slot 7 with the same steps as mGattCallback7, with index 7 in every call.
     * openGatt and connectGatt8 attach it to mBluetoothGatt8.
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
                    msg.what = DISCOVERY_SEVICES;
                    msg.obj = getBleDeviceManager(7);
                    mHandler.sendMessageDelayed(msg, 200);

                    onDeviceConnected(7);
                    onBondingRequired(7);
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    onErrorReconnect(7,gatt.getDevice());
                }
            } else {
                onError(7, ERROR_CONNECTION_STATE_CHANGE, status);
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
            final String device = gatt.getDevice().getAddress();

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
                        onError(7, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                    }
                } else {
                    onError(7, ERROR_READ_CHARACTERISTIC, status);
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

                    onError(7, ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                onError(7, ERROR_WRITE_CHARACTERISTIC, status);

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
                onError(7, ERROR_DISCOVERY_SERVICE, status);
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
            msg.what = CONNECTED_BONDING;
            msg.obj = getBleDeviceManager(7);
            mHandler.sendMessageDelayed(msg, 300);

        }

    };

	/**
	 * openBaiduLocation creates this, and myListener fills its coordinates. getBaiduMapLocation
	 * reads latitude and longitude once isRequestSingleUpdate is true.
	 */
	LocationData locData = null;

	/**
	 * openBaiduLocation registers this listener on each new Baidu client, and closeBaiduLocation
	 * unregisters it.
	 */
	public BaiduLocationListenner myListener = new BaiduLocationListenner();
// 定位监听函数
    public class BaiduLocationListenner implements BDLocationListener {

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The coordinates are written before the volatile isRequestSingleUpdate write. A
            // thread that sees the flag as true therefore also sees these values.
            if (null != location){
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                location.getTime();
                isRequestSingleUpdate = true;
            }
        }
    }

	/**
	 * onCreate registers this listener for call state, and onDestroy unregisters it. A ringing
	 * call silences slots 0-5, and from then until CALL_STATE_IDLE no new alarm or connect notice
	 * is played.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			DebugLogger.d(TAG, "onCallStateChanged: State - " + state);
			// The alarms are closed before the state is recorded. An alarm that started just
			// before the ring is stopped, and openLocalAlarm refuses new ones from here on.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				closeAllLocalAlarm();
				mTelePhoneState = TelephonyManager.CALL_STATE_RINGING;
				DebugLogger.i(TAG, "CALL_STATE_RINGING");
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				mTelePhoneState = TelephonyManager.CALL_STATE_OFFHOOK;
				DebugLogger.i(TAG, "CALL_STATE_OFFHOOK");
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				mTelePhoneState = TelephonyManager.CALL_STATE_IDLE;
				DebugLogger.i(TAG, "CALL_STATE_IDLE");
			}
		}
	};
	/**
	 * initialGoogleLocation creates this once, and only when GPS is on. startGoogleLocation and
	 * its overload call requestSingleUpdate on it, so initialGoogleLocation must succeed first.
	 */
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
	    
	    // Turning GPS off clears isGoogleMapEnable. startGoogleLocation reads GPS state again on
	    // its next call.
	    @Override
	    public void onProviderDisabled(String provider) {
	        DebugLogger.i("googlemap","onProviderDisabled");
	        isGoogleMapEnable = false;
	    }
	    
	        // mLocation is assigned before the volatile flag write, so getGoogleMapLocation's loop
	        // sees the new fix once it sees the flag.
	        @Override
	    public void onLocationChanged(Location location) {
	            DebugLogger.i("googlemap","onLocationChanged");
	            mLocation = location;
	    	isRequestSingleUpdate = true;
	    }

	};
	//////////////////////
	// BLE
	//////////////////////
	private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
		// This callback only logs each scan result.
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			DebugLogger.i("mLEScanCallback","scanRecord");
		}
	};

	/**
	 * A switch maps slot indexes 0 to 7 onto the eight manager fields, and callers pass
	 * getBleDeviceIndex results straight in. Before initialize has run, each returned field is
	 * still null.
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

		// Any other index, including -1 and the 8 to 11 results of getBleDeviceIndex, silently
		// gives the first manager.
		default:
			bleDeviceManager = bleDeviceManager1;
			break;
		}
		return bleDeviceManager;
	}

	// Returns the slot (0-5) holding this address, else 6 plus the first free slot, else -1.
	public int getBleDeviceIndex(String address) {
		// For example, if slot 0 holds another tag, slot 1 is empty and the address is new, no
		// slot 0-5 matches, slot 0 exists and slot 1 does not, so 7 is returned and callers
		// subtract 6 to use slot 1. The address must be non-null.
		int index;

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
			// The search reaches this chain only when no slot matches. It picks the lowest empty
			// slot from 0 to 5 and returns 6 plus that slot.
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
			// -1 means the address is in no slot and slots 0-5 are all taken.
			index = -1;
		}
		return index;
	}

	/**
	 * The slot's manager stores the device. Callers first subtract LINK_DEVICES_MAX_NUMBER from
	 * getBleDeviceIndex's free-slot code, so idx is a real slot.
	 */
	private void addBleDevice(int idx, BluetoothDevice device) {
		getBleDeviceManager(idx).setBleDevice(device);
	}
	/**
	 * onBonded schedules this task on the shared Timer with a 3000 ms delay and a 1000 ms period.
	 */
	private class MyTask extends TimerTask {
		
		/**
		 * This runs on the Timer thread. It only posts READ_RSSI, so the work happens on the
		 * thread mHandler belongs to.
		 */
		public void run() {  
			Message message = new Message();  
	        message.what = READ_RSSI;
	        mHandler.sendMessage(message);  
	    }
		
	}




	/**
	 * This returns the slot's gatt, or null if it is closed, and the default gives slot 0's.
	 * battaryNotificationEnable and several setters call getService on the result directly, so
	 * those need an open gatt for the slot.
	 */
	BluetoothGatt getBleGattManager(int device){
		BluetoothGatt bluetoothGatt = null;

		switch (device) {
		case 0:
			bluetoothGatt = mBluetoothGatt;
			break;
		case 1:
			bluetoothGatt = mBluetoothGatt2;
			break;
		case 2:
			bluetoothGatt = mBluetoothGatt3;
			break;
		case 3:
			bluetoothGatt = mBluetoothGatt4;
			break;
		case 4:
			bluetoothGatt = mBluetoothGatt5;
			break;
		case 5:
			bluetoothGatt = mBluetoothGatt6;
			break;
		case 6:
			bluetoothGatt = mBluetoothGatt7;
			break;
		case 7:
			bluetoothGatt = mBluetoothGatt8;
			break;
		default:
			bluetoothGatt = mBluetoothGatt;
			break;
		}
		return bluetoothGatt;
	}

	/**
	 * This maps slot indexes 0-7 to the eight RssiManager fields. Any other index gets the first.
	 */
	private RssiManager getRssiManager(int device){
		RssiManager rssiManager = null;

		switch (device) {
		case 0:
			rssiManager = rssiManager1;
			break;
		case 1:
			rssiManager = rssiManager2;
			break;
		case 2:
			rssiManager = rssiManager3;
			break;
		case 3:
			rssiManager = rssiManager4;
			break;
		case 4:
			rssiManager = rssiManager5;
			break;
		case 5:
			rssiManager = rssiManager6;
			break;
		case 6:
			rssiManager = rssiManager7;
			break;
		case 7:
			rssiManager = rssiManager8;
			break;
		default:
			rssiManager = rssiManager1;
			break;
		}
		return rssiManager;
	}


	/**
	 * The manager is stored back into its slot field. DecodeRSSI passes back the same object that
	 * getRssiManager gave it, so the field keeps pointing at that object.
	 */
	private void saveRssiManager(int device, RssiManager rssiManager){
		switch (device) {
		case 0:
			if(rssiManager1 !=null  ) {
				rssiManager1 = null;
			}
			rssiManager1 = rssiManager;
			break;
		case 1:
			if(rssiManager2 !=null  ) {
				rssiManager2 = null;
			}
			rssiManager2 = rssiManager;
			break;
		case 2:
			if(rssiManager3 !=null  ) {
				rssiManager3 = null;
			}
			rssiManager3 = rssiManager;
			break;
		case 3:
			if(rssiManager4 !=null  ) {
				rssiManager4 = null;
			}
			rssiManager4 = rssiManager;
			break;
		case 4:
			if(rssiManager5 !=null  ) {
				rssiManager5 = null;
			}
			rssiManager5 = rssiManager;
			break;
		case 5:
			if(rssiManager6 !=null  ) {
				rssiManager6 = null;
			}
			rssiManager6 = rssiManager;
			break;
		case 6:
			if(rssiManager7 !=null  ) {
				rssiManager7 = null;
			}
			rssiManager7 = rssiManager;
			break;
		case 7:
			if(rssiManager8 !=null  ) {
				rssiManager8 = null;
			}
			rssiManager8 = rssiManager;
			break;
		default:
			if(rssiManager1 !=null  ) {
				rssiManager1 = null;
			}
			rssiManager1 = rssiManager;
			break;
		}
	}


	/**
	 * This maps slot indexes 0-7 to the eight alarm manager fields, and any other index gets slot
	 * 0's. Inside the method, the local name hides the field, hence this.mLocalAlarmManager.
	 */
	LocalAlarmManager getAlarmManager(int device){
		LocalAlarmManager mLocalAlarmManager = null;

		switch (device) {
		case 0:
			mLocalAlarmManager = this.mLocalAlarmManager;
			break;
		case 1:
			mLocalAlarmManager = mLocalAlarmManager2;
			break;
		case 2:
			mLocalAlarmManager = mLocalAlarmManager3;
			break;
		case 3:
			mLocalAlarmManager = mLocalAlarmManager4;
			break;
		case 4:
			mLocalAlarmManager = mLocalAlarmManager5;
			break;
		case 5:
			mLocalAlarmManager = mLocalAlarmManager6;
			break;
		case 6:
			mLocalAlarmManager = mLocalAlarmManager7;
			break;
		case 7:
			mLocalAlarmManager = mLocalAlarmManager8;
			break;
		default:
			mLocalAlarmManager = this.mLocalAlarmManager;
			break;
		}
		return mLocalAlarmManager;
	}
	
	
	LocalAlarmManager getAlarmManager(String devAdd){
		
		// The slot code is used as it is. An address in no slot gives 6 or 7, which pick the
		// seventh or eighth manager, or 8 to 11 or -1, which fall to slot 0's.
		int devIndex =  getBleDeviceIndex( devAdd) ;
		return getAlarmManager(devIndex);
	}



	/**
	 * This filter is for mCommonBroadcastReceiver through LocalBroadcastManager. It carries the
	 * camera action and the adapter state action.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.BRAODCAST_CAMERA);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	/**
	 * This filter is for mBtBroadcastReceiver, registered with the context, so it receives the
	 * system's adapter state broadcasts.
	 */
	static IntentFilter btIntetnFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;

	}

	/**
	 * This gets the system BluetoothManager and adapter once each and returns false if either is
	 * missing. Only then does it create fresh device and RSSI managers for all eight slots; every
	 * later slot lookup depends on this true path having run.
	 */
	public final boolean initialize() { 
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				DebugLogger.e("BleProfileService", "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (mBluetoothAdapter == null) {
				DebugLogger.e("BleProfileService", "Unable to obtain a BluetoothAdapter.");
				return false;
			}
		}


		// Each manager is told its own index. The DISCOVERY_SEVICES and CONNECTED_BONDING handlers
		// read it back through getDevIndex.
		bleDeviceManager1  =  new BleDeviceManager(0);
		bleDeviceManager2  =  new BleDeviceManager(1);
		bleDeviceManager3  =  new BleDeviceManager(2);
		bleDeviceManager4  =  new BleDeviceManager(3);
		bleDeviceManager5  =  new BleDeviceManager(4);
		bleDeviceManager6  =  new BleDeviceManager(5);
		bleDeviceManager7  =  new BleDeviceManager(6);
		bleDeviceManager8  =  new BleDeviceManager(7);



		// A fresh RssiManager per slot starts the averaging state that DecodeRSSI and
		// clearRssiValue work on.
		rssiManager1  = new RssiManager()  ;
		rssiManager2  = new RssiManager()  ;
		rssiManager3  = new RssiManager()  ;
		rssiManager4  = new RssiManager()  ;
		rssiManager5  = new RssiManager()  ;
		rssiManager6  = new RssiManager()  ;
		rssiManager7  = new RssiManager()  ;
		rssiManager8  = new RssiManager()  ;
		
		
		return true;
	}
 


	@Override
	public void onCreate() {
		super.onCreate();
		DebugLogger.d("BleProfileService", "BleProfileService onCreate service");
		// Its result is not checked. clearAllRssiValue below and every slot lookup use managers
		// that initialize creates only on its true path.
		initialize();

		mContext = this;
		
		// onBonded later cancels and replaces this Timer; nothing is scheduled on it until then.
		timer = new Timer();
		// This is decided once per service instance. It chooses whether closeGatt closes or only
		// disconnects, and whether openGatt and RECONNECT_DEVICE reuse the old gatt.
		isSamsung = checkIsSamsung();
		mBluetoothGatt = null;
		mBluetoothGatt2 = null;
		mBluetoothGatt3 = null;
		mBluetoothGatt4 = null;
		mBluetoothGatt5 = null;
		mBluetoothGatt6 = null;
		mBluetoothGatt7 = null;
		mBluetoothGatt8 = null;

		// The averaging state is reset so that each slot's first reading seeds lastRssi directly.
		clearAllRssiValue();
		createLocalAlarm();
		// Location is set up through the handler 300 ms later rather than inside onCreate.
		startApplyLocation();

		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// From here on, mTelePhoneState follows the phone's call state, which gates every new
		// alarm.
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// The camera broadcast goes through the local manager, so only senders in this process
		// reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());

		// The system adapter broadcast needs a context registration, because LocalBroadcastManager
		// never gets system intents.
		registerReceiver(mBtBroadcastReceiver, btIntetnFilter());

	}


	/**
	 * Teardown runs in this order: the timer, the receivers and the phone listener first, then the
	 * gatts and alarms of slots 0-5, the alarm manager references, and the active location source.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLogger.i("BleProfileService", "BleProfileService onDestroy service"); 

		// Cancelling stops future MyTask runs. READ_RSSI messages already posted still reach the
		// handler.
		timer.cancel();
		timer = null;

		unregisterReceiver(mBtBroadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		// closeAllGatt walks slots 0-5. When isSamsung is true it only disconnects them.
		closeAllGatt();
		closeAllLocalAlarm();

		mLocalAlarmManager = null;
		mLocalAlarmManager2 = null;
		mLocalAlarmManager3 = null;
		mLocalAlarmManager4 = null;
		mLocalAlarmManager5 = null;
		mLocalAlarmManager6 = null;
		mLocalAlarmManager7 = null;
		mLocalAlarmManager8 = null;
		// Constant.SelectMap picks the Baidu client or the platform LocationManager, here and in
		// every location method below.
		if (Constant.SelectMap == Constant.BAIDU_MAP){
			closeBaiduLocation();
		} else {
			stopGoogleLocation();
		}
	}





	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with a null intent throws. START_NOT_STICKY, returned below, means the system
		// does not recreate the service with a null intent after killing it.
		if (intent == null) {
			throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
		}

		DebugLogger.d("BleProfileService", "onStartCommand ");

		// DEFAULT_BUTTON means no button extra was sent. The service is only started and no device
		// action is taken.
		int buttonType = intent.getIntExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
		if(buttonType != Constant.DEFAULT_BUTTON) {
			if (!intent.hasExtra(Constant.BLUETOOTH_INFO)) {
				throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
			}
			// getRemoteDevice throws IllegalArgumentException when the extra is not a valid
			// Bluetooth address string.
			final BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(intent.getStringExtra(Constant.BLUETOOTH_INFO));

			RevButtonStartService(mDevice , buttonType);
		}

		// After being killed, the service is not restarted until the next explicit start command.
		return START_NOT_STICKY;
	}

	private void RevButtonStartService(BluetoothDevice mDevice , int buttonType){
		// The slot code is computed once. It is 0-5 for a known tag, 6-11 for an unknown tag with
		// a free slot, and -1 when all six slots are taken.
		int devIndex =  getBleDeviceIndex(mDevice);
		switch(buttonType)
		{
		// connect button: same as create, but an existing link is dropped first
		case Constant.CONNECT_BUTTON:
			DebugLogger.d("BleProfileService", "onStartCommand CONNECT_BUTTON");
		// create button
		case Constant.CREATE_BUTTON: {
			// CONNECT_BUTTON falls through to here, so this check keeps a connect press from
			// changing the selected device. Only a create press records it.
			if (buttonType == Constant.CREATE_BUTTON) {
				mDeviceSelected = mDevice.getAddress();
			}
			DebugLogger.d("BleProfileService", "onStartCommand CREATE_BUTTON");
			// an index of 6 or more marks a device not added yet; subtracting 6 gives its slot
			if(devIndex>=LINK_DEVICES_MAX_NUMBER){
				DebugLogger.d("BleProfileService", "add Gatt new device ");
				// The device is stored in the slot before openGatt. onDeviceConnecting and the
				// slot's callbacks read the device from that manager.
				addBleDevice(devIndex-LINK_DEVICES_MAX_NUMBER, mDevice);
				// The two-argument openGatt uses the computed slot directly. Only a call that went
				// through moves the slot to STATE_CONNECTING.
				if(openGatt(mDevice,devIndex-LINK_DEVICES_MAX_NUMBER)) {
					onDeviceConnecting(devIndex-LINK_DEVICES_MAX_NUMBER);
				}
			}else{
				DebugLogger.d("BleProfileService", "old Gatt,can not add the one");
				//如果处于连接状态忽略
				if(getGattConnectState(devIndex) != STATE_CONNECTED) {
					// A connected slot is left alone. Otherwise a connect press tears the old link
					// down first, and a create press relies on openGatt's own closeGatt.
					if (buttonType == Constant.CONNECT_BUTTON) {
						disconnect(devIndex);
					}

					// The one-argument openGatt looks the slot up again by address, which gives
					// the same slot as devIndex here.
					if(openGatt(mDevice)) {
						onDeviceConnecting(devIndex);
						}
					}
			}
			break;
		}
		// find button
		case Constant.TARGET_BUTTON : {
			// The guard rejects the 6-11 codes for tags that are not in a slot yet.
			if(devIndex<LINK_DEVICES_MAX_NUMBER){
				// A ringing phone alarm is closed first. Otherwise the remote alarm flag is
				// toggled with CONVERT_SETFLAG, and its result chooses between writing 129 (start)
				// and 128 (stop) to the tag's alert level.
				if(getLocalAlarm(devIndex)) {
					//close alarm
					DebugLogger.d("AlarmManager", "RevButtonStartService closeAlarm");
					closeLocalAlarm(mDevice.getAddress());
				} else {
					DebugLogger.d("AlarmManager", "RevButtonStartService setRemoteAlarm");
					if(setRemoteAlarm(devIndex,LocalAlarmManager.CONVERT_SETFLAG)) {
						//open alarm
						DebugLogger.d("AlarmManager", "RevButtonStartService openRtrivrAlarm");
						openRtrivrAlarm(devIndex);
					} else {
						DebugLogger.d("AlarmManager", "RevButtonStartService closeRtrivrAlarm");
						closeRtrivrAlarm(devIndex);
					}
				}
				// The find state is broadcast whichever branch ran.
				onFindButtonBroadCast(devIndex);


			}

			break;
		}
		// power button
		case Constant.POWER_BUTTON:{
			DebugLogger.d("BleProfileService", "onStartCommand POWER_BUTTON " + devIndex);
			// Any ringing phone alarm for the slot stops before the link changes. Codes outside
			// 0-7 close nothing.
			closeLocalAlarm(devIndex);
			// A disconnected tag is reconnected by a power press. In any other state it
			// disconnects as userDisconnect and broadcasts the disconnect right away.
			if (getGattConnectState(devIndex) == STATE_DISCONNECTED) {
				if (openGatt(mDevice)) {
					onDeviceConnecting(devIndex);
				}
			}else {

				setDisconnType(devIndex, userDisconnect);

				DebugLogger.d("BleProfileService", "POWER_BUTTON ,disconnect ");
				disconnect(devIndex);
				onDeviceDisconnected(devIndex);
			}

			break;
		}
		// A new tag is stored in its free slot without connecting. A known tag, or a full set of
		// slots, changes nothing.
		case Constant.ADDDEVICE_BUTTON: {
			if(devIndex>=LINK_DEVICES_MAX_NUMBER){
				addBleDevice(devIndex-LINK_DEVICES_MAX_NUMBER, mDevice);
			}
			break;
		}
		// camera button
		case Constant.CLOSECAMERA_BUTTON : {
			// Only the camera flag is cleared. The link and alarms are untouched.
			setCameraOpen(devIndex,false);
			break;
		}
		default:
			break;
		};
	}


	/**
	 * Every bind gets the same LocalBinder.
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		DebugLogger.d("BleProfileService", "onBind");
		return mBinder;
	}




	@Override
	public boolean onUnbind(final Intent intent) {
		// Clearing mDeviceSelected stops readRSSI's remote RSSI reads and leaves getCameraDvice
		// returning -1 until the next create press.
		mDeviceSelected = null;
		DebugLogger.d("BleProfileService", "onUnbind");
		// We want the onRebind method be called if anything else binds to it again
		return true;
	}

	@Override
	public void onRebind(final Intent intent) {
		DebugLogger.d("BleProfileService", "onRebind");
	}

	/**
	 * This reads the stamp that onDeviceConnected and onBonded set. An address in no slot gets a
	 * free-slot code, which getBleDeviceManager maps to the seventh, eighth or first manager.
	 */
	public long getConnectedTime(String mDeviceAddress){
		int device = getBleDeviceIndex(mDeviceAddress);
		return getBleDeviceManager(device).getConnectedTimeStamp();
	}

	public void setConnectedTime(int device){
		getBleDeviceManager(device).setConnectedTimeStamp();
	}


	/**
	 * This stores the level that onDecodeRXValue decoded. getBattaryPercent reads it back by
	 * address.
	 */
	private void setBattaryValue(int devIndex, int value){
		getBleDeviceManager(devIndex).setBattaryValue(value);
	}


	/**
	 * The broadcast from onBatteryValueReceived carries only the address. This is where the
	 * decoded level is read.
	 */
	public int getBattaryPercent(String address) {
		int devIndex = getBleDeviceIndex(address);
		return getBleDeviceManager(devIndex).getBattaryValue();
	}

	/**
	 * This flag records that settings notifications were requested. disconnect clears it, and the
	 * next battery notification sets it from readRtrivrSettingsState's result.
	 */
	public void setRtrivrSettingsEnable(int devIndex,boolean enable) {
		DebugLogger.i("BleProfileService", "setRtrivrSettingsEnable");
		getBleDeviceManager(devIndex).setSettingEnable(enable);
	}

	public boolean getRtrivrSettingsEnable(int devIndex) {
		DebugLogger.i("BleProfileService", "getRtrivrSettingsEnable");
		return getBleDeviceManager(devIndex).getSettingEnable();
	}

	/**
	 * The argument order is value first and then index, unlike the other setters. onDecodeRXValue
	 * calls it for each settings notification.
	 */
	private void setRtrivrSettingsValue(int    value, int devIndex) {
		getBleDeviceManager(devIndex).setSettingValue(value);
	}

	/**
	 * This returns the last settings byte stored from a notification for the tag at this address.
	 */
	public int getRtrivrSettingsValue(String address) {
		int devIndex = getBleDeviceIndex(address);

		return getBleDeviceManager(devIndex).getSettingValue();
	}
	
	
	/**
	 * When this is true, a button press sends the camera broadcast instead of the find alarm, and
	 * DecodeRSSI does not start zone alarms.
	 */
	public boolean getCameraOpen(int devIndex) {
		return getBleDeviceManager(devIndex).getCameraOpen();
	}
	
	
	/**
	 * The selected address is compared with slots 0-7 in order, reading each slot's getBleDevice.
	 * The first match is returned, or -1 when nothing is selected or nothing matches.
	 */
	private int getCameraDvice() {
		int rtrDev = -1;
		if(mDeviceSelected != null) {
			// getAddress() yields the hardware address, so this compares addresses.
			if(mDeviceSelected.equals(getBleDeviceManager(0).getBleDevice().getAddress())) {
				rtrDev = 0;
			} else if(mDeviceSelected.equals(getBleDeviceManager(1).getBleDevice().getAddress())) {
				rtrDev = 1;
			} else if(mDeviceSelected.equals(getBleDeviceManager(2).getBleDevice().getAddress())) {
				rtrDev = 2;
			} else if(mDeviceSelected.equals(getBleDeviceManager(3).getBleDevice().getAddress())) {
				rtrDev = 3;
			} else if(mDeviceSelected.equals(getBleDeviceManager(4).getBleDevice().getAddress())) {
				rtrDev = 4;
			} else if(mDeviceSelected.equals(getBleDeviceManager(5).getBleDevice().getAddress())) {
				rtrDev = 5;
			} else if(mDeviceSelected.equals(getBleDeviceManager(6).getBleDevice().getAddress())) {
				rtrDev = 6;
			} else if(mDeviceSelected.equals(getBleDeviceManager(7).getBleDevice().getAddress())) {
				rtrDev = 7;
			} 
		}
		
		return rtrDev;
	}
	
	/**
	 * The camera flag is set on the slot's manager. mCommonBroadcastReceiver and
	 * CLOSECAMERA_BUTTON change it.
	 */
	public void setCameraOpen(int device,boolean enable) {
		getBleDeviceManager(device).setCameraOpen(enable);
	}
	
	/**
	 * This is the public entry for stopping the phone alarm of a tag by address. It also sends the
	 * find-button broadcast.
	 */
	public void closeFindMobileAlarm(String addr) {
	
			closeLocalAlarm(addr) ;
	
	}

	protected void onServiceStarted() {
	}



	/**
	 * This stores the state on the slot's manager. Any index outside 0-7 changes slot 0's state.
	 */
	void setConnectionState(int device,int state){

		switch(device) {

		case 0:
			bleDeviceManager1.setConnectState(state);
			break;
		case 1:
			bleDeviceManager2.setConnectState(state);
			break;
		case 2:
			bleDeviceManager3.setConnectState(state);
			break;
		case 3:
			bleDeviceManager4.setConnectState(state);
			break;
		case 4:
			bleDeviceManager5.setConnectState(state);
			break;
		case 5:
			bleDeviceManager6.setConnectState(state);
			break;
		case 6:
			bleDeviceManager7.setConnectState(state);
			break;	
		case 7:
			bleDeviceManager8.setConnectState(state);
			break;	
		// This covers -1 and any code above 7, so such calls change slot 0.
		default:
			bleDeviceManager1.setConnectState(state);
			break;
		}



	}


	/**
	 * Sets disconnect type lossDisconnect and stamps the connect time. The connection state itself
	 * becomes STATE_CONNECTED only in onBonded.
	 */
	public void onDeviceConnected(int device) {
		// lossDisconnect is set as soon as the link is up. A drop during discovery or bonding is
		// then handled as a loss by onErrorReconnect.
		setDisconnType(device, lossDisconnect);

		setConnectedTime(device);

		// This stops the slot's 30 s retry loop, because the link came up.
		removeReconnect(device) ;
	}

	/**
	 * The slot is marked STATE_CONNECTING and that state is broadcast with the address of the
	 * device stored in the slot, so the slot must hold a device.
	 */
	private void onDeviceConnecting(int device) {

		setConnectionState(device,STATE_CONNECTING);

		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		// Receivers get the device's hardware address from getAddress().
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, getBleDeviceManager(device).getBleDevice().getAddress());
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTING);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);

	}


	public void onDeviceDisconnected( int device) {
		setConnectionState(device,STATE_DISCONNECTED);

		// Pending discovery and bonding messages for the slot are removed, so a late message
		// cannot start discovery or write the product ID after the slot went down.
		removeDeviceHandler(device);
		DebugLogger.d("BleProfileService", "Service onDeviceDisconnected");

		final Intent broadcast = new Intent(BROADCAST_CONNECTION_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, getBleDeviceManager(device).getAddress());
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_DISCONNECTED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

	}



	/**
	 * Every connect calls this right after onDeviceConnected. It asks the settings database to
	 * save new settings for the tag's address, then closes the database.
	 */
	public void onBondingRequired( int device) {
		final BluetoothDevice mDevie = getBleDeviceManager(device).getBleDevice();
		final String mDeviceAddress = mDevie.getAddress();
		DebugLogger.v("BleProfileService", "Bond state: Bonding...");
		// A new database manager is opened and closed on each call. No connection is kept between
		// calls.
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
		mDBmanager.saveNewSettings(mDeviceAddress);
		mDBmanager.closeDB();

	}

	/**
	 * This is the point where a slot counts as connected. It is reached only from the
	 * CONNECTED_BONDING message after both required characteristics were found.
	 */
	public void onBonded(int device) {
		final BluetoothDevice mDevice = getBleDeviceManager(device).getBleDevice();
		// The type is set again so that a drop from here on is still treated as a loss.
		// onErrorReconnect may have changed it to reConnectFail during a retry.
		setDisconnType(device, lossDisconnect);

		setConnectionState(device,STATE_CONNECTED);

		// The connect notice plays only when no call is active. It closes any phone alarm still
		// ringing for this tag.
		openLocalNotice(mDevice, device);

		final Intent broadcast = new Intent(BROADCAST_BOND_STATE);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mDevice.getAddress());
		broadcast.putExtra(EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
		broadcast.putExtra(EXTRA_CONNECTION_STATE, STATE_CONNECTED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		
		setConnectedTime(device);
		// This loads the tag's anti-lost level into the slot's zoonLevel before the first RSSI
		// tick, which comes 3000 ms after the timer below starts.
		upDateZoonLevel(mDevice.getAddress());
		// One Timer serves all slots, so it is replaced rather than started again. The last bonded
		// slot sets the tick phase for all of them.
		if (timer != null){
			timer.cancel();
			timer = null;
		} 
		
		timer = new Timer();
		// The first tick comes after 3000 ms and later ticks every 1000 ms. Each tick posts
		// READ_RSSI to mHandler.
		timer.schedule(new MyTask(), 3000, 1000);
		
		// The battery counter starts at 0. readRSSI adds one per tick and turns battery
		// notifications on again once it reaches READ_BATTERY_DELAY.
		getBleDeviceManager(device).setReadBattery(0); 

	}

	/**
	 * Every GATT failure path ends here. The slot is marked disconnected, its pending steps are
	 * dropped, an error broadcast carries the message and the status code, and a reconnect is
	 * posted whatever the tag's reconnect setting says.
	 */
	public void onError(int device,final String message, final int errorCode) {
		final BluetoothDevice mDevice = getBleDeviceManager(device).getBleDevice();
		setConnectionState(device, STATE_DISCONNECTED);

		// Pending DISCOVERY_SEVICES and CONNECTED_BONDING messages for the slot are removed before
		// the reconnect, so they do not act on the gatt that reConnect closes.
		removeDeviceHandler(device);
		final Intent broadcast = new Intent(BROADCAST_ERROR);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mDevice.getAddress());
		broadcast.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcast.putExtra(EXTRA_ERROR_CODE, errorCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		// reConnect tears the slot down now and posts RECONNECT_DEVICE for 500 ms later.
		reConnect(device);		
	}

	/**
	 * Informs the user that the device is not supported. 设备服务不支持的响应
	 */
	public void onDeviceNotSupported(int device) {

		// The slot's stored device is read first, because the broadcast below needs its address.
		final BluetoothDevice mDevice = getBleDeviceManager(device).getBleDevice();
		// The bonding step for the slot is dropped. A CONNECTED_BONDING message is not posted for
		// a rejected device in any case.
		removeDeviceHandler(device);

		// Both service extras are false in this broadcast.
		final Intent broadcast = new Intent(BROADCAST_SERVICES_DISCOVERED);
		broadcast.putExtra(EXTRA_DEVICE_ADDRESS, mDevice.getAddress());
		broadcast.putExtra(EXTRA_SERVICE_PRIMARY, false);
		broadcast.putExtra(EXTRA_SERVICE_SECONDARY, false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		// The slot's gatt is closed, or only disconnected when isSamsung is true, and its state is
		// reset. The calling callback then calls disconnect on its own gatt.
		disconnect(device);
	}

	/**
	 * This only logs.
	 */
	public void onServicesDiscovered(final BluetoothDevice mDevice, boolean optionalServicesFound) {
		DebugLogger.d("BleProfileService", "BleProfileService onServicesDiscovered");
	}

    /**
     * This is sent for each settings notification with the tag's address. getRtrivrSettingsValue
     * returns the stored byte.
     */
    public void onRtrivrSettingsBroadCast(String deviceNumber) {
        DebugLogger.d("BleProfileService", "onRtrivrSettingsBroadCast");
        final Intent broadcast = new Intent(BROADCAST_RTRIVRSETTINGS_STATE);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, deviceNumber);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * openLocalAlarm, every close with a broadcast, the auto-close runnables and button decoding
     * send this, so it follows every change in a slot's alarm state.
     */
    public void onFindButtonBroadCast(int deviceNumber) {
        DebugLogger.d("BleProfileService", "onFindButtonBroadCast");
        final Intent broadcast = new Intent(BROADCAST_FINDBUTTON_STATE);
        // The address comes from BluetoothDevice.getAddress. The FINDREMOTE_STATE extra carries the
        // device index, not an on/off state.
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, getBleDeviceManager(deviceNumber).getBleDevice().getAddress());
        broadcast.putExtra(EXTRA_FINDREMOTE_INDEX, deviceNumber);

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    public void onCameraButtonBroadCast(String deviceNumber) {
        DebugLogger.d("BleProfileService", "onCameraButtonBroadCast");
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_RTRIVR_CAMERA_CAPTURE);
        // This uses the context's global sendBroadcast, unlike the local broadcasts elsewhere, so
        // receivers outside this process can get it. The intent carries only the action.
        sendBroadcast(broadcast);
    }

    /**
     * This is an empty hook.
     */
    public void onMediaButton(String deviceNumber) {

    }

    /**
     * This writes the type that onErrorReconnect reads when a link drops cleanly.
     */
    private void setDisconnType(int deviceNumber, int connType) {
        getBleDeviceManager(deviceNumber).setDisconnType(connType);
    }

    private int getDisconnType(int deviceNumber) {
        return getBleDeviceManager(deviceNumber).getDisconnType();
    }


    /**
     * The call state is reset to idle, so alarms are allowed until the phone listener reports
     * otherwise. One LocalAlarmManager is created per slot.
     */
    private void createLocalAlarm() {
        mTelePhoneState = TelephonyManager.CALL_STATE_IDLE;
        mLocalAlarmManager = new LocalAlarmManager(mContext);
        mLocalAlarmManager2 = new LocalAlarmManager(mContext);
        mLocalAlarmManager3 = new LocalAlarmManager(mContext);
        mLocalAlarmManager4 = new LocalAlarmManager(mContext);
        mLocalAlarmManager5 = new LocalAlarmManager(mContext);
        mLocalAlarmManager6 = new LocalAlarmManager(mContext);
        mLocalAlarmManager7 = new LocalAlarmManager(mContext);
        mLocalAlarmManager8 = new LocalAlarmManager(mContext);
    }

    /**
     * This reads the remote alarm flag that setRemoteAlarm toggles, on the alarm manager chosen by
     * slot.
     */
    private boolean getRemoteAlarm(int deviceNumber) {
        return getAlarmManager(deviceNumber).getRemoteAlarm();
    }

    /**
     * The flag is toggled or cleared according to setFlag, and the result is returned. The
     * TARGET_BUTTON handling uses that result to choose which byte to write to the tag.
     */
    private boolean setRemoteAlarm(int deviceNumber, int setFlag) {
        return getAlarmManager(deviceNumber).setRemoteAlarm(setFlag);
    }

    /**
     * The address is mapped to a slot code first; see getAlarmManager(String) for codes of unknown
     * addresses.
     */
    private boolean getLocalAlarm(String deviceAddress) {
        return getAlarmManager(deviceAddress).getLocalAlarm();
    }

    private boolean getLocalAlarm(int deviceNumber) {
        return getAlarmManager(deviceNumber).getLocalAlarm();
    }

    /**
     * This is true when either the tag-side remote alarm flag or the phone-side alarm is on for
     * the slot.
     */
    public boolean getFindLogoState(String deviceNumber) {
        DebugLogger.i("BleProfileService", "getFindLogoState: ");
        int devIndex = getBleDeviceIndex(deviceNumber);
        return getRemoteAlarm(devIndex) || getLocalAlarm(devIndex);
    }

    public boolean getFindLogoState(int deviceIndex) {
        DebugLogger.i("BleProfileService", "getFindLogoState: ");
        return getRemoteAlarm(deviceIndex) || getLocalAlarm(deviceIndex);
    }

    /**
     * The connect notice plays only while no call is active. Any local alarm for the address is
     * closed first, then onNotiAlarm gets the connect-notification, vibrate and light settings
     * from the stored record.
     */
    private void openLocalNotice(final BluetoothDevice btDevice, int deviceIndex) {
        if (mTelePhoneState == TelephonyManager.CALL_STATE_IDLE) {
            SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
            BleSettingsRecordData mRecordData = mDBmanager.readSettingsData(btDevice.getAddress());

            mDBmanager.closeDB();
            DebugLogger.i("AlarmManager", "onNotiAlarm: " + deviceIndex);
            // This also sends a find-button broadcast, even when no alarm was ringing.
            closeLocalAlarm(btDevice.getAddress());

            getAlarmManager(deviceIndex).onNotiAlarm(
                    mRecordData.getMobileConNotification(),
                    mRecordData.getMobileVibrator(),
                    mRecordData.getMobileLight() );
        }
    }

    /**
     * This plays the disconnect alarm type for the slot. openLocalAlarm keeps the call-state gate
     * and the three-minute auto-close.
     */
    private void openDisconnectAlarm(final String deviceAddress, int deviceIndex) {
        DebugLogger.i(TAG, "openDisconnectAlarm");
        openLocalAlarm(deviceIndex,LocalAlarmManager.DISCONNECT_ALARM);

    }

    /**
     * The phone alarm plays for a slot only when no call is active. FIND_ALARM uses the alarm
     * source and light settings; any other type goes to onDisconnectAlarm with the disconnect
     * notification and vibrate settings too.
     */
    private void openLocalAlarm(int deviceIndex, int type) {
        if ( mTelePhoneState == TelephonyManager.CALL_STATE_IDLE) {
            DebugLogger.i(TAG, "openLocalAlarm");
            SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);

            // The settings record is read by the address of the slot's stored device, so the slot
            // must hold a device.
            BleSettingsRecordData mRecordData = mDBmanager.readSettingsData(getBleDeviceManager(deviceIndex).getBleDevice().getAddress());
            mDBmanager.closeDB();


            // An index outside 0-7 plays nothing, but the broadcast below is still sent.
            switch (deviceIndex) {
                case 0:
                    // Each case plays on its own slot's manager. When the three-minute option is
                    // on, it also posts that slot's auto-close runnable for ALARM_DURATION.
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        // After ALARM_DURATION the alarm closes itself when the 3-minute option
                        // is on.
                        mHandler.postDelayed(autoCloseAlarm1, ALARM_DURATION);
                    }
                    break;
                case 1:
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager2.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager2.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        mHandler.postDelayed(autoCloseAlarm2, ALARM_DURATION);
                    }

                    break;
                case 2:
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager3.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager3.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        mHandler.postDelayed(autoCloseAlarm3, ALARM_DURATION);
                    }
                    break;
                case 3:
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager4.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager4.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        mHandler.postDelayed(autoCloseAlarm4, ALARM_DURATION);
                    }
                    break;
                case 4:
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager5.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager5.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        mHandler.postDelayed(autoCloseAlarm5, ALARM_DURATION);
                    }
                    break;
                case 5:
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager6.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager6.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        mHandler.postDelayed(autoCloseAlarm6, ALARM_DURATION);
                    }
                    break;
                case 6:
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager7.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager7.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        mHandler.postDelayed(autoCloseAlarm7, ALARM_DURATION);
                    }
                    break;
                case 7:
                    if (type == LocalAlarmManager.FIND_ALARM) {
                        mLocalAlarmManager8.openAlarm(
                                mRecordData.getMobileAlarmSrc(), mRecordData.getMobileLight());
                    } else {
                        mLocalAlarmManager8.onDisconnectAlarm(
                                mRecordData.getMobileAlarmSrc(),
                                mRecordData.getMobileDisconNofitifcation(),
                                mRecordData.getMobileVibrator(),
                                mRecordData.getMobileLight());
                    }

                    if (mRecordData.getMobileAlarm3Min()){
                        mHandler.postDelayed(autoCloseAlarm8, ALARM_DURATION);
                    }
                    break;
            }

            // The broadcast goes out after the alarm started, and also when the index matched no
            // case.
            onFindButtonBroadCast(deviceIndex);
        }
    }

    /**
     * For the slot this removes any pending auto-close, stops the sound and broadcasts the find
     * state. Indexes outside 0-7 do nothing.
     */
    private void closeLocalAlarm(int deviceIndex) {
        switch (deviceIndex) {
            case 0:
                mHandler.removeCallbacks(autoCloseAlarm1);
                mLocalAlarmManager.closeLocalAlarm();
                onFindButtonBroadCast(0);
                break;
            case 1:
                mHandler.removeCallbacks(autoCloseAlarm2);
                mLocalAlarmManager2.closeLocalAlarm();
                onFindButtonBroadCast(1);
                break;
            case 2:
                mHandler.removeCallbacks(autoCloseAlarm3);
                mLocalAlarmManager3.closeLocalAlarm();
                onFindButtonBroadCast(2);
                break;
            case 3:
                mHandler.removeCallbacks(autoCloseAlarm4);
                mLocalAlarmManager4.closeLocalAlarm();
                onFindButtonBroadCast(3);
                break;
            case 4:
                mHandler.removeCallbacks(autoCloseAlarm5);
                mLocalAlarmManager5.closeLocalAlarm();
                onFindButtonBroadCast(4);
                break;
            case 5:
                mHandler.removeCallbacks(autoCloseAlarm6);
                mLocalAlarmManager6.closeLocalAlarm();
                onFindButtonBroadCast(5);
                break;
            case 6:
                mHandler.removeCallbacks(autoCloseAlarm7);
                mLocalAlarmManager7.closeLocalAlarm();
                onFindButtonBroadCast(6);
                break;
            case 7:
                mHandler.removeCallbacks(autoCloseAlarm8);
                mLocalAlarmManager8.closeLocalAlarm();
                onFindButtonBroadCast(7);
                break;
        }
    }

    // stop alarm
    private void closeLocalAlarm(final String deviceAddress) {
        // The address is turned into a slot code first. An unknown address gives 6 or 7, which
        // close the seventh or eighth manager, while 8 to 11 and -1 do nothing.
        final int devIndex = getBleDeviceIndex(deviceAddress);
        switch (devIndex) {
            case 0:
                mHandler.removeCallbacks(autoCloseAlarm1);
                mLocalAlarmManager.closeLocalAlarm();
                onFindButtonBroadCast(0);
                break;
            case 1:
                mHandler.removeCallbacks(autoCloseAlarm2);
                mLocalAlarmManager2.closeLocalAlarm();
                onFindButtonBroadCast(1);
                break;
            case 2:
                mHandler.removeCallbacks(autoCloseAlarm3);
                mLocalAlarmManager3.closeLocalAlarm();
                onFindButtonBroadCast(2);
                break;
            case 3:
                mHandler.removeCallbacks(autoCloseAlarm4);
                mLocalAlarmManager4.closeLocalAlarm();
                onFindButtonBroadCast(3);
                break;
            case 4:
                mHandler.removeCallbacks(autoCloseAlarm5);
                mLocalAlarmManager5.closeLocalAlarm();
                onFindButtonBroadCast(4);
                break;
            case 5:
                mHandler.removeCallbacks(autoCloseAlarm6);
                mLocalAlarmManager6.closeLocalAlarm();
                onFindButtonBroadCast(5);
                break;
            case 6:
                mHandler.removeCallbacks(autoCloseAlarm7);
                mLocalAlarmManager7.closeLocalAlarm();
                onFindButtonBroadCast(6);
                break;
            case 7:
                mHandler.removeCallbacks(autoCloseAlarm8);
                mLocalAlarmManager8.closeLocalAlarm();
                onFindButtonBroadCast(7);
                break;
        }
    }

    /**
     * This works like closeLocalAlarm but sends no find-button broadcast. The auto-close runnables
     * use it and broadcast afterwards, and closeAllLocalAlarm uses it without any broadcast.
     */
    private void cloaseLocAlarm(int i) {
        switch (i) {
            case 0:
                mHandler.removeCallbacks(autoCloseAlarm1);
                mLocalAlarmManager.closeLocalAlarm();
                break;
            case 1:
                mHandler.removeCallbacks(autoCloseAlarm2);
                mLocalAlarmManager2.closeLocalAlarm();
                break;
            case 2:
                mHandler.removeCallbacks(autoCloseAlarm3);
                mLocalAlarmManager3.closeLocalAlarm();
                break;
            case 3:
                mHandler.removeCallbacks(autoCloseAlarm4);
                mLocalAlarmManager4.closeLocalAlarm();
                break;
            case 4:
                mHandler.removeCallbacks(autoCloseAlarm5);
                mLocalAlarmManager5.closeLocalAlarm();
                break;
            case 5:
                mHandler.removeCallbacks(autoCloseAlarm6);
                mLocalAlarmManager6.closeLocalAlarm();
                break;
            case 6:
                mHandler.removeCallbacks(autoCloseAlarm7);
                mLocalAlarmManager7.closeLocalAlarm();
                break;
            case 7:
                mHandler.removeCallbacks(autoCloseAlarm8);
                mLocalAlarmManager8.closeLocalAlarm();
                break;
        }
    }

    /**
     * This silences slots 0-5 without broadcasting. The phone listener calls it when a call rings,
     * and onDestroy calls it too.
     */
    public void closeAllLocalAlarm() {
        for (int i = 0; i < LINK_DEVICES_MAX_NUMBER; i++) {
            cloaseLocAlarm(i);
        }
    }

    /**
     * This decodes one notification byte from the battery or the settings characteristic. For
     * battery bytes the tests below run in order, so 192 to 228 count as battery levels even
     * though bit 7 is set, and 255 is dropped before any test.
     */
    public void onDecodeRXValue(int deviceNumber, UUID characteristicUUID, String deviceAddres, int value) {
        // Bytes from any other characteristic change nothing.
        if (  characteristicUUID.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID) ) {
            // Battery level has been received
            if ( value == 255 ){
                // value 255 is ignored
            }else{
                if ( value == 128 ){ //button pressed only
                    // 128 is a plain press. A ringing phone alarm is closed; otherwise, with the
                    // camera flag on the camera broadcast goes out, and with it off the phone find
                    // alarm opens, which broadcasts by itself.
                    if (getLocalAlarm(deviceAddres)) { //if alarm going on, let off alarm.
                        closeLocalAlarm(getBleDeviceIndex(deviceAddres));
                    } else {
                        if (getCameraOpen(deviceNumber)) { //Camera open action
                            onCameraButtonBroadCast(deviceAddres);
                        } else {
                            if (getLocalAlarm(deviceAddres)) { //if alarm going on, let off alarm.
                                closeLocalAlarm(getBleDeviceIndex(deviceAddres));
                            } else { //alarm start
                                openLocalAlarm(deviceNumber, LocalAlarmManager.FIND_ALARM);
                            }
                        }
                    }
                }else if ( value == 64 ){ // remote button off single action.
                    // 64 is a plain release. CLEAR_SETFLAG resets the remote alarm flag and the
                    // find state is broadcast again, without touching the phone alarm.
                    setRemoteAlarm(deviceNumber, LocalAlarmManager.CLEAR_SETFLAG);
                    onFindButtonBroadCast(deviceNumber);
                }else if ( value < 37 && (value & 0xC0) == 0){ //Battery Level
                    // Only 0 to 36 reach here, since bits 6 and 7 are clear below 64. For example
                    // 20 stores 57, so this range maps to levels 37 to 73.
                    setBattaryValue(deviceNumber, value + 37);
                    onBatteryValueReceived(deviceNumber);
                }else if ( value >= 192 && value <= 228 ) { //Battery Level
                    // 192 & 0x3F is 0 and 228 & 0x3F is 36, so this range maps to levels 0 to 36.
                    // For example 200 stores 8.
                    setBattaryValue(deviceNumber, value & 0x3F);
                    onBatteryValueReceived(deviceNumber);
                }else if ( (value & 0x80) == 0x80 ){ // button on
                    // This branch takes 129 to 191 and 229 to 254. It matches the 128 branch,
                    // except that the find-button broadcast also goes out whenever the camera flag
                    // is off.
                    if (getLocalAlarm(deviceAddres)) { //if alarm going on, let off alarm.
                        closeLocalAlarm(getBleDeviceIndex(deviceAddres));
                    } else {
                        if (getCameraOpen(deviceNumber)) { //Camera open action
                            onCameraButtonBroadCast(deviceAddres);
                        } else {
                            if (getLocalAlarm(deviceAddres)) { //if alarm going on, let off alarm.
                                closeLocalAlarm(getBleDeviceIndex(deviceAddres));
                            } else { //alarm start
                                openLocalAlarm(deviceNumber, LocalAlarmManager.FIND_ALARM);
                            }
                            onFindButtonBroadCast(deviceNumber);
                        }
                    }
                }else if ( (value & 0x40) == 0x40 ){ //button off
                    // This branch takes 65 to 127, the bytes with bit 6 set and bit 7 clear apart
                    // from 64. It is handled the same as 64.
                    setRemoteAlarm(deviceNumber, LocalAlarmManager.CLEAR_SETFLAG);
                    onFindButtonBroadCast(deviceNumber);
                } else{
                    // Only 37 to 63 reach here. For example 50 gives (50 & 0x3F) + 37 = 87 and 63
                    // gives 100, so this range maps to levels 74 to 100.
                    setBattaryValue(deviceNumber, (value & 0x3F) + 37);
                    onBatteryValueReceived(deviceNumber);
                }
            }
        }else if(characteristicUUID.equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
            // The settings byte is stored as it came, then broadcast with the tag's address.
            setRtrivrSettingsValue(value, deviceNumber);
            onRtrivrSettingsBroadCast(deviceAddres);
        }
    }

    // Smooths the RSSI over groups of 3 samples and raises or clears the zone alarm
    public void DecodeRSSI(int deviceNumber, int values) {
        // This reads the address of the slot's stored device, so the slot must hold a device.
        String deviceAddress = getBleDeviceManager(deviceNumber).getBleDevice().getAddress();
        RssiManager tmpRssiManager = getRssiManager(deviceNumber);
        int newRSSI;
        int zoonResult;
        int newZoon;

        // RSSI_DEFAULT_VALUE marks "no reading yet", so the first sample seeds the average
        // directly.
        if(tmpRssiManager.lastRssi == RSSI_DEFAULT_VALUE){
            // The first reading is stored as it is. The buffer index stays where clearRssiValue
            // left it.
            tmpRssiManager.lastRssi = values;
        }else {
            // For example, with lastRssi -70 and samples -80, -65 and -75, the third sample gives
            // (-70 + -65 + 1) / 2 = -67, and Java's division rounds toward zero. Between folds
            // lastRssi stays the same, so two of every three readings broadcast the previous level
            // again.
            tmpRssiManager.rssiBuffer[tmpRssiManager.rssiindex++] = values;
            if(tmpRssiManager.rssiindex >= RSSI_AVERAGE_MAX){
                tmpRssiManager.rssiindex = 0;
                tmpRssiManager.lastRssi = (tmpRssiManager.lastRssi + getMaxRssiValue(tmpRssiManager.rssiBuffer, RSSI_AVERAGE_MAX) + 1) / 2;
            }
        }

        // The smoothed dBm value becomes a 0-99 level. For example -67 gives (-67 + 70) * 2 + 70 =
        // 76.
        newRSSI = getRSSIValue(tmpRssiManager.lastRssi);

        onRSSIValueReceived(deviceAddress, newRSSI);

        // With the thresholds in getRSSIZoon, the level 76 from the example is ZOON_NEAR.
        newZoon = getRSSIZoon(newRSSI);

        // The new zone is measured against the slot's zoonLevel, which onBonded loaded from the
        // tag's anti-lost setting.
        zoonResult = onRSSIZoonCompare(newZoon, tmpRssiManager.zoonLevel);

        if( zoonResult == Constant.ZOON_OUT ){
            // A zone alarm needs three ZOON_OUT results in a row while no zone alarm is on and the
            // camera flag is off. It then opens the phone alarm, writes 129 to the tag and sets
            // the zone flag, so it fires once until the signal comes back.
            if ( !getAlarmManager(deviceNumber).getZoonAlarmFlag() && !getCameraOpen(deviceNumber)){
                tmpRssiManager.newRSSICnt++;
                // The counter counts only while no zone alarm is on and the camera flag is off.
                // Any ZOON_IN or idle result resets it to 0.
                if (tmpRssiManager.newRSSICnt >= 3) {
                    tmpRssiManager.newRSSICnt = 0;

                    openLocalAlarm(deviceNumber, LocalAlarmManager.FIND_ALARM);
                    openRtrivrAlarm(deviceNumber);
                    getAlarmManager(deviceNumber).setZoonAlarmFlag(true);
                }
            }
        }else if( zoonResult == Constant.ZOON_IN ){
            tmpRssiManager.newRSSICnt = 0;
            // The phone and tag alarms are stopped only when a zone alarm started them. A find
            // alarm opened by a button press is not cleared by a return to the zone.
            if( getAlarmManager(deviceNumber).getZoonAlarmFlag() ){
                closeLocalAlarm(deviceNumber);
                closeRtrivrAlarm(deviceNumber);

                getAlarmManager(deviceNumber).setZoonAlarmFlag(false);
            }

        }else{
            // ZOON_IDLE, when either zone is at or past ZOON_DISABLE, resets the counter and
            // leaves any alarm as it is.
            tmpRssiManager.newRSSICnt = 0;
        }
        // The same object is written back to the slot's field, which keeps the changes made above.
        saveRssiManager(deviceNumber, tmpRssiManager);
    }

    public void onBatteryValueReceived(int deviceNumber) {
        // Notify the activity that we have received the battery level for a particular device
        DebugLogger.i("BleProfileService", "Battery level received: ");
        // The intent carries only the address. getBattaryPercent returns the level stored just
        // before this call.
        final Intent broadcast = new Intent(BROADCAST_BATTERY_LEVEL);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, getBleDeviceManager(deviceNumber).getBleDevice().getAddress());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * @param rssi
     * @return signal level, 99 at most
     */
    private int getRSSIValue(final int rssi) {
        // The mapping is piecewise linear: two points per dBm in the 5 dBm bands from -60 to -100,
        // one point per dBm elsewhere, and 99 at -50 or above. For example -55 gives 95, -62 gives
        // 86, -97 gives 26 and -105 gives 5.
        int rssiZoon = 0;

        if (rssi >= -50) {
            rssiZoon = 99;
        }
        else if (rssi > -60) {
            rssiZoon = rssi + 60 + 90;

        }
        else if (rssi > -65) {
            rssiZoon = (rssi+65) * 2 + 80;
        }
        else if (rssi > -70) {
            rssiZoon = (rssi+70) * 2 + 70;
        }
        else if (rssi > -75) {
            rssiZoon = (rssi+75) * 2 + 60;
        }
        else if (rssi > -80) {
            rssiZoon = (rssi+80) * 2 + 50;
        }
        else if (rssi > -85) {
            rssiZoon = (rssi+85) * 2 + 40;
        }
        else if (rssi > -90) {
            rssiZoon = (rssi+90) * 2 + 30;
        }
        else if (rssi > -95) {
            rssiZoon = (rssi+95) * 2 + 20;
        }
        else if (rssi > -100) {
            rssiZoon = (rssi+100) * 2 + 0;
        }
        else {
            rssiZoon = rssi + 110;
        }
        return rssiZoon;
    }

	private int getRSSIZoon(int rssi) {
		final int MAX = 60;
		final int MIN = 30;

		// Levels 60 to 99 count as near, 30 to 59 as middle and anything lower as far. With the
		// examples above, 86 is near and 26 is far.
		if (rssi >= MAX) {
			return Constant.ZOON_NEAR;
		} else if (rssi >= MIN && rssi < MAX) {
			return Constant.ZOON_MIDDLE;
		} else {
			return Constant.ZOON_FAR;
		}

	}

	/**
	 * Returns 0 if either zone is 4 or more. Otherwise it returns 1 (out of zone) when the new
	 * zone has reached the stored level, and 2 (in zone) when it is nearer. For example, new 1
	 * against level 1 gives 1, and new 0 against level 1 gives 2.
	 */
	private int onRSSIZoonCompare(int newZoon, int zoonLevel) {
		if (newZoon >= Constant.ZOON_DISABLE || zoonLevel >= Constant.ZOON_DISABLE) {
			return Constant.ZOON_IDLE;
		}

		if (newZoon >= zoonLevel) {
			return Constant.ZOON_OUT;
		} else {
			return Constant.ZOON_IN;
		}
	}

	public void upDateZoonLevel(String device) {
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData mRecordData = mDBmanager.readSettingsData(device);
		mDBmanager.closeDB();
		// This loads the anti-lost level from the tag's settings record into the slot's
		// RssiManager.zoonLevel, the threshold that onRSSIZoonCompare measures new zones against.
		upDateZoonLevel(device, mRecordData.getAntilostLostLevel());
		upDateZoonLevel(device, mRecordData.getAntilostLostLevel());
	}

	public void upDateZoonLevel(String device, int zoonLevel) {
		// The level is written to the slot that the address maps to. Codes with no case, 8 to 11
		// and -1, change nothing.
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

	/**
	 * This broadcasts the 0-99 level from getRSSIValue, not the raw dBm reading.
	 */
	public void onRSSIValueReceived(String device, int rssi) {
		Intent broadCastIntent = new Intent(
				BROADCAST_RSSI_VALUE);
		broadCastIntent.putExtra(
				EXTRA_DEVICE_ADDRESS,
				device);
		broadCastIntent.putExtra(
				EXTRA_RSSI_VALUE,
				rssi);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
	}

	/**
	 * readRSSI sends this on every tick for each connected slot. Only the address is included;
	 * getConnectedTime gives the stamp.
	 */
	private void onConnectionTime(String device) {
		Intent intent = new Intent(
				BROADCAST_CONNECT_TIME);
		intent.putExtra(
				EXTRA_DEVICE_ADDRESS,
				device);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Pending CONNECTED_BONDING and DISCOVERY_SEVICES messages are removed only when their obj is
	 * this slot's manager instance, compared by identity.
	 */
	private void removeDeviceHandler(int mIndex) {
		mHandler.removeMessages(CONNECTED_BONDING, getBleDeviceManager(mIndex));
		mHandler.removeMessages(DISCOVERY_SEVICES, getBleDeviceManager(mIndex));
	}

	/**
	 * This looks up the stored name for the device in the connected-record database.
	 * saveLostRecord puts it into the lost record.
	 */
	String getDeviceName(BluetoothDevice device) {
		ConnectedRecordDBManager DBmanager = new ConnectedRecordDBManager(
				mContext);
		String diviceName = DBmanager.queryDevName(device);
		DBmanager.closeDB();
		return diviceName;
	}

	/**
	 * This looks the device up by its address. The result has the same slot, free-slot or -1
	 * encoding as the String form.
	 */
	public int getBleDeviceIndex(BluetoothDevice device) {
		return getBleDeviceIndex(device.getAddress());
	}

	/**
	 * The three overloads read the slot manager's state. The device and address forms go through
	 * getBleDeviceIndex, so an unknown tag reads the state of whichever manager its code maps to.
	 */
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
		// An index of 6 and up is getBleDeviceIndex's 6 plus the first free slot, for a device not
		// added yet: it connects through that free slot. A negative index returns false without
		// connecting.
		int mIndex = getBleDeviceIndex(device);
		// An index of 6 or more is a free-slot code and becomes that slot. For example 7 becomes
		// slot 1.
		if (mIndex >= LINK_DEVICES_MAX_NUMBER) {
			mIndex -= LINK_DEVICES_MAX_NUMBER;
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
		// This returns true once the checks pass and connect was called, whether or not a link
		// follows. The result of the connect arrives in the slot's callback.
		boolean isReturn = false;
		// A null adapter means initialize failed and isBLEEnabled has not fetched one since.
		if (mBluetoothAdapter == null || device == null) {
			DebugLogger
					.w("BleProfileService",
							"BluetoothAdapter not initialized or unspecified address.");
			return isReturn;
		}

		if (!isBLEEnabled()) {
			return isReturn;
		}

		// Only slots 0 to 5 are accepted.
		if (mIndex >= LINK_DEVICES_MAX_NUMBER) {
			return isReturn;
		}

		// When isSamsung is false, the old client is closed and set to null, so the null test
		// below always creates a new one. When it is true, the old object survives closeGatt and
		// is reconnected as it is.
		closeGatt(mIndex);
		// The result is set before the switch, so any accepted index returns true.
		isReturn = true;
		switch (mIndex) {
		case 0:
			if (null == mBluetoothGatt || !isSamsung) {
				mBluetoothGatt = device.connectGatt(mContext, false,
						mGattCallback);
			}
			// connect is called on the new client too, which was created with autoConnect false.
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

	/**
	 * This walks slots 0 to 5 and applies closeGatt's isSamsung rule to each.
	 */
	public void closeAllGatt() {
		for (int mIndex = 0; mIndex < LINK_DEVICES_MAX_NUMBER; mIndex++) {
			closeGatt(mIndex);
		}
	}

	/**
	 * When isSamsung is true, the slot's gatt is only disconnected, kept, and false is returned.
	 * Otherwise it is closed and set to null under the service's lock, and true is returned only
	 * if there was a client.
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
				// This lock is the service object. The handler's DISCOVERY_SEVICES step locks the
				// handler instead.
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
	 * This is false while Bluetooth is off. Otherwise it returns the tag's reconnect setting from
	 * its settings record.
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
			// The record is written back as it was read, before the database closes.
			mDBmanager.writeSettingsData(mSettingsRecordData);
			mDBmanager.closeDB();
			isReturn = mSettingsRecordData.getMobileReconnect();
			return isReturn;
		}
	}

	/**
	 * The slot is torn down now. RECONNECT_DEVICE, carrying this slot's manager, fires 500 ms later to
	 * start the new connection.
	 */
	public void reConnect(int mIndex) {
		disconnect(mIndex);
		Message msg = new Message();
		msg.what = RECONNECT_DEVICE;
		msg.obj = getBleDeviceManager(mIndex);
		mHandler.sendMessageDelayed(msg, 500);
	}

	/**
	 * This tears a slot down without broadcasting. Callers send their own connection or error
	 * broadcast.
	 */
	public void disconnect(int mIndex) {
		// Clearing the flag makes the first battery notification after the next connect subscribe
		// to settings again.
		setRtrivrSettingsEnable(mIndex, false);
		closeGatt(mIndex);
		// The averaging starts over, so the next link's first reading seeds lastRssi.
		clearRssiValue(mIndex);
		// -1 stops readRSSI's battery counter for the slot until onBonded sets it back to 0.
		resetReadBattery(mIndex);
	}

	/**
	 * The address is mapped to a slot code first. An unknown address gives a free-slot or -1 code
	 * that the index-based methods treat by their own defaults.
	 */
	public void disconnect(String address) {
		disconnect(getBleDeviceIndex(address));
	}

	/**
	 * This removes the slot's 30 s retry runnable from mHandler. Indexes outside 0-7 do nothing.
	 */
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
		// deleteDisconnect is set before disconnecting, so onErrorReconnect treats the resulting
		// drop as a plain disconnect with no reconnect or alarm.
		setDisconnType(getBleDeviceIndex(address), deleteDisconnect);
		// The phone alarm and its find broadcast are handled while the slot still maps to the
		// address.
		closeLocalAlarm(address);
		disconnect(address);
		// The device is removed from the slot after the teardown, so disconnect above still found
		// the slot by address.
		getBleDeviceManager(getBleDeviceIndex(address)).removeBleDevice();
		removeReconnect(getBleDeviceIndex(address));
	}

	/**
	 * Types disconnectIdle to deleteDisconnect reset to disconnectIdle and report disconnected.
	 * lossDisconnect is an unexpected loss: it is recorded, and the alarm and find broadcast fire
	 * whether or not a reconnect follows. reConnectFail retries silently. Any other type is
	 * ignored.
	 */
	public void onErrorReconnect(int mIndex, BluetoothDevice device) {
		switch (getDisconnType(mIndex)) {
		// disconnectIdle, userDisconnect and deleteDisconnect all end idle with a disconnected
		// broadcast. No record or reconnect follows.
		case disconnectIdle:
			setDisconnType(mIndex, disconnectIdle);
			onDeviceDisconnected(mIndex);
			break;
		case userDisconnect:
			setDisconnType(mIndex, disconnectIdle);
			onDeviceDisconnected(mIndex);
			break;
		case deleteDisconnect:
			setDisconnType(mIndex, disconnectIdle);
			onDeviceDisconnected(mIndex);
			break;
		case lossDisconnect:
			// The record is saved through a message posted for 300 ms later, and reConnect's
			// message follows at 500 ms, so the location request starts before the new connection
			// attempt.
			saveLostRecord(device, mIndex);
			// The tag's reconnect setting decides between retrying and staying down. With
			// Bluetooth off getReconnect is false.
			if (getReconnect(device)) {
				reConnect(mIndex);
				// reConnectFail marks a reconnect in progress, so a further failure retries again
				// without logging another loss.
				setDisconnType(mIndex, reConnectFail);
				onDeviceConnecting(mIndex);
			} else {
				// The loss stays final: the slot is torn down and reported disconnected, and the
				// type goes back to idle.
				setDisconnType(mIndex, disconnectIdle);
				disconnect(mIndex);
				onDeviceDisconnected(mIndex);
			}
			// The disconnect alarm plays only when no call is active, because of openLocalAlarm's
			// check. It plays whichever branch ran above.
			openDisconnectAlarm(device.getAddress(), mIndex);
			onFindButtonBroadCast(mIndex);
			break;
		case reConnectFail:
			// Later drops of a retrying slot only reconnect or give up. No further loss record or
			// alarm is made.
			if (getReconnect(device)) {
				reConnect(mIndex);
				setDisconnType(mIndex, reConnectFail);
				onDeviceConnecting(mIndex);
			} else {
				DebugLogger.d("BleProfileService", "no Reconnect");
				setDisconnType(mIndex, disconnectIdle);
				onDeviceDisconnected(mIndex);
			}
			break;
		}
	}

	/**
	 * This writes 129 to the alert level under the immediate alert service, with write type
	 * no-response. It returns false for a closed gatt, an index outside 0-7, a missing service or
	 * an exception, and otherwise writeCharacteristic's result, which only says the write was
	 * started.
	 */
	private boolean openRtrivrAlarm(int mIndex) {
		boolean isReturn = false;
		int wrData = FIND_RTRIVR;
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData mRecordData = mDBmanager.readSettingsData(getBleDeviceManager(mIndex)
				.getBleDevice().getAddress());
		mDBmanager.closeDB();
		if (mRecordData.getRtrivrDisconNotification()) {
		}
		// FIND_RTRIVR 1 | ALERT_ENABLE 0x80 = 129.
		wrData |= ALERT_ENABLE;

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
		// The battery countdown restarts at 0, unless the slot is disconnected and the counter
		// holds -1.
		if (getBleDeviceManager(mIndex).getReadBattery() != -1) {
			getBleDeviceManager(mIndex).setReadBattery(0);
		}

		BluetoothGattService mService = mGatt
				.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		if (mService != null) {
			try {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				// No-response writes do not wait for an acknowledgement from the tag.
				mCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				mCharacteristic.setValue(wrData,
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				// A missing alert level characteristic makes getCharacteristic return null, so the
				// next call throws and the catch returns false.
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

	/**
	 * This writes 128 (OFF_RTRIVR 0 | 0x80) the same way. getService is called directly on
	 * getBleGattManager's result, so the slot must have an open gatt.
	 */
	private boolean closeRtrivrAlarm(int mIndex) {
		boolean isReturn = false;
		int wrData = OFF_RTRIVR;
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(
				mContext);
		BleSettingsRecordData mRecordData = mDBmanager.readSettingsData(getBleDeviceManager(mIndex)
				.getBleDevice().getAddress());
		mDBmanager.closeDB();
		if (mRecordData.getRtrivrDisconNotification()) {
		}
		wrData |= ALERT_ENABLE;

		// An index outside 0-7 gives slot 0's gatt through the default.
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

	/**
	 * This thread waits for one Baidu fix and then adds the lost record. The constructor opens the
	 * Baidu client on the thread that creates it, the handler's thread, and clears
	 * isRequestSingleUpdate; run polls the flag without sleeping and closes the client afterwards.
	 */
	private class getBaiduMapLocation extends Thread {

		LostRecordData mLostRecordData;

		boolean isStartLocation = false;

		public getBaiduMapLocation(LostRecordData mLostRecordData) {
			this.mLostRecordData = mLostRecordData;
			setName("getBaiduMapLocation");
			// openBaiduLocation returns true in every case, so the loop in run always starts.
			isStartLocation = openBaiduLocation();
		}

		@Override
		public void run() {
			// wait until the Baidu listener reports a location, then store the record
			while (isStartLocation) {
				// isRequestSingleUpdate is volatile, so this loop sees the listener's write.
				if (isRequestSingleUpdate) {
					LostRecordDBManager mLostRecordDB = new LostRecordDBManager(
							mContext);
					// The flag was set after locData was filled, so these coordinates come from
					// the fix that ended the wait.
					mLostRecordData.setLatitude(Double.toString(BleProfileService.this.locData.latitude));
					mLostRecordData
							.setLongitude(Double.toString(BleProfileService.this.locData.longitude));
					mLostRecordDB.addLostRecord(mLostRecordData);
					mLostRecordDB.closeDB();
					break;
				}
			}
			// The client is released after the record is stored, and also after the loop exits
			// without storing.
			closeBaiduLocation();
		}
	}

	/**
	 * The device must resolve to a slot with an open gatt, because getService runs outside the
	 * try. A missing characteristic is caught and gives false. The value is one unsigned byte at
	 * offset 0. The enabled and disabled cases differ only in that byte.
	 */
	public boolean setRtrivrConNotification(String device, boolean enableFlag) {
		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(getBleDeviceIndex(device));
		BluetoothGattService mService = mGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		try {
			if (mService != null) {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				// CONNOTICIFICATION_ON is 33 and CONNOTICIFICATION_OFF is 32.
				if (enableFlag) {
					mCharacteristic.setValue(CONNOTICIFICATION_ON, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				} else {
					mCharacteristic.setValue(CONNOTICIFICATION_OFF, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				}
				isReturn = mGatt.writeCharacteristic(mCharacteristic);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isReturn;
	}

	/**
	 * This writes 17 or 16 to the alert level in the same way as setRtrivrConNotification. The
	 * slot must have an open gatt, because getService runs before the try.
	 */
	public boolean setRtrivrReconnect(String device, boolean enableFlag) {
		boolean isReturn = false;
		// An address in no slot gives a code that getBleGattManager maps to the seventh, eighth or
		// first gatt.
		BluetoothGatt mGatt =  getBleGattManager(getBleDeviceIndex(device));
		BluetoothGattService mService = mGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		try {
			if (mService != null) {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				if (enableFlag) {
					mCharacteristic.setValue(DISCON_RECONNECT, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				} else {
					mCharacteristic.setValue(DISCON_NORECONNECT, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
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
	 * This writes 128 or 0 to the alert level in the same way. The slot must have an open gatt.
	 */
	public boolean setRtrivrDisconNotification(String device, boolean enableFlag) {
		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(getBleDeviceIndex(device));
		BluetoothGattService mService = mGatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID);
		try {
			if (mService != null) {
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
				mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				// DISCONNOTICIFICATION_ON is 128 and DISCONNOTICIFICATION_OFF is 0.
				if (enableFlag) {
					mCharacteristic.setValue(DISCONNOTICIFICATION_ON, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				} else {
					mCharacteristic.setValue(DISCONNOTICIFICATION_OFF, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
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
	 * This turns on notifications from the settings characteristic. It returns false when the
	 * service is missing or a step throws, and otherwise writeDescriptor's result, which
	 * onCharacteristicChanged stores as the settings flag.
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
				// The local enable only routes notifications to the callback. The descriptor write
				// below asks the tag to send them.
				mGatt.setCharacteristicNotification(mCharacteristic,true);

				BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(RTRIVR_SETTINGS_CHARACTERISTIC_CONFIG);
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// The write's result is reported to onDescriptorWrite, where the shared UUID makes
				// it log like the battery one.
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
	 * This writes byte 1 to the product type characteristic without asking for a response. It
	 * returns false when the gatt is closed, the service is missing or a step throws.
	 */
	public boolean writeProductTypeID(int devIndex) {
		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(devIndex);
		// The CONNECTED_BONDING message can arrive after the slot's gatt was closed, which makes
		// this null.
		if (mGatt != null) {
			BluetoothGattService mService = mGatt.getService(PRODUCT_TYPE_SERVICE_UUID);
			if (mService != null) {
				try {
					BluetoothGattCharacteristic mCharacteristic = mService.getCharacteristic(PRODUCT_TYPE_CHARACTERISTIC_UUID);
					mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					// This is the byte value 1 as an unsigned 8-bit integer at offset 0.
					mCharacteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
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
	 * This returns false for a closed gatt or an index outside 0-7, and otherwise
	 * discoverServices' result. The services then arrive in the slot's onServicesDiscovered.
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
	 * This subscribes to battery level notifications: a local enable, then the config descriptor
	 * write. The gatt is used without a null check, so the slot must have one open, and a missing
	 * characteristic or descriptor is caught and gives false.
	 */
	public boolean battaryNotificationEnable(int devIndex) {

		boolean isReturn = false;
		BluetoothGatt mGatt =  getBleGattManager(devIndex);
        // A tag without the battery service gets false and no subscription.
        BluetoothGattService mService = mGatt.getService(BATTERY_SERVICE_UUID);
		if (mService != null) {
			try {
				DebugLogger.d("BleProfileService", "enable mBatteryCharacteristic AntiLost");
				BluetoothGattCharacteristic mCharacteristic = mService
						.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC_UUID);
				// This runs after every successful product type write, and again on each timer
				// tick once the battery counter reaches READ_BATTERY_DELAY.
				mGatt.setCharacteristicNotification(mCharacteristic,
						true);

				BluetoothGattDescriptor descriptor = mCharacteristic
						.getDescriptor(BATTERY_CLIENT_CHARACTERISTIC_CONFIG);
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// writeDescriptor returns false while another GATT operation is still pending on
				// this gatt, and that result is passed straight back.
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
	 * -1 stops readRSSI from counting battery ticks for the slot.
	 */
	private void resetReadBattery(int devIndex) {
        getBleDeviceManager(devIndex).setReadBattery(-1);
	}

	/**
	 * This runs once per timer tick on mHandler's thread. For each open gatt in STATE_CONNECTED it
	 * reads RSSI if the gatt's device is the selected one, broadcasts the connect-time event and
	 * advances the battery counter.
	 */
	public void readRSSI() {

		if (mBluetoothGatt != null) {
			if (getGattConnectState(0) == STATE_CONNECTED) {
				// The unbraced if covers only readRemoteRssi. The connect-time broadcast and
				// battery counting below run for every connected slot.
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt.getDevice().getAddress()))
				mBluetoothGatt.readRemoteRssi();
				onConnectionTime(mBluetoothGatt.getDevice().getAddress());

				// Counting is skipped while the counter is -1. Only onBonded sets it back to 0,
				// and openRtrivrAlarm resets it only when it is not -1.
				if (getBleDeviceManager(0).getReadBattery() != -1) {
                    getBleDeviceManager(0).addReadBattery();
					// For example, with a bond and the timer's first tick 3 s later, the counter
					// reaches 60 about a minute after that and battery notifications are
					// re-enabled on that tick. This method does not reset the counter.
					if (getBleDeviceManager(0).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(0);
					}
				}
			}
		}

		// Slot 1 follows the same steps as slot 0, with index 1 for the state, manager and battery
		// calls.
		if (mBluetoothGatt2 != null) {
			if (getGattConnectState(1) == STATE_CONNECTED) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt2.getDevice().getAddress()))
				mBluetoothGatt2.readRemoteRssi();
				onConnectionTime(mBluetoothGatt2.getDevice().getAddress());

				if (getBleDeviceManager(1).getReadBattery() != -1) {
                    getBleDeviceManager(1).addReadBattery();
					if (getBleDeviceManager(1).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(1);
					}
				}
			}

		}

		if (mBluetoothGatt3 != null) {
			if (getGattConnectState(2) == STATE_CONNECTED) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt3.getDevice().getAddress()))
				mBluetoothGatt3.readRemoteRssi();
				onConnectionTime(mBluetoothGatt3.getDevice().getAddress());

				if (getBleDeviceManager(2).getReadBattery() != -1) {
                    getBleDeviceManager(2).addReadBattery();
					if (getBleDeviceManager(2).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(2);
					}
				}
			}
		}

		if (mBluetoothGatt4 != null) {
			if (getGattConnectState(3) == STATE_CONNECTED) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt4.getDevice().getAddress()))
				mBluetoothGatt4.readRemoteRssi();
				onConnectionTime(mBluetoothGatt4.getDevice().getAddress());

				if (getBleDeviceManager(3).getReadBattery() != -1) {
                    getBleDeviceManager(3).addReadBattery();
					if (getBleDeviceManager(3).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(3);
					}
				}
			}
		}

		if (mBluetoothGatt5 != null) {
			if (getGattConnectState(4) == STATE_CONNECTED) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt5.getDevice().getAddress()))
				mBluetoothGatt5.readRemoteRssi();
				onConnectionTime(mBluetoothGatt5.getDevice().getAddress());

				if (getBleDeviceManager(4).getReadBattery() != -1) {
                    getBleDeviceManager(4).addReadBattery();
					if (getBleDeviceManager(4).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(4);
					}
				}
			}
		}

		if (mBluetoothGatt6 != null) {
			if (getGattConnectState(5) == STATE_CONNECTED) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt6.getDevice().getAddress()))
				mBluetoothGatt6.readRemoteRssi();
				onConnectionTime(mBluetoothGatt6.getDevice().getAddress());

				if (getBleDeviceManager(5).getReadBattery() != -1) {
                    getBleDeviceManager(5).addReadBattery();
					if (getBleDeviceManager(5).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(5);
					}
				}
			}
		}

		if (mBluetoothGatt7 != null) {
			if (getGattConnectState(6) == STATE_CONNECTED) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt7.getDevice().getAddress()))
				mBluetoothGatt7.readRemoteRssi();
				onConnectionTime(mBluetoothGatt7.getDevice().getAddress());

				if (getBleDeviceManager(6).getReadBattery() != -1) {
                    getBleDeviceManager(6).addReadBattery();
					if (getBleDeviceManager(6).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(6);
					}
				}
			}
		}

		if (mBluetoothGatt8 != null) {
			if (getGattConnectState(7) == STATE_CONNECTED) {
				if (mDeviceSelected != null && mDeviceSelected.equals(mBluetoothGatt8.getDevice().getAddress()))
				mBluetoothGatt8.readRemoteRssi();
				onConnectionTime(mBluetoothGatt8.getDevice().getAddress());

				if (getBleDeviceManager(7).getReadBattery() != -1) {
                    getBleDeviceManager(7).addReadBattery();
					if (getBleDeviceManager(7).getReadBattery() >= READ_BATTERY_DELAY) {
						battaryNotificationEnable(7);
					}
				}
			}
		}
	}

	/**
	 * Each RssiManager is reset, so every slot's next reading seeds lastRssi.
	 */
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

	/**
	 * This resets one slot's averaging and is used by disconnect.
	 */
	private void clearRssiValue(int devIndex){
		getRssiManager(devIndex).clearRssiValue();
	}

	/**
	 * This returns the largest of the first rssiSize values, starting from -200. For example -80,
	 * -65 and -75 give -65, and the <= comparison lets a later equal value replace an earlier one.
	 */
	private int getMaxRssiValue(int[] rssiValue, int rssiSize) {
		int maxValue = RSSI_DEFAULT_VALUE;
		for (int i = 0; i < rssiSize; i++) {
			if (maxValue <= rssiValue[i])
				maxValue = rssiValue[i];
		}
		return maxValue;
	}

	/**
	 * Location is started from the handler as APPLY_LOCATION after 300 ms rather than inline.
	 */
	public void startApplyLocation() {
		Message message = new Message();
		message.what = APPLY_LOCATION;
		mHandler.sendMessageDelayed(message, 300);
	}

	/**
	 * The device parameter is not used. The slot's device manager travels as SAVE_LOSTRECORD, posted
	 * after 300 ms.
	 */
	public void saveLostRecord(BluetoothDevice device, int devIndex) {
		Message message = new Message();
		message.what = SAVE_LOSTRECORD;
		message.obj = getBleDeviceManager(devIndex);
		mHandler.sendMessageDelayed(message, 300);
	}

	/**
	 * This builds a lost record with the stored device name and the loss time, then starts a
	 * location thread chosen by Constant.SelectMap. That thread adds the record to the database
	 * once a fix arrives.
	 */
	private void saveLostRecord(BluetoothDevice device) {
		LostRecordData mLostRecordData = new LostRecordData();
		mLostRecordData.setLostDevName(getDeviceName(device));
		// The time is formatted as yyyy-MM-dd-HH:mm:ss in the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String lostTime = formatter.format(curDate);
		mLostRecordData.setLostTime(lostTime);
		// The helper thread's constructor runs here on mHandler's thread and starts the location
		// request. Only the wait and the database write run on the new thread.
		if (Constant.SelectMap == Constant.BAIDU_MAP) {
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
		// This acts only for the platform source. initialGoogleLocation must come first, because
		// it creates mLocationManager when GPS is on.
		if (Constant.SelectMap != Constant.BAIDU_MAP) {
			isGoogleMapEnable = initialGoogleLocation();
			startGoogleLocation(true);
		}
	}

	/**
	 * This stops the active source: it unregisters the Baidu listener or removes the platform
	 * listener's updates.
	 */
	private void closeLocation() {
		if (Constant.SelectMap == Constant.BAIDU_MAP) {
			closeBaiduLocation();
		} else {
			stopGoogleLocation();
		}
	}

	/**
	 * This matches openBaiduLocation() except that isRequestSingleUpdate keeps its current value.
	 */
	public boolean openBaiduLocation(boolean isStart) {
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
		// The flag is cleared before the new client starts, so only a fix from this client ends
		// the waiting thread's loop.
		isRequestSingleUpdate = false;
		if (mLocClient == null) {
			mLocClient = new LocationClient(this.mContext);
			locData = new LocationData();
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// The client is asked for a fix every 1000 ms, with GPS on and coordinates in bd09ll,
			// until closeBaiduLocation releases it.
			option.setScanSpan(1000);

			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		return true;
	}

	/**
	 * This unregisters the listener and drops the client reference. locData keeps the last
	 * coordinates.
	 */
	private void closeBaiduLocation() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient = null;
		}
	}

	public void sendKeyIntent() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The key press is sent on a new thread, because Instrumentation's synchronous key
				// injection may not be called from the main thread.
				new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_VOLUME_UP);
			}
		}).start();
	}

	// toggles the GPS provider
	private void openGPSSettings() {
		// This toggles the GPS provider: on becomes off and off becomes on.
		if (getGpsEnable()) {
			Settings.Secure.setLocationProviderEnabled(getContentResolver(),
					LocationManager.GPS_PROVIDER, false);
		} else {
			Settings.Secure.setLocationProviderEnabled(getContentResolver(),
					LocationManager.GPS_PROVIDER, true);
		}
	}

	/**
	 * This returns the last fix stored in mLocation, which may be null.
	 */
	private Location getGoogleLostLocation() {
		return mLocation;
	}

	/**
	 * This returns false when GPS is off. The first call with GPS on builds the location manager,
	 * picks the best enabled provider for fine accuracy at low power, and seeds mLocation with
	 * that provider's last known fix. Later calls return true without changes.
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
				// getLastKnownLocation can return null. getGoogleMapLocation reads mLocation only
				// after onLocationChanged has replaced it.
				mLocation = mLocationManager.getLastKnownLocation(provider);
				return true;
			}
		}
		return true;
	}

	/**
	 * This matches startGoogleLocation() except that isRequestSingleUpdate keeps its current
	 * value.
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

	/**
	 * The flag is cleared, then one GPS fix is requested. Without GPS this returns false, and
	 * mLocationManager must already exist.
	 */
	public boolean startGoogleLocation() {
		isRequestSingleUpdate = false;
		isGoogleMapEnable = getGpsEnable();
		if (!isGoogleMapEnable) {
			DebugLogger.i("googlemap", "gps is enable");
			return false;
		} else {
			// With a null looper, the listener is called on the looper of the calling thread, here
			// the handler's thread.
			mLocationManager.requestSingleUpdate(
					LocationManager.GPS_PROVIDER, mLocationListener, null);
		}
		return true;
	}

	/**
	 * Pending single-update requests for mLocationListener are removed. Nothing happens before a
	 * manager exists.
	 */
	private void stopGoogleLocation() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mLocationListener);
	}

	/**
	 * This reads whether the GPS provider is enabled in the system settings.
	 */
	private boolean getGpsEnable() {
		return Settings.Secure.isLocationProviderEnabled(getContentResolver(),
				LocationManager.GPS_PROVIDER);
	}

	/**
	 * Baidu needs an available network, and the platform source needs GPS. The handler checks this
	 * before each location step.
	 */
	private boolean checkLocationOpen() {
		if (Constant.SelectMap == Constant.BAIDU_MAP) {
			return isOpenNetwork();
		} else {
			return getGpsEnable();
		}
	}

	private boolean isOpenNetwork() {

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that counts as no network.
		return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable() : false ;
	}

    /*** check if the bluetooth device is on ***/
    private boolean isBLEEnabled() {
        // The adapter is fetched lazily if initialize did not get one.
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager.getAdapter();
        }
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    private boolean checkIsSamsung(){
        String brand=Build.BRAND;
        DebugLogger.e("BleProfileService", " brand:"+brand);
        // The brand is lower-cased before the comparison, so any letter case matches.
        return brand.toLowerCase().equals("samsung");
    }

    /**
     * This opens a fresh client for slot 0's stored device, replacing any old one.
     * RECONNECT_DEVICE (when isSamsung is false) and runnableReconnect call it, and it only logs
     * if the slot has no device.
     */
    public void connectGatt() {
        if(bleDeviceManager1.getBleDeviceExist() && bleDeviceManager1.getBleDevice() != null) {
            if (mBluetoothGatt != null) {
                // The old client is released before the new connectGatt, so two callbacks for slot
                // 0 are not both alive.
                mBluetoothGatt.close();
                mBluetoothGatt.disconnect();
                mBluetoothGatt = null;
            }
            mBluetoothGatt = bleDeviceManager1.getBleDevice().connectGatt(mContext, false,
                    mGattCallback);
            // connect is called on the new client, which was created with autoConnect false.
            mBluetoothGatt.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager1 is null, please reset the bluetoothDevice");
        }
    }

    /**
     * This works like connectGatt for slot 1, with mGattCallback2. connectGatt3 to connectGatt8
     * repeat it for slots 2 to 7.
     */
    public void connectGatt2() {
        if(bleDeviceManager2.getBleDeviceExist() && bleDeviceManager2.getBleDevice() != null) {
            if (mBluetoothGatt2 != null) {
                mBluetoothGatt2.close();
                mBluetoothGatt2.disconnect();
                mBluetoothGatt2 = null;
            }
            mBluetoothGatt2 = bleDeviceManager2.getBleDevice().connectGatt(mContext, false,
                    mGattCallback2);
            mBluetoothGatt2.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager2 is null, please reset the bluetoothDevice");
        }
    }

    public void connectGatt3() {
        if(bleDeviceManager3.getBleDeviceExist() && bleDeviceManager3.getBleDevice() != null) {
            if (mBluetoothGatt3 != null) {
                mBluetoothGatt3.close();
                mBluetoothGatt3.disconnect();
                mBluetoothGatt3 = null;
            }
            mBluetoothGatt3 = bleDeviceManager3.getBleDevice().connectGatt(mContext, false,
                    mGattCallback3);
            mBluetoothGatt3.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager3 is null, please reset the bluetoothDevice");
        }
    }

    public void connectGatt4() {
        if(bleDeviceManager4.getBleDeviceExist() && bleDeviceManager4.getBleDevice() != null) {
            if (mBluetoothGatt4 != null) {
                mBluetoothGatt4.close();
                mBluetoothGatt4.disconnect();
                mBluetoothGatt4 = null;
            }
            mBluetoothGatt4 = bleDeviceManager4.getBleDevice().connectGatt(mContext, false,
                    mGattCallback4);
            mBluetoothGatt4.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager4 is null, please reset the bluetoothDevice");
        }
    }

    public void connectGatt5() {
        if(bleDeviceManager5.getBleDeviceExist() && bleDeviceManager5.getBleDevice() != null) {
            if (mBluetoothGatt5 != null) {
                mBluetoothGatt5.close();
                mBluetoothGatt5.disconnect();
                mBluetoothGatt5 = null;
            }
            mBluetoothGatt5 = bleDeviceManager5.getBleDevice().connectGatt(mContext, false,
                    mGattCallback5);
            mBluetoothGatt5.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager5 is null, please reset the bluetoothDevice");
        }
    }

    public void connectGatt6() {
        if(bleDeviceManager6.getBleDeviceExist() && bleDeviceManager6.getBleDevice() != null) {
            if (mBluetoothGatt6 != null) {
                mBluetoothGatt6.close();
                mBluetoothGatt6.disconnect();
                mBluetoothGatt6 = null;
            }
            mBluetoothGatt6 = bleDeviceManager6.getBleDevice().connectGatt(mContext, false,
                    mGattCallback6);
            mBluetoothGatt6.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager6 is null, please reset the bluetoothDevice");
        }
    }

    public void connectGatt7() {
        if(bleDeviceManager7.getBleDeviceExist() && bleDeviceManager7.getBleDevice() != null) {
            if (mBluetoothGatt7 != null) {
                mBluetoothGatt7.close();
                mBluetoothGatt7.disconnect();
                mBluetoothGatt7 = null;
            }
            mBluetoothGatt7 = bleDeviceManager7.getBleDevice().connectGatt(mContext, false,
                    mGattCallback7);
            mBluetoothGatt7.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager7 is null, please reset the bluetoothDevice");
        }
    }

    public void connectGatt8() {
        if(bleDeviceManager8.getBleDeviceExist() && bleDeviceManager8.getBleDevice() != null) {
            if (mBluetoothGatt8 != null) {
                mBluetoothGatt8.close();
                mBluetoothGatt8.disconnect();
                mBluetoothGatt8 = null;
            }
            mBluetoothGatt8 = bleDeviceManager8.getBleDevice().connectGatt(mContext, false,
                    mGattCallback8);
            mBluetoothGatt8.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager8 is null, please reset the bluetoothDevice");
        }
    }

    /**
     * This thread is the platform location counterpart of getBaiduMapLocation. It waits for one
     * GPS fix, then adds the lost record with mLocation's coordinates.
     */
    private class getGoogleMapLocation extends Thread{
        LostRecordData mLostRecordData;
        boolean isStartLocation = false;
        /**
         * The constructor runs on the handler's thread, so the single update below is delivered on
         * that looper.
         */
        public getGoogleMapLocation(LostRecordData recordData){
            mLostRecordData = recordData;
            this.setName("getGoogleMapLocation");
            initialGoogleLocation();
            // With GPS off this is false, so run skips the loop and no record is written.
            isStartLocation = startGoogleLocation();
        }

        @Override
        public void run() {
            // busy-wait until a location update arrives, then store it once
            while (isStartLocation){
                // onLocationChanged sets this volatile flag after it stores mLocation, so
                // mLocation below holds the new fix.
                if (isRequestSingleUpdate) {
                    LostRecordDBManager mLostRecordDB = new LostRecordDBManager(mContext);
                    // mLocation comes from onLocationChanged, so it is not null once the flag is
                    // set.
                    mLostRecordData.setLatitude(Double.toString(mLocation.getLatitude()));
                    mLostRecordData.setLongitude(Double.toString(mLocation.getLongitude()));
                    mLostRecordDB.addLostRecord(mLostRecordData);
                    mLostRecordDB.closeDB();
                    break;
                }
            }
            // The platform listener's updates are removed after the record is stored, and also
            // when the loop did not run.
            stopGoogleLocation();
        }
    }

}

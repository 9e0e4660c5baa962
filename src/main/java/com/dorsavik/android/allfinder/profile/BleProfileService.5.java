package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import com.dorsavik.android.allfinder.database.SettingsRecordDBManager;
import com.dorsavik.android.allfinder.proximity.LocalAlarmManager;
import com.dorsavik.android.allfinder.utility.Constant;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class BleProfileService extends Service{

	private BluetoothAdapter mBluetoothAdapter;



	private boolean isSamsung = false;
	private String mDeviceSelected;



	private Context mContext;

	private BluetoothManager mBluetoothManager;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGatt mBluetoothGatt2;
	private BluetoothGatt mBluetoothGatt3;
	private BluetoothGatt mBluetoothGatt4;
	private BluetoothGatt mBluetoothGatt5;
	private BluetoothGatt mBluetoothGatt6;
	private BluetoothGatt mBluetoothGatt7;
	private BluetoothGatt mBluetoothGatt8;



	private BleDeviceManager bleDeviceManager1;
	private BleDeviceManager bleDeviceManager2;
	private BleDeviceManager bleDeviceManager3;
	private BleDeviceManager bleDeviceManager4;
	private BleDeviceManager bleDeviceManager5;
	private BleDeviceManager bleDeviceManager6;
	private BleDeviceManager bleDeviceManager7;
	private BleDeviceManager bleDeviceManager8;



	private RssiManager rssiManager1;
	private RssiManager rssiManager2;
	private RssiManager rssiManager3;
	private RssiManager rssiManager4;
	private RssiManager rssiManager5;
	private RssiManager rssiManager6;
	private RssiManager rssiManager7;
	private RssiManager rssiManager8;



	private LocalAlarmManager mLocalAlarmManager;
	private LocalAlarmManager mLocalAlarmManager2;
	private LocalAlarmManager mLocalAlarmManager3;
	private LocalAlarmManager mLocalAlarmManager4;
	private LocalAlarmManager mLocalAlarmManager5;
	private LocalAlarmManager mLocalAlarmManager6;
	private LocalAlarmManager mLocalAlarmManager7;
	private LocalAlarmManager mLocalAlarmManager8;


	private Timer timer;
	private class MyTask extends TimerTask {
		
		/**
		 * This runs on the Timer thread. It only posts message 0, so the work happens on the
		 * thread mHandler belongs to.
		 */
		public void run() {  
			Message message = new Message();  
	        message.what = 0;  
	        mHandler.sendMessage(message);  
	    }
		
	}

	private final IBinder mBinder = new LocalBinder();




	/**
	 * Slots 0 to 7 map to the eight Gatt fields. Any other index reads slot 0.
	 */
	BluetoothGatt getBleGattManager(int device){
		BluetoothGatt BluetoothGatt = null;

		switch (device) {
		case 0:
			BluetoothGatt = mBluetoothGatt;
			break;
		case 1:
			BluetoothGatt = mBluetoothGatt2;
			break;
		case 2:
			BluetoothGatt = mBluetoothGatt3;
			break;
		case 3:
			BluetoothGatt = mBluetoothGatt4;
			break;
		case 4:
			BluetoothGatt = mBluetoothGatt5;
			break;
		case 5:
			BluetoothGatt = mBluetoothGatt6;
			break;
		case 6:
			BluetoothGatt = mBluetoothGatt7;
			break;
		case 7:
			BluetoothGatt = mBluetoothGatt8;
			break;
		default:
			BluetoothGatt = mBluetoothGatt;
			break;
		}
		return BluetoothGatt;
	}

	/**
	 * Same slot mapping as the Gatt getter. Indices outside 0 to 7 read slot 0.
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
	 * Replaces the RssiManager in a slot and drops the previous one. Indices outside 0 to 7 write
	 * slot 0.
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
	 * Indices outside 0 to 7 return the slot 0 alarm manager, which is null before
	 * createLocalAlarm and after onDestroy.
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
		
		int devIndex =  getBleDeviceIndex( devAdd) ;
		LocalAlarmManager mLocalAlarmManager = getAlarmManager(devIndex);		
		return  mLocalAlarmManager ;
	}



	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// This action string must stay identical to the one the local sender uses, spelling
		// included.
		intentFilter.addAction("BRAODCAST_CAMERA");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	/**
	 * The adapter state broadcast comes from the system, so this filter is used with
	 * Context.registerReceiver. LocalBroadcastManager only delivers broadcasts sent inside this
	 * process.
	 */
	static IntentFilter btIntetnFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;

	}

	/**
	 * Fetches the Bluetooth manager and adapter once, then rebuilds all eight BleDeviceManagers
	 * and RssiManagers, so each call discards their earlier per-device state. Returns false,
	 * before creating them, when Bluetooth is unavailable.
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


		// Each manager gets its own slot index from 0 to 7, matching the switch indices used
		// throughout.
		bleDeviceManager1  =  new BleDeviceManager(0);
		bleDeviceManager2  =  new BleDeviceManager(1);
		bleDeviceManager3  =  new BleDeviceManager(2);
		bleDeviceManager4  =  new BleDeviceManager(3);
		bleDeviceManager5  =  new BleDeviceManager(4);
		bleDeviceManager6  =  new BleDeviceManager(5);
		bleDeviceManager7  =  new BleDeviceManager(6);
		bleDeviceManager8  =  new BleDeviceManager(7);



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
		initialize();

		mContext = this;
		
		timer = new Timer();
		isSamsung = checkIsSamsung();
		// All eight Gatt slots start empty, so getBleGattManager returns null for each until
		// something assigns it.
		mBluetoothGatt = null;
		mBluetoothGatt2 = null;
		mBluetoothGatt3 = null;
		mBluetoothGatt4 = null;
		mBluetoothGatt5 = null;
		mBluetoothGatt6 = null;
		mBluetoothGatt7 = null;
		mBluetoothGatt8 = null;

		clearAllRssiValue();
		createLocalAlarm();
		startApplyLocation();

		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Two registrations are made: the local one takes in-app broadcasts, the system one takes
		// adapter state. onDestroy undoes both, along with the call-state listener.
		LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());

		registerReceiver(mBtBroadcastReceiver, btIntetnFilter());

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLogger.i("BleProfileService", "BleProfileService onDestroy service"); 

		// Stops the periodic MyTask posts so mHandler receives no more messages after teardown.
		timer.cancel();
		timer = null;

		unregisterReceiver(mBtBroadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
		TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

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
		// SelectMap 0 stops Baidu location. Any other value stops Google location.
		if (Constant.SelectMap == 0){
			closeBaiduLocation();
		} else {
			stopGoogleLocation();
		}
	}





	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_NOT_STICKY the system does not restart the service with a null intent, so a
		// null here is a caller error and is rejected.
		if (intent == null) {
			throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
		}

		DebugLogger.d("BleProfileService", "onStartCommand ");

		// A value of -1 means no button extra was sent. The service is only started and no device
		// action is taken.
		int buttonType = intent.getIntExtra("buttonType", -1);
		if(buttonType != -1) {
			if (!intent.hasExtra("bluetoothInfo")) {
				throw new UnsupportedOperationException("No device address at EXTRA_DEVICE_ADDRESS key");
			}
			final BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(intent.getStringExtra("bluetoothInfo"));

			RevButtonStartService(mDevice , buttonType);
		}

		// START_NOT_STICKY means that after the process is killed, the service is not recreated
		// until a new start request arrives.
		return START_NOT_STICKY;
	}

	private void RevButtonStartService(BluetoothDevice mDevice , int buttonType){
		int devIndex =  getBleDeviceIndex(mDevice);
		switch(buttonType)
		{
		// connect button: same as create, but an existing link is dropped first
		case 2:
			DebugLogger.d("BleProfileService", "onStartCommand CONNECT_BUTTON");
		// create button
		case 0: {
			// Case 2 falls through to here, so this check keeps a connect press from changing the
			// selected device. Only a create press records it.
			if (buttonType == 0) {
				mDeviceSelected = mDevice.getAddress();
			}
			DebugLogger.d("BleProfileService", "onStartCommand CREATE_BUTTON");
			// an index of 6 or more marks a device not added yet; subtracting 6 gives its slot
			if(devIndex>=6){
				DebugLogger.d("BleProfileService", "add Gatt new device ");
				addBleDevice(devIndex-6, mDevice);
				if(openGatt(mDevice,devIndex-6)) {
					onDeviceConnecting(devIndex-6);
				}
			}else{
				DebugLogger.d("BleProfileService", "old Gatt,can not add the one");
				//如果处于连接状态忽略
				if(getGattConnectState(devIndex) != 3) {
					if (buttonType == 2) {
						disconnect(devIndex);
					}

					if(openGatt(mDevice)) {
						onDeviceConnecting(devIndex);
						}
					}
			}
			break;
		}
		// find button
		case 4 : {
			// Find only acts on added devices, those with an index below 6. A ringing local alarm
			// is stopped. Otherwise the device is asked to alarm, and the result decides whether
			// the Rtrivr alarm is opened or closed. The broadcast is sent in every case.
			if(devIndex<6){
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
				onFindButtonBroadCast(devIndex);


			}

			break;
		}
		// power button
		case 100:{
			DebugLogger.d("BleProfileService", "onStartCommand POWER_BUTTON " + devIndex);
			closeLocalAlarm(devIndex);
			// State 1 means disconnected, so a power press reconnects. In any other state it
			// disconnects with type 1 and broadcasts the disconnect right away.
			if (getGattConnectState(devIndex) == 1) {
				if (openGatt(mDevice)) {
					onDeviceConnecting(devIndex);
				}
			}else {

				setDisconnType(devIndex, 1);

				DebugLogger.d("BleProfileService", "POWER_BUTTON ,disconnect ");
				disconnect(devIndex);
				onDeviceDisconnected(devIndex);
			}

			break;
		}
		// Registers an unadded device in its slot without opening a connection. Devices already
		// added are left alone.
		case 102: {
			if(devIndex>=6){
				addBleDevice(devIndex-6, mDevice);
			}
			break;
		}
		// camera button
		case 27 : {
			// The camera button only clears the camera-open flag for the device.
			setCameraOpen(devIndex,false);
			break;
		}
		default:
			break;
		};
	}


	@Override
	public IBinder onBind(final Intent intent) {
		DebugLogger.d("BleProfileService", "onBind");
		return mBinder;
	}




	@Override
	public boolean onUnbind(final Intent intent) {
		// Clearing the selection makes getCameraDvice return -1 until a create press selects a
		// device again.
		mDeviceSelected = null;
		DebugLogger.d("BleProfileService", "onUnbind");
		// We want the onRebind method be called if anything else binds to it again
		return true;
	}

	@Override
	public void onRebind(final Intent intent) {
		DebugLogger.d("BleProfileService", "onRebind");
	}

	public long getConnectedTime(String mDeviceAddress){
		long connectedTime = 0;
		int device = getBleDeviceIndex(mDeviceAddress);
		connectedTime = getBleDeviceManager(device).getConnectedTimeStamp();
		return connectedTime;
	}

	public void setConnectedTime(int device){
		getBleDeviceManager(device).setConnectedTimeStamp();
	}


	private void setBattaryValue(int devIndex, int value){
		getBleDeviceManager(devIndex).setBattaryValue(value);
	}


	public int getBattaryPercent(String address) {
		int percent =0;
		int devIndex = getBleDeviceIndex(address);
		percent = getBleDeviceManager(devIndex).getBattaryValue();
		return percent;
	}

	public void setRtrivrSettingsEnable(int devIndex,boolean enable) {
		DebugLogger.i("BleProfileService", "setRtrivrSettingsEnable");
		getBleDeviceManager(devIndex).setSettingEnable(enable);
	}

	public boolean getRtrivrSettingsEnable(int devIndex) {
		DebugLogger.i("BleProfileService", "getRtrivrSettingsEnable");
		return getBleDeviceManager(devIndex).getSettingEnable();
	}

	private void setRtrivrSettingsValue(int    value, int devIndex) {
		getBleDeviceManager(devIndex).setSettingValue(value);
	}

	public int getRtrivrSettingsValue(String address) {
		int value = 0;

		int devIndex = getBleDeviceIndex(address);

		value = getBleDeviceManager(devIndex).getSettingValue();

		return value;
	}
	
	
	public boolean getCameraOpen(int devIndex) {
		boolean rtnValue;
		rtnValue = getBleDeviceManager(devIndex).getCameraOpen();
		return rtnValue;
	}
	
	
	/**
	 * Returns the slot holding the selected device, or -1 when nothing is selected or no slot
	 * matches.
	 */
	private int getCameraDvice() {
		int rtrDev = -1;
		if(mDeviceSelected != null) {
			// BluetoothDevice.toString() yields the hardware address, so this compares addresses.
			if(mDeviceSelected.equals(getBleDeviceManager(0).getBleDevice().toString())) {
				rtrDev = 0;
			} else if(mDeviceSelected.equals(getBleDeviceManager(1).getBleDevice().toString())) {
				rtrDev = 1;
			} else if(mDeviceSelected.equals(getBleDeviceManager(2).getBleDevice().toString())) {
				rtrDev = 2;
			} else if(mDeviceSelected.equals(getBleDeviceManager(3).getBleDevice().toString())) {
				rtrDev = 3;
			} else if(mDeviceSelected.equals(getBleDeviceManager(4).getBleDevice().toString())) {
				rtrDev = 4;
			} else if(mDeviceSelected.equals(getBleDeviceManager(5).getBleDevice().toString())) {
				rtrDev = 5;
			} else if(mDeviceSelected.equals(getBleDeviceManager(6).getBleDevice().toString())) {
				rtrDev = 6;
			} else if(mDeviceSelected.equals(getBleDeviceManager(7).getBleDevice().toString())) {
				rtrDev = 7;
			} 
		}
		
		return rtrDev;
	}
	
	public void setCameraOpen(int device,boolean enable) {
		BleDeviceManager mBleDeviceManager = getBleDeviceManager(device);
		mBleDeviceManager.setCameraOpen(enable);
	}
	
	public void closeFindMobileAlarm(String addr) {
	
			closeLocalAlarm(addr) ;
	
	}

	protected void onServiceStarted() {
	}



	/**
	 * Out-of-range indices update slot 0, as in the getters. The state values set in this class
	 * are 1 after a disconnect or error, 2 while connecting, and 3 once bonded.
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
		default:
			bleDeviceManager1.setConnectState(state);
			break;
		}



	}


	/**
	 * Sets disconnect type 3 and stamps the connect time. The connection state itself becomes 3
	 * only in onBonded.
	 */
	public void onDeviceConnected(int device) {
		setDisconnType(device, 3);

		setConnectedTime(device);

		removeReconnect(device) ;
	}

	private void onDeviceConnecting(int device) {

		setConnectionState(device,2);

		final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_CONNECTION_STATE");
		// Receivers get the address through toString(), which for BluetoothDevice is the same
		// string getAddress() returns.
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", getBleDeviceManager(device).getBleDevice().toString());
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_CONNECTION_STATE", 2);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast);

	}


	public void onDeviceDisconnected( int device) {
		final int connect_state = 1;
		setConnectionState(device,connect_state);

		removeDeviceHandler(device);
		DebugLogger.d("BleProfileService", "Service onDeviceDisconnected");

		final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_CONNECTION_STATE");
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", getBleDeviceManager(device).getAddress());
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_CONNECTION_STATE", connect_state);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

	}



	/**
	 * Stores a settings row keyed by the device address. The database is opened and closed on
	 * every call.
	 */
	public void onBondingRequired( int device) {
		final BluetoothDevice mDevie = getBleDeviceManager(device).getBleDevice();
		final String mDeviceAddress = mDevie.toString();
		DebugLogger.v("BleProfileService", "Bond state: Bonding...");
		SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
		mDBmanager.saveNewSettings(mDeviceAddress);
		mDBmanager.closeDB();

	}

	public void onBonded(int device) {
		final BluetoothDevice mDevice = getBleDeviceManager(device).getBleDevice();
		setDisconnType(device, 3);

		setConnectionState(device,3);

		openLocalNotice(mDevice, device);

		final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_BOND_STATE");
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", mDevice.getAddress());
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_BOND_STATE", BluetoothDevice.BOND_BONDED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		
		setConnectedTime(device);
		upDateZoonLevel(mDevice.getAddress());
		// Only one periodic timer runs. Any earlier one, including the one made in onCreate, is
		// cancelled first, because a cancelled Timer cannot take new tasks.
		if (timer != null){
			timer.cancel();
			timer = null;
		} 
		
		timer = new Timer();
		// The first run comes 3000 ms after bonding, then one every 1000 ms.
		timer.schedule(new MyTask(), 3000, 1000);
		
		getBleDeviceManager(device).setReadBattery(0); 

	}

	/**
	 * The state drops to 1 and the error broadcast goes out before reConnect runs, so listeners
	 * always hear of the error before any retry.
	 */
	public void onError(int device,final String message, final int errorCode) {
		final BluetoothDevice mDevice = getBleDeviceManager(device).getBleDevice();
		setConnectionState(device, 1);

		removeDeviceHandler(device);
		final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_ERROR");
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", mDevice.getAddress());
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_ERROR_MESSAGE", message);
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_ERROR_CODE", errorCode);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		reConnect(device);		
	}

	/**
	 * Informs the user that the device is not supported. 设备服务不支持的响应
	 */
	public void onDeviceNotSupported(int device) {

		final BluetoothDevice mDevice = getBleDeviceManager(device).getBleDevice();
		removeDeviceHandler(device);

		// This is reported as a services-discovered broadcast with both service flags false. The
		// link is dropped only after the broadcast goes out.
		final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_SERVICES_DISCOVERED");
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", mDevice.getAddress());
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_SERVICE_PRIMARY", false);
		broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_SERVICE_SECONDARY", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		disconnect(device);
	}

	public void onServicesDiscovered(final BluetoothDevice mDevice, boolean optionalServicesFound) {
		DebugLogger.d("BleProfileService", "BleProfileService onServicesDiscovered");
	}

}

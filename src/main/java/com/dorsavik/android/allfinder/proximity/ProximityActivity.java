/*
 * Shows the live status of one Bluetooth LE tracker, identified by the address in the launching
 * intent, and sends the user on to maps, camera, settings or the device list. onCreate builds the
 * views, registers a local broadcast receiver for the eight actions in makeIntentFilter, then
 * starts and binds BleProfileService with the CREATE_BUTTON command. Service broadcasts whose
 * address ends with this device's address reach the on... handlers, which update the views on the
 * UI thread. onServiceConnected does the same from the service's current state once the binding
 * completes. User commands go back to the service as fresh startService intents built by
 * startBlProfileService, and onDestroy unregisters the receiver and unbinds.
 */
package com.dorsavik.android.allfinder.proximity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavik.android.allfinder.FeaturesActivity;
import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.baiduLostMap;
import com.dorsavik.android.allfinder.camerasrc.Camera;
import com.dorsavik.android.allfinder.googleLostMap;
import com.dorsavik.android.allfinder.profile.BleProfileService;
import com.dorsavik.android.allfinder.utility.Constant;
import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProximityActivity extends Activity {
    private final static String TAG = "ProximityActivity";

    // configuration
    public static final int BATTERY_MIN_LEVEL = 15;
    
    protected static final int REQUEST_ENABLE_BT = 2;
    private static final String ACTION_CAMERA_BUTTON = "com.szeureka.Rtrivr.Camera";
    private static final String ACTION_CAMERA_BUTTON2 = "android.intent.action.MAIN";
    private static final String CAMERA_PACKAGE_NAME = "com.szeureka.camerasrc";
    private static final String CAMERA_CLASS_NAME = "com.szeureka.camerasrc.Camera";
    private static final int CAMERA_WITH_DATA = 0;
    private static final int PHOTO_WITH_DATA = 0;
    
    // Bluetooth stuff
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Looked up from the adapter at the end of onCreateView. Binding callbacks arrive on the main
     * thread after onCreate returns, so onServiceConnected sees it already set.
     */
    private BluetoothDevice mBluetoothDevice;
    /**
     * mDeviceAddress comes from the BLEDEVICE extra. Every broadcast is matched against it and
     * every service command carries it; devName is only logged.
     */
    private String mDeviceAddress, devName;
    private boolean isLessBattery;
    /**
     * mFindRtrivrButton and mFindButton are looked up from the same view id, prox_find_button, so
     * the button that sends the find command is also the one that blinks.
     */
    private ImageButton mBackButton, mSettingsButton, mLocationButton, mCameraButton, mConnectButton, mFindRtrivrButton, mFindButton;
    private ProgressBar mProgressBar;
    private TextView mRSSITitleTextView, mRSSIPercentTextView, mRSSIValueTextView, mConnectionStateTextView, mConnectiondescriptTextView, mDistanceTextView, mDistancedescriptTextView, mBattaryTextView, mBattarydescripttTextView
            ,mBattaryPercentTextView,mTimeTextView,mConnectTimeTextView;
    /**
     * Custom font loaded once from assets in onViewCreated and applied to every text view looked
     * up there.
     */
    private Typeface mTypeface;
    private Context mContext;
    private AssetManager mAssetManager;
    /**
     * Blink animation built in onViewCreated; showFindButtonView starts it on mFindButton or
     * clears it.
     */
    private Animation mAnimation;
    /**
     * Fed every touch of the window by dispatchTouchEvent, so a horizontal fling anywhere on
     * screen, even one that starts over a button, reaches MyGestureDetector.
     */
    GestureDetector mGestureDetector;
    private LocalAlarmManager mLocalAlarmManager;
    
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected or onDestroy. The
     * battery, find-button and connect-time branches of the receiver and the connection and find
     * buttons check it and do nothing while it is null.
     */
    private BleProfileService mService;
    View.OnTouchListener gestureListener;
    
    /**
     * One receiver handles every action listed in makeIntentFilter and dispatches each to a
     * handler method. Because broadcasts carry a device address, the check below keeps only those
     * for this activity's device.
     */
    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String deviceAddrStr = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
            // The match is a suffix test of the broadcast's address against mDeviceAddress, so an
            // equal address passes. Broadcasts for other devices are dropped without any view
            // change.
            if (deviceAddrStr.endsWith(mDeviceAddress)) {
                // 分析广播,根据广播的抽象内容分别进行相应的函数调用
                if (BleProfileService.BROADCAST_CONNECTION_STATE.equals(action)) {
                    // If the state extra is missing, it defaults to STATE_DISCONNECTED and is treated
                    // as a disconnect.
                    final int state = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE,
                            BleProfileService.STATE_DISCONNECTED);
                    // STATE_CONNECTED only logs. The connected view is shown when the bond state
                    // reaches BOND_BONDED, or when onServiceConnected finds the GATT link up.
                    switch (state) {
                        case BleProfileService.STATE_LINK_LOSS:
                            DebugLogger.d(TAG, "STATE_LINK_LOSS");
                            onLinklossOccur();
                            break;
                        case BleProfileService.STATE_DISCONNECTED:
                            DebugLogger.d(TAG, "STATE_DISCONNECTED");
                            onDeviceDisconnected();
                            break;
                        case BleProfileService.STATE_CONNECTING:
                            DebugLogger.d(TAG, "STATE_CONNECTING");
                            onDeviceConnecting();
                            break;
                        case BleProfileService.STATE_CONNECTED:
                            DebugLogger.d(TAG, "STATE_CONNECTED");
                            break;
                        default:
                            break;
                    }
                } else if (BleProfileService.BROADCAST_SERVICES_DISCOVERED.equals(action)) {
                    // Both flags default to false, so a broadcast without the primary flag counts
                    // as an unsupported device and shows the not_supported toast.
                    final boolean primaryService = intent.getBooleanExtra(BleProfileService.EXTRA_SERVICE_PRIMARY,
                            false);
                    final boolean secondaryService = intent.getBooleanExtra(BleProfileService.EXTRA_SERVICE_SECONDARY,
                            false);
                    if (primaryService) {
                        onServicesDiscovered(secondaryService);
                    } else {
                        onDeviceNotSupported();
                    }
                } else if (BleProfileService.BROADCAST_BOND_STATE.equals(action)) {
                    // A missing extra reads as BOND_NONE, which falls to default and changes
                    // nothing.
                    final int state = intent.getIntExtra(BleProfileService.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    switch (state) {
                        case BluetoothDevice.BOND_BONDING:
                            onBondingRequired();
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            // Bonding is what switches the view to connected. First the find
                            // button's blinking is refreshed from the service, then the connection
                            // text is set and the progress bar hidden.
                            onBonded(deviceAddrStr);
                            onDeviceConnected();
                            break;
                        default:
                            break;
                    }
                } else if (BleProfileService.BROADCAST_BATTERY_LEVEL.equals(action)) {
                    if (mService != null) {
                        // The level is not read from the intent but asked of the service for this
                        // address. The low-battery check on the next lines compares that same
                        // value with 15.
                        onBatteryValueReceived(mService.getBattaryPercent(deviceAddrStr));
                        // isLessBattery is only ever set to true, so the low-battery alarm and toast
                        // fire at most once per activity instance.
                        if((mService.getBattaryPercent(deviceAddrStr))<BATTERY_MIN_LEVEL&&!isLessBattery){
                            onLessBattery();
                        }
                    }
                } else if (BleProfileService.BROADCAST_ERROR.equals(action)) {
                    final String message = intent.getStringExtra(BleProfileService.EXTRA_ERROR_MESSAGE);
                    final int errorCode = intent.getIntExtra(BleProfileService.EXTRA_ERROR_CODE, 0);
                    onError(message, errorCode);
                } else if (BleProfileService.BROADCAST_RSSI_VALUE.equals(action)) {
                    final int rssiValue = intent.getIntExtra(BleProfileService.EXTRA_RSSI_VALUE, -1);
                    onRSSIValueReceived(rssiValue);
                } else if (BleProfileService.BROADCAST_FINDBUTTON_STATE.equals(action)) {
                    if (mService != null) {
                        DebugLogger.i(TAG, "prox BROADCAST_FINDBUTTON_STATE");
                        // The intent carries an index, and the service turns it into the boolean
                        // that decides whether the find button blinks.
                        int findLogoState = intent.getIntExtra(BleProfileService.EXTRA_FINDREMOTE_INDEX, 0);
                        showFindButtonView(mService.getFindLogoState(findLogoState));
                    }
                }else if (BleProfileService.BROADCAST_CONNECT_TIME.equals(action)) {
                    if (mService != null) {
                        // The current time in whole seconds minus getConnectedTime for this
                        // address gives the elapsed value shown on screen. For example, a
                        // difference of 3725 is displayed as 1:02:05.
                        onConnectTimeReceive(((System.currentTimeMillis() / 1000)-mService.getConnectedTime(deviceAddrStr)));
                    }
                }
            }
        }
    };

    /**
     * 连接服务对象<br/>
     * 1. 当启动服务,并与此活动对象进行连接绑定时，会调用onServiceConnected函数 <br/>
     * 2. 当有意外导致服务连接错误时,或者导致服务连接中断时, 会调用onServiceDisconnected函数
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Runs once the binding completes. It brings the view into line with the service's state,
        // covering anything broadcast before this activity registered its receiver.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DebugLogger.d(TAG, "onServiceConnected");
            mService = ((BleProfileService.LocalBinder) service).getService();
            // 根据服务中的当前状态刷新界面
            if (mService.getGattConnectState(mBluetoothDevice) == BleProfileService.STATE_CONNECTED) {
                // The GATT link is already up, so show connected and fill in the battery figure at
                // once rather than waiting for the next battery broadcast. This path colours a
                // level below 15 red but does not call onLessBattery.
                onDeviceConnected();
                onBatteryValueReceived(mService.getBattaryPercent(mDeviceAddress));
            } else {
            	// When not connected, an index from 0 to 7 inclusive shows the connecting view
            	// with its progress bar. Any other index, for example a negative one, shows
            	// disconnected.
            	if (mService.getBleDeviceIndex(mBluetoothDevice)>=0 && mService.getBleDeviceIndex(mBluetoothDevice) <=7){
            		onDeviceConnecting();
            	}else{
                	onDeviceDisconnected();
            	}
            }
            // Syncs the find button's blinking with the service's stored state for this address,
            // whatever the connection state.
            showFindButtonView(mService.getFindLogoState(mBluetoothDevice.getAddress()));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            DebugLogger.d(TAG, "onServiceDisconnected");
            // Clearing the reference makes the null checks elsewhere skip service calls until a
            // new binding arrives.
            mService = null;
        }
    };

    /**
     * Lists the eight actions the receiver branches on. An action left out here would never reach
     * its branch.
     */
    private static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
        intentFilter.addAction(BleProfileService.BROADCAST_SERVICES_DISCOVERED);
        intentFilter.addAction(BleProfileService.BROADCAST_BOND_STATE);
        intentFilter.addAction(BleProfileService.BROADCAST_BATTERY_LEVEL);
        intentFilter.addAction(BleProfileService.BROADCAST_RSSI_VALUE);
        intentFilter.addAction(BleProfileService.BROADCAST_ERROR);
        intentFilter.addAction(BleProfileService.BROADCAST_FINDBUTTON_STATE);
        intentFilter.addAction(BleProfileService.BROADCAST_CONNECT_TIME);
        return intentFilter;
    }

    /**
     * Holds all of onCreate's setup. The steps are ordered so that each field exists before
     * anything reads it.
     */
    private void onCreateView(Bundle savedInstanceState) {
        mContext = this;
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feature_proximity);
        // If BLE is missing, this only shows a toast and schedules finish(); the rest of the
        // method still runs.
        ensureBLESupported();
        // isBLEEnabled also stores mBluetoothAdapter, which getRemoteDevice further down needs, so
        // this call must stay ahead of that line. If Bluetooth is off, the system enable prompt
        // starts but setup carries on without waiting for it.
        if (!isBLEEnabled()) {
            showBLEDialog();
        }

        // A single listener serves all six buttons and switches on the view id.
        proximityButtonClickListener mButtonClickListener = new proximityButtonClickListener();
        mBackButton = (ImageButton)findViewById(R.id.prox_backdevicelist_button);
        mSettingsButton = (ImageButton)findViewById(R.id.prox_settings_button);
        mLocationButton = (ImageButton)findViewById(R.id.prox_location_button);
        mCameraButton = (ImageButton)findViewById(R.id.prox_camera_button);
        mConnectButton = (ImageButton)findViewById(R.id.prox_connection_button);
        mFindRtrivrButton = (ImageButton)findViewById(R.id.prox_find_button);
        mBackButton.setOnClickListener(mButtonClickListener);
        mSettingsButton.setOnClickListener(mButtonClickListener);
        mLocationButton.setOnClickListener(mButtonClickListener);
        mCameraButton.setOnClickListener(mButtonClickListener);
        mConnectButton.setOnClickListener(mButtonClickListener);
        mFindRtrivrButton.setOnClickListener(mButtonClickListener);
        
        
        // The launching intent must carry extras with BLEDEVICE, the address used throughout, and
        // BLENAME.
        Intent intent = getIntent();
        Bundle bl = intent.getExtras();
        mDeviceAddress = bl.getString(Constant.BLEDEVICE);
        DebugLogger.d(TAG, "DEVICE: " + mDeviceAddress);
        devName = bl.getString(Constant.BLENAME);
        DebugLogger.d(TAG, "NAME: " + devName);

        // Views are looked up before the receiver is registered below, so no handler can touch a
        // view field that is still null.
        onViewCreated(savedInstanceState);
        // 注册广播的接收对象
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());

        // 开启服务
        final Intent ServiceIntent = new Intent();
        // 将设备地址作为参数传入服务
        ServiceIntent.putExtra(Constant.BLUETOOTH_INFO, mDeviceAddress);
        
        // 将要启动功能的类型作为参数传入服务
        ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.CREATE_BUTTON);
        // The service is started before binding. The bind uses flags 0, without BIND_AUTO_CREATE,
        // so it attaches only to a service that startService has created, and the started service
        // keeps running after the unbind in onDestroy.
        ServiceIntent.setClass(mContext, BleProfileService.class);
        startService(ServiceIntent);
        // 绑定Service
        bindService(ServiceIntent, mServiceConnection, 0);

        // Needs mBluetoothAdapter, set by isBLEEnabled above. The resulting device object is read
        // later by onServiceConnected.
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(mDeviceAddress);
        
        mLocalAlarmManager = new LocalAlarmManager(mContext);
        
        // Gesture detection is wired through dispatchTouchEvent rather than through a view
        // listener.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        };
    }
    
    /**
     * Each command to the service is a new startService intent carrying the device address and a
     * button type. Callers pass the address, not a name, as the first argument.
     */
    public void startBlProfileService(String mDeviceName, int ServiceButton){
        Intent ServiceIntent = new Intent();
        // 将设备地址作为参数传入服务
        ServiceIntent.putExtra(Constant.BLUETOOTH_INFO, mDeviceName);
        
        // 将要启动功能的类型作为参数传入服务
        ServiceIntent.putExtra(Constant.BUTTON_TYPE, ServiceButton);
        ServiceIntent.setClass(mContext, BleProfileService.class);
        
        startService(ServiceIntent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateView(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLogger.d(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogger.d(TAG, "onResume");
        
        // Runs on every return to the foreground, including the first one right after onCreate has
        // sent CREATE_BUTTON.
        startBlProfileService(mDeviceAddress, Constant.CLOSECAMERA_BUTTON);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLogger.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLogger.d(TAG, "onStop");
    }

    /**
     * The receiver and the binding are released before super.onDestroy, so no broadcast reaches a
     * handler whose views are being torn down.
     */
    @Override
    protected void onDestroy() {
        DebugLogger.d(TAG, "onDestroy");
        // Unregister the BroadcastReceiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);

        // 断开服务的绑定连接
        unbindService(mServiceConnection);
        mService = null;
        super.onDestroy();
    }

    /**
     * Looks up every status view, applies the asset font and builds the find button's blink
     * animation. It must run before showFindButtonView or any update handler.
     */
    protected final void onViewCreated(Bundle savedInstanceState) {
        mAssetManager = getAssets();
        mTypeface = Typeface.createFromAsset(mAssetManager, "fonts/Knockout-47.otf");


        mRSSITitleTextView = (TextView) findViewById(R.id.prox_rssititle_textview);
        mRSSITitleTextView.setTypeface(mTypeface);

        mRSSIValueTextView = (TextView) findViewById(R.id.prox_rssivalue_textview);
        mRSSIValueTextView.setTypeface(mTypeface);

        mRSSIPercentTextView = (TextView) findViewById(R.id.prox_rssi_percent);
        mRSSIPercentTextView.setTypeface(mTypeface);

        mConnectionStateTextView = (TextView) findViewById(R.id.prox_connectionstate_textview);
        mConnectionStateTextView.setTypeface(mTypeface);
        mConnectiondescriptTextView = (TextView) findViewById(R.id.prox_connectiondescript_textview);
        mConnectiondescriptTextView.setTypeface(mTypeface);
        mDistanceTextView = (TextView) findViewById(R.id.prox_distance_textview);
        mDistanceTextView.setTypeface(mTypeface);
        mDistancedescriptTextView = (TextView) findViewById(R.id.prox_distancedescript_textview);
        mDistancedescriptTextView.setTypeface(mTypeface);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBattaryTextView = (TextView) findViewById(R.id.prox_battary_textview);
        mBattaryTextView.setTypeface(mTypeface);
        mBattarydescripttTextView = (TextView) findViewById(R.id.prox_battarydescript_textview);
        mBattarydescripttTextView.setTypeface(mTypeface);
        mBattaryPercentTextView = (TextView) findViewById(R.id.prox_battary_precent);
        mBattaryPercentTextView.setTypeface(mTypeface);
        
        mTimeTextView = (TextView) findViewById(R.id.prox_time_textview);
        mTimeTextView.setTypeface(mTypeface);
        
        mConnectTimeTextView = (TextView) findViewById(R.id.prox_timedescript_txt);
        mConnectTimeTextView.setTypeface(mTypeface);

        mFindButton = (ImageButton)findViewById(R.id.prox_find_button);
        
        // With a 500 ms fade and reverse repeat, the button goes from fully visible to invisible
        // and back once every second until the animation is cleared.
        mAnimation = new AlphaAnimation(1, 0);                // Change alpha from fully visible - invisible
        mAnimation.setDuration(500);            // duration - half a second
        mAnimation.setInterpolator(new LinearInterpolator());   // do not alter animation rate
        mAnimation.setRepeatCount(Animation.INFINITE);                   // Repeat animation indefinitely
        mAnimation.setRepeatMode(Animation.REVERSE);         // Reverse animation at the end so the button will fade back in
    }

    
    // Open the Camera activity
    private void onOpenCamera(){
    	// Started without a request code, so returning from the camera does not call
    	// onActivityResult. On the way back, onResume sends CLOSECAMERA_BUTTON to the service
    	// instead.
    	DebugLogger.d(TAG, "onOpenCamera");
    	Intent intent = new Intent();
    	intent.setClass(mContext, Camera.class);
    	startActivity(intent);

    }
    
    /**
     * requestCode is not checked. A RESULT_OK from any activity started for a result here,
     * including the Bluetooth enable request (code 2) and the settings screen (code 0), sends
     * OPENCAMERA_BUTTON to the service.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        DebugLogger.i("onOpenCamera", "onActivityResult: " + resultCode);
        if(resultCode == RESULT_OK ) {
            startBlProfileService(mDeviceAddress, Constant.OPENCAMERA_BUTTON);

            DebugLogger.i("onOpenCamera", "onActivityResult: ok");
        }
    }
    
    /**
     * Builds a Uri for a name made of the given prefix, a timestamp in yyyyMMdd_HHmmss form and
     * the .mp4 suffix, inside the public pictures directory. No file is created, and two calls
     * within the same second with the same prefix give the same name.
     */
    private static Uri getOutputMediaFileUri(String string){  
        File mediaStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);  

        // 这个位置放置被创建的图片或者视频  
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());  
        File _file = new File(mediaStorage.getPath() + File.separator + string + timeStamp +".mp4");  

        return Uri.fromFile(_file);  

    } 
    
    /**
     * Sets the latch before raising the local alarm, so later battery broadcasts to this activity
     * skip this call.
     */
    public void onLessBattery(){
        isLessBattery = true;
        mLocalAlarmManager.onNotiAlarm(true, true, true);
        DebugLogger.d(TAG, "onLessBattery");
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext,R.string.less_battery_notice, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Changes only the connection text and the progress bar. Battery, signal and distance keep
     * whatever the last broadcasts wrote.
     */
    public void onDeviceConnected() {
        DebugLogger.d(TAG, "onDeviceConnected");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectiondescriptTextView.setText(R.string.prox_connectstate);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resets battery, signal and distance to their placeholder strings, so no stale readings stay
     * on screen for a disconnected device.
     */
    public void onDeviceDisconnected() {
        DebugLogger.d(TAG, "onDeviceDisconnected");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectiondescriptTextView.setText(R.string.prox_disconnectstate);
                mBattarydescripttTextView.setText(R.string.prox_battarydescript_txt);
                mRSSIValueTextView.setText(R.string.prox_rssivalue_txt);
                mDistancedescriptTextView.setText(R.string.prox_distancedescript_txt);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Gives the same view as a disconnect. onError reaches it for every error broadcast, whatever
     * the code.
     */
    public void onDeviceError() {
        DebugLogger.d(TAG, "onDeviceError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectiondescriptTextView.setText(R.string.prox_disconnectstate);
                mBattarydescripttTextView.setText(R.string.prox_battarydescript_txt);
                mRSSIValueTextView.setText(R.string.prox_rssivalue_txt);
                mDistancedescriptTextView.setText(R.string.prox_distancedescript_txt);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Shows the connecting text like onDeviceConnecting, but hides the progress bar instead of
     * showing it and leaves the battery colour unchanged.
     */
    public void onLinklossOccur() {
        DebugLogger.d(TAG, "onLinklossOccur");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectiondescriptTextView.setText(R.string.prox_connectingstate);
                mBattarydescripttTextView.setText(R.string.prox_battarydescript_txt);
                mRSSIValueTextView.setText(R.string.prox_rssivalue_txt);
                mDistancedescriptTextView.setText(R.string.prox_distancedescript_txt);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Besides resetting the readings, it restores white battery text, because
     * onBatteryValueReceived may have turned it red.
     */
    public void onDeviceConnecting() {
        DebugLogger.d(TAG, "onConnecting");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectiondescriptTextView.setText(R.string.prox_connectingstate);
                mProgressBar.setVisibility(View.VISIBLE);
                mBattarydescripttTextView.setText(R.string.prox_battarydescript_txt);
                mBattarydescripttTextView.setTextColor(Color.WHITE);
                mRSSIValueTextView.setText(R.string.prox_rssivalue_txt);
                mDistancedescriptTextView.setText(R.string.prox_distancedescript_txt);
            }
        });
    }

    /**
     * Only logs; the BOND_BONDING broadcast changes no view.
     */
    public void onBondingRequired() {
        DebugLogger.d(TAG, "onBondingRequired");
    }

    /**
     * Reads the blink state straight from mService, so it relies on the binding being in place
     * when a bond broadcast arrives.
     */
    public void onBonded(String deviceAddrStr) {
        DebugLogger.d(TAG, "default");
        showFindButtonView(mService.getFindLogoState(deviceAddrStr));
    }

    public void onServicesDiscovered(boolean optionalServicesFound) {
        // this may notify user or show some views
        DebugLogger.d(TAG, "onServicesDiscovered");
    }

    /**
     * Uses the short toast of the resource-id overload of showToast.
     */
    public void onDeviceNotSupported() {
        showToast(R.string.not_supported);
        DebugLogger.d(TAG, "onDeviceNotSupported");
    }

    /**
     * The level is shown as a bare number. It is red below 15, so 14 shows red and 15 shows white.
     */
    public void onBatteryValueReceived(final int value) {
        DebugLogger.d(TAG, "onBatteryValueReceived");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBattarydescripttTextView.setText(value + "");

                if(value < BATTERY_MIN_LEVEL) {
                    mBattarydescripttTextView.setTextColor(Color.RED);
                } else {
                    mBattarydescripttTextView.setTextColor(Color.WHITE);
                }
            }
        });
    }

    
    /**
     * 60 and up shows "near" and 30 to 59 "middle", the service's distance zones. Anything lower
     * shows "far", including the -1 used when the extra is missing.
     */
    public void onRSSIValueReceived(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRSSIValueTextView.setText(value + "");
                if (value >= 60) {
                    mDistancedescriptTextView.setText(R.string.near);
                } else if (value >= 30){
                    mDistancedescriptTextView.setText(R.string.middle);
                } else {
                    mDistancedescriptTextView.setText(R.string.far);
                }
            }
        });
    }

    /**
     * Splits seconds into h:mm:ss, with hours neither padded nor wrapped at 24. For 3725, the hour
     * is 1, the remaining 125 seconds give minute "02", and 3725 % 60 gives second "05", shown as
     * 1:02:05. 90061 gives 25:01:01.
     */
    public void onConnectTimeReceive(long connectTime) {
        final String hour = ""+connectTime/3600;
        final String min;
        final String second;
        long temp = connectTime%3600;
        if((temp/60)<10){
            min = "0"+(temp/60);
        }else{
            min = ""+(temp/60);
        }
        // The full count modulo 60 gives the same seconds as the remainder within the hour modulo
        // 60.
        temp = connectTime%60;
        if(temp<10){
            second = "0"+temp;
        }else{
            second = ""+temp;
        }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnectTimeTextView.setText(hour+":"+min+":"+second);
                    }
                });
    }
    
    /**
     * Only the log keeps the message and the code; the view falls back to the disconnected layout.
     */
    public void onError(String message, int errorCode) {
        DebugLogger.e(TAG, "Error occured: " + message + ",  error code: " + errorCode);
        onDeviceError();
    }

    /**
     * Long toast for plain text, while the resource-id overload below uses a short one.
     */
    protected void showToast(final String message) {
        DebugLogger.d(TAG, "showToast1");
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void showToast(final int messageResId) {
        DebugLogger.d(TAG, "showToast2");
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(mContext, messageResId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected boolean isDeviceConnected() {
        // TODO return the connection status
        return true;
    }

    /**
     * Opens the system prompt to turn Bluetooth on. Its result arrives in onActivityResult under
     * REQUEST_ENABLE_BT.
     */
    protected void showBLEDialog() {
        DebugLogger.d(TAG, "showBLEDialog");
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Called from the receiver, onBonded and onServiceConnected. true starts the endless blink and
     * false stops it.
     */
    private void showFindButtonView(boolean isFindViewFlash) {
        if(isFindViewFlash){
            mFindButton.startAnimation(mAnimation);
        }else{
            mFindButton.clearAnimation();
        }
    }
    
    /**
     * finish() here does not return from the caller, so onCreateView keeps running after the
     * toast.
     */
    private void ensureBLESupported() {
        DebugLogger.d(TAG, "ensureBLESupported");
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.no_ble, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Besides answering, it stores the adapter in mBluetoothAdapter, a side effect that
     * onCreateView relies on. Returns false when the device has no adapter or it is switched off.
     */
    protected boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }
    
    private void noNetConnected(){
        Toast.makeText(mContext,R.string.less_battery_notice, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Asks the secure settings whether the GPS provider is on. The non-Baidu map branches use the
     * answer to choose between opening the map and opening location settings.
     */
    private boolean getGpsEnable(){
    	return android.provider.Settings.Secure.isLocationProviderEnabled(getContentResolver(), LocationManager.GPS_PROVIDER);
    }
    
	/**
	 * Shows a hint and opens the system location settings with request code 0. Returning from that
	 * screen goes through onActivityResult.
	 */
	private void openLocalGPS() {
	    LocationManager mLocationManager = (LocationManager)   
	            this.getSystemService(LOCATION_SERVICE);  
	    mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);  
	    Toast.makeText(this, R.string.pleasopengps, Toast.LENGTH_SHORT).show();
	    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
	    startActivityForResult(intent,0);  
	}
	
	/**
	 * True as soon as any network in the full list reports connected, not only the active one.
	 * False when none does, or when the service or the list is unavailable.
	 */
	private boolean isNetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {               
            NetworkInfo[] infos = cm.getAllNetworkInfo();   
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if (ni.isConnected()) {         
                        return true;
                    }
                }
            }       
        }
        return false;
	}
	
	/**
	 * Looks only at the active network: true when it is Wi-Fi, false when it is another type or
	 * there is none.
	 */
	private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Looks only at the active network: true when it is mobile data, false otherwise or when there
	 * is none.
	 */
	private boolean is3gConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
	}
	
    	/**
    	 * Horizontal flings act as shortcuts. Right to left opens the lost map, as the location
    	 * button does; left to right opens FeaturesActivity, as the back button does.
    	 */
    	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
            @Override  
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
                // A right-to-left fling must travel more than 50 px with any nonzero horizontal
                // speed, since the minimum velocity is 0 and the test is strict. Starting at x 300
                // and ending at x 200 gives 100, which qualifies.
                if (e1.getX() - e2.getX() > SnsConstant.getFlingMinDistance() //从右向左滑动  
                        && Math.abs(velocityX) > SnsConstant.getFlingMinVelocity()) {  
                        
                        DebugLogger.d(TAG, "onNavigation");
                        // With the Baidu map, a missing network only brings a toast and the map
                        // opens anyway. The other map also needs GPS on; without it, the location
                        // settings open instead.
                        if(Constant.SelectMap==Constant.BAIDU_MAP){
	                        	if(!isNetConnected()){
	                                Toast.makeText(mContext, R.string.no_net_connected, Toast.LENGTH_SHORT).show(); 
	                                }
                        	startActivity(new Intent(getApplicationContext(),baiduLostMap.class));
                        }else{
                                if(getGpsEnable()){
                                	if(!isNetConnected()){
                                        Toast.makeText(mContext, R.string.no_net_connected, Toast.LENGTH_SHORT).show(); 
                                		}
                                	startActivity(new Intent(getApplicationContext(),googleLostMap.class));
                                }else{
                                	openLocalGPS();
                                }
                        }


                } else if (e2.getX() - e1.getX() > SnsConstant.getFlingMinDistance() //从左向右滑动  
                        && Math.abs(velocityX) > SnsConstant.getFlingMinVelocity()) {  
                    DebugLogger.d(TAG, "onBackDeviceList");
                	Intent intent = new Intent();
                	intent.setClass(mContext, FeaturesActivity.class);
                	startActivity(intent);
                } 
                // Returns false even after starting an activity, so the fling is never reported as
                // consumed.
                return false;  
            }  
        }  
        
        class proximityButtonClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent();
                switch(v.getId())
                {
                    // Starts a new FeaturesActivity rather than finishing this one.
                    case R.id.prox_backdevicelist_button:
                    	DebugLogger.d(TAG, "onBackDeviceList");
                    	intent.setClass(mContext, FeaturesActivity.class);
                    	startActivity(intent);
                        break;
                        
                    case R.id.prox_settings_button:
                    	// The settings screen receives this device's address under the same
                    	// BLEDEVICE key this activity reads.
                    	intent.setClass(mContext, ProxSettingsActivity.class);
                        Bundle bl = new Bundle();
                        bl.putString(Constant.BLEDEVICE, mDeviceAddress);
                        intent.putExtras(bl);
                        startActivity(intent);
                        break;
                        
                    // Makes the same decision as the right-to-left fling in MyGestureDetector.
                    case R.id.prox_location_button:
                    	DebugLogger.d(TAG, "onNavigation");
                        if(Constant.SelectMap==Constant.BAIDU_MAP){
                        	if(!isNetConnected()){
                            Toast.makeText(mContext, R.string.no_net_connected, Toast.LENGTH_SHORT).show(); 
                            }
                        	startActivity(new Intent(getApplicationContext(),baiduLostMap.class));
                        }else{
                                if(getGpsEnable()){
                                	if(!isNetConnected()){
                                        Toast.makeText(mContext, R.string.no_net_connected, Toast.LENGTH_SHORT).show(); 
                                		}
                                	startActivity(new Intent(getApplicationContext(),googleLostMap.class));
                                }else{
                                	openLocalGPS();
                                }
                        }
                        break;
                        
                    case R.id.prox_camera_button:
                        DebugLogger.d(TAG, "onCameraButton");
                        onOpenCamera();
                        break;
                        
                    case R.id.prox_connection_button:
                        // Without a binding the tap does nothing. With one, POWER_BUTTON goes to
                        // the service as a fresh start command.
                        if (mService != null) {
                            DebugLogger.d(TAG, "onConnectRtrivr");
                            startBlProfileService(mDeviceAddress, Constant.POWER_BUTTON);
                        }
                        break;

                    case R.id.prox_find_button:
                        DebugLogger.d(TAG, "onFindRtrivr");
                        // The find command is sent only while bound. This same button's blinking
                        // changes later, through the find-button broadcast.
                        if (mService != null) {
                            startBlProfileService(mDeviceAddress, Constant.TARGET_BUTTON);
                        }
                        break;
                    
                    default:
                        break;
                }
            }
        }
        
        /**
         * Fling thresholds read by MyGestureDetector, compared against MotionEvent x positions and
         * GestureDetector velocities.
         */
        public static class SnsConstant {  
  
            private final static int FLING_MIN_DISTANCE = 50;  
            private final static int FLING_MIN_VELOCITY = 0;  
            
            public static int getFlingMinDistance() {  
                return FLING_MIN_DISTANCE;  
            }  
  
            public static int getFlingMinVelocity() {  
                return FLING_MIN_VELOCITY;  
            }  
        }  
        
		/**
		 * Sees every touch before any child view. When the detector reports an event as handled,
		 * the event becomes ACTION_CANCEL before normal dispatch, so the view under the finger
		 * drops its press.
		 */
		@Override  
		public boolean dispatchTouchEvent(MotionEvent event)   
		{  
			if(mGestureDetector.onTouchEvent(event)) {  
				event.setAction(MotionEvent.ACTION_CANCEL);  
			}  
			return super.dispatchTouchEvent(event);  
		}    
}

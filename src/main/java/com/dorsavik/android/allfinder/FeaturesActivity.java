/*
 * Shows the BLE devices saved in a local database as a list, keeps each row's connection and alarm
 * state in step with a bound BleProfileService, and lets the user scan for, rename, delete and
 * open devices. Rows start from database records. A 10-second LE scan adds results that
 * RtrivrClass.fromScanData accepts, that fit under the device cap and that the database save
 * reports true for, and each listed address is then sent to the service as a start request. State
 * comes back through local broadcasts and through binding: on a disconnect, a bonded-and-connected
 * report, a find-button report, binding or resume, every row is rebuilt from the service's getters
 * and redrawn. The adapter's list, the selected index clickPosition and the one-shot edit flag are
 * shared by the click, long-click and fling handlers and by getView.
 */
package com.dorsavik.android.allfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsavik.android.allfinder.about.aboutActivity;
import com.dorsavik.android.allfinder.database.BleConnStateData;
import com.dorsavik.android.allfinder.database.BleConnectedRecordData;
import com.dorsavik.android.allfinder.database.ConnectedRecordDBManager;
import com.dorsavik.android.allfinder.profile.BleProfileService;
import com.dorsavik.android.allfinder.proximity.ProximityActivity;
import com.dorsavik.android.allfinder.utility.Constant;
import com.dorsavik.android.allfinder.utility.DebugLogger;

import java.util.ArrayList;
import java.util.List;

public class FeaturesActivity extends Activity {
    @SuppressWarnings("unused")
    private static final String TAG = "FeaturesActivity";

    // Request code for enabling Bluetooth
    private static final int REQUEST_ENABLE_BT = 2;
    // Stops scanning after 10 seconds
    private static final long SCAN_DURATION = 10000;
    /**
     * True from startLeScan until stopScanBLE runs. While it is true, isBLEEnabled returns false,
     * so a second scan cannot be started on top of a running one.
     */
    private boolean mIsScanning = false;

    /**
     * Set in onServiceConnected and cleared on disconnect and in onDestroy. Every use in this
     * class checks it for null first, since binding completes some time after onCreate.
     */
    private BleProfileService mService;

    private Context mContext;
    /**
     * Created in onCreate on the main thread, so the delayed scan stop posted in startScanBLE runs
     * on that thread too.
     */
    private Handler mHandler;

    /**
     * Refreshed on every isBLEEnabled call. startScanBLE and stopScanBLE use the value left by the
     * last call, which onScanBLE makes just before scanning.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private DeviceListAdapter mDeviceListAdapter;
    private ListView mListView;
    /**
     * Index of the highlighted row, or -1 when none. getView highlights this row and a fling opens
     * ProximityActivity for it; deleting rows shifts it so it keeps pointing at the same device.
     */
    private int clickPosition = -1;
    /**
     * Edit mode lasts for one tap: the next row click clears it and opens the rename dialog
     * instead of the proximity screen. A fling also clears it.
     */
    private boolean isEdit;
    /**
     * One dialog instance reused for the scanning indicator. It is not cancelable by the user and
     * is closed by the scan timeout, onStop or onDestroy.
     */
    private Dialog mDialog;

    /**
     * Receives the service's local broadcasts. Only the connection-state, bond-state and
     * find-button actions change anything; the other registered actions are accepted and ignored.
     */
    private BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Read for every action but used only by the find-button branch.
            final String deviceAddress = intent
                    .getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);

            if (BleProfileService.BROADCAST_CONNECTION_STATE.equals(action)) {
                int state = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE,
                        BleProfileService.STATE_DISCONNECTED);

                // A broadcast without the state extra also counts as disconnected and triggers the
                // refresh.
                if (state == BleProfileService.STATE_DISCONNECTED) {
                    allRecordsDeviceState();
                }

            }
            else if (BleProfileService.BROADCAST_SERVICES_DISCOVERED.equals(action)) {
            }
            else if (BleProfileService.BROADCAST_BOND_STATE.equals(action)) {
                // A bond broadcast without the bond-state extra counts as BOND_NONE and falls
                // through to the default case.
                int state = intent.getIntExtra(BleProfileService.EXTRA_BOND_STATE,
                        BluetoothDevice.BOND_NONE);
                switch (state) {
                case BluetoothDevice.BOND_BONDED: {
                    // The connection-state extra is read from the bond broadcast with a default of
                    // disconnected. Rows are refreshed only when that value is connected.
                    int connectionState = intent.getIntExtra(
                            BleProfileService.EXTRA_CONNECTION_STATE,
                            BleProfileService.STATE_DISCONNECTED);

                    if (connectionState == BleProfileService.STATE_CONNECTED) {
                        allRecordsDeviceState();
                    }
                    break;
                }

                default:
                    break;
                }

            }
            else if (BleProfileService.BROADCAST_BATTERY_LEVEL.equals(action)) {
            }
            else if (BleProfileService.BROADCAST_ERROR.equals(action)) {
            }
            else if (BleProfileService.BROADCAST_RSSI_VALUE.equals(action)) {
            }
            else if (BleProfileService.BROADCAST_FINDBUTTON_STATE.equals(action)) {
                // Refreshes all rows from the service, not only the row with this address.
                onDeviceState(deviceAddress);
            }
            else if (BleProfileService.BROADCAST_CONNECT_TIME.equals(action)) {
            }
        }
    };

    /**
     * Binding completes asynchronously after bindService in onCreate, so the first row refresh
     * with real service state happens here.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLogger.d(TAG, "onServiceConnected");
            mService = ((BleProfileService.LocalBinder) service).getService();
            // Rows are rebuilt first so they show service state, then every listed address is sent
            // to the service.
            allRecordsDeviceState();
            allBleDevices2Service();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLogger.d(TAG, "onServiceDisconnected");
            // Cleared so that later null checks skip service calls.
            mService = null;
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else because the database helpers and intents below use it.
        mContext = this;
        super.onCreate(savedInstanceState);
        DebugLogger.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_features);

        ensureBLESupported();
        // If no adapter exists or Bluetooth is off, the system enable-Bluetooth prompt is launched
        // with request code REQUEST_ENABLE_BT.
        if (!isBLEEnabled()) {
            showBLEDialog();
        }

        mListView = (ListView) findViewById(R.id.features_listview);
        // The detector feeds MyGestureDetector through dispatchTouchEvent, which sees every touch
        // on the screen before the list does.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        };

        isEdit = false;
        mDialog = new Dialog(this, R.style.Translucent_NoTitle);
        mHandler = new Handler();
        // The adapter keeps this list as its own storage, then clearDevices empties it. Rows are
        // filled by addRecordedDevices below, after the receiver is registered.
        mDeviceListAdapter = new DeviceListAdapter(this, readRecordedDevice());
        mDeviceListAdapter.clearDevices();

        mListView.setAdapter(mDeviceListAdapter);
        // Must be set before any rename: the address-based updateSingleRow does nothing while the
        // list view is null.
        mDeviceListAdapter.setListView(mListView);
        ListViewSelectItem mListViewSelectItem = new ListViewSelectItem();
        ListViewLongClick mListViewLongClick = new ListViewLongClick();
        mListView.setOnItemClickListener(mListViewSelectItem);
        // The long-click listener returns true, which keeps a long press from also firing the
        // click listener.
        mListView.setOnItemLongClickListener(mListViewLongClick);

        // LocalBroadcastManager delivers only broadcasts sent within this process whose actions
        // are in makeIntentFilter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver,
                makeIntentFilter());

        // Rows come from the database again. addRecordedDevice skips any address already in the
        // list, so duplicate records give one row.
        addRecordedDevices();

        // The service is started, then bound with no flags. Binding this way does not create the
        // service; the startService call does, and a started service is not stopped by unbinding.
        final Intent ServiceIntent = new Intent();
        // Tags this request with DEFAULT_BUTTON, unlike the per-device requests sent later, which
        // carry an address and ADDDEVICE_BUTTON or CONNECT_BUTTON.
        ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
        ServiceIntent.setClass(mContext, BleProfileService.class);
        startService(ServiceIntent);
        bindService(ServiceIntent, mServiceConnection, 0);
    }

    View.OnTouchListener gestureListener;
    GestureDetector mGestureDetector;
    /**
     * Deletes the device's record from the database, then its row from the adapter. The caller
     * notifies the service separately.
     */
    private void removeRecordedDevices(BleConnStateData bleConnStateData) {
        ConnectedRecordDBManager mDBManger = new ConnectedRecordDBManager(mContext);
        DebugLogger.d(TAG, "removeBondedDevices");
        mDBManger.deleteDevRecord(bleConnStateData);
        mDBManger.closeDB();
        mDeviceListAdapter.removeDevice(bleConnStateData);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away so it is not left attached to a
        // destroyed activity.
        closeDeviceScaningDialog();
        super.onDestroy();
        DebugLogger.d(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mCommonBroadcastReceiver);
        // onServiceDisconnected is not called on an ordinary unbind, so mService is cleared by
        // hand on the next line.
        unbindService(mServiceConnection);
        mService = null;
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
        // Runs on every return to the screen. Before binding completes, mService is null, so rows
        // keep their stored state and no requests are sent.
        allRecordsDeviceState();
        allBleDevices2Service();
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
        // Scanning and its dialog end when the screen is hidden. The delayed stop posted by
        // startScanBLE still runs later and finds mIsScanning false.
        stopScanBLE();
        closeDeviceScaningDialog();

    }

    /**
     * Each row is copied, filled with the service's find-logo and GATT state for its address, and
     * written back at the same index. Without a bound service the copy is written back unchanged.
     * Each write calls notifyDataSetChanged, so a list of n rows redraws n times.
     */
    private void onDeviceState(String deviceAddress) {
        BleConnStateData mBleConnStateData;
        for (int i = 0; i < mDeviceListAdapter.getCount(); i++) {
            mBleConnStateData = new BleConnStateData((BleConnStateData) mDeviceListAdapter.getItem(i));
            if (mService != null) {
                mBleConnStateData.setDevAlarmFlag(mService.getFindLogoState(mBleConnStateData.getAddress()));
                mBleConnStateData.setDevState(mService.getGattConnectState(mBleConnStateData.getAddress()));
            }
            mDeviceListAdapter.updateSingleRow(i, mBleConnStateData);
           
        }
    }
    /**
     * Uses the same per-row rebuild as onDeviceState, and serves connection events, binding and
     * onResume.
     */
    private void allRecordsDeviceState() {
        DebugLogger.d(TAG, "allRecordsDeviceState");
        BleConnStateData mBleConnStateData;
        for (int i = 0; i < mDeviceListAdapter.getCount(); i++) {
            mBleConnStateData =  new BleConnStateData((BleConnStateData) mDeviceListAdapter.getItem(i));
            if (mService != null) {
                mBleConnStateData.setDevAlarmFlag(mService.getFindLogoState(mBleConnStateData.getAddress()));
                mBleConnStateData.setDevState(mService.getGattConnectState(mBleConnStateData.getAddress()));
            }
            mDeviceListAdapter.updateSingleRow(i, mBleConnStateData);
        }
    }
    /**
     * Sends one start request with ADDDEVICE_BUTTON per listed address. Nothing is sent while the
     * service is not bound.
     */
    private void allBleDevices2Service() {
        BleConnStateData mBleConnStateData;
        for (int i = 0; i < mDeviceListAdapter.getCount(); i++) {
            mBleConnStateData =  new BleConnStateData((BleConnStateData) mDeviceListAdapter.getItem(i));
            if (mService != null) {
                final Intent ServiceIntent = new Intent();
                ServiceIntent.putExtra(Constant.BLUETOOTH_INFO, mBleConnStateData.getAddress());
                ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.ADDDEVICE_BUTTON);
                ServiceIntent.setClass(mContext, BleProfileService.class);
                startService(ServiceIntent);
            }
        }
    }

    
    /**
     * Sends one start request with CONNECT_BUTTON per listed address while bound. A MyThead(500)
     * thread is started for every row whether or not the service is bound.
     */
    private void allBleDeviceStartConnect() {
        BleConnStateData mBleConnStateData;
        for (int i = 0; i < mDeviceListAdapter.getCount(); i++) {
            mBleConnStateData =  new BleConnStateData((BleConnStateData) mDeviceListAdapter.getItem(i));
            if (mService != null) {
                final Intent ServiceIntent = new Intent();
                ServiceIntent.putExtra(Constant.BLUETOOTH_INFO, mBleConnStateData.getAddress());
                ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.CONNECT_BUTTON);
                ServiceIntent.setClass(mContext, BleProfileService.class);
                startService(ServiceIntent);
            }
            MyThead myThead = new MyThead(500);
            Thread threadTest = new Thread(myThead);
            threadTest.start();
        }
    }
    

    public void onEditeDevice(View view) {
        DebugLogger.d(TAG, "onEditeDevice");
        // Toggles edit mode, and the toast tells which way it went.
        if (isEdit) {
            Toast.makeText(mContext, R.string.exit_editmode, Toast.LENGTH_LONG).show();
            isEdit = false;
        } else {
            Toast.makeText(mContext, R.string.enter_editmode, Toast.LENGTH_LONG).show();
            isEdit = true;
        }
    }

    public void onScanBLE(View view) {
        DebugLogger.d(TAG, "onScanBLE");
        // Nothing happens while no adapter exists, Bluetooth is off or a scan is already running,
        // since isBLEEnabled is false in each case.
        if (isBLEEnabled()) {
            // Order matters: startScanBLE needs the adapter that isBLEEnabled has just stored.
            startScanBLE();
            showDeviceScanningDialog();
        }
    }

    private void showDeviceScanningDialog(){
        DebugLogger.d(TAG, "showDeviceScanningDialog");
        mDialog.setContentView(R.layout.dialog_scanble);
        // Not cancelable, so the back key cannot close it. It stays until the scan timeout, onStop
        // or onDestroy.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void closeDeviceScaningDialog() {
        // cancel is only called on a showing dialog, so calling this when no scan ran does
        // nothing.
        if (mDialog.isShowing()) {
            mDialog.cancel();
        }
    }
    
    public void onAppAbout(View view) {
        DebugLogger.d(TAG, "onAppAbout");
        Intent intent = new Intent();
        intent.setClass(this, aboutActivity.class);
        startActivity(intent);
    }

    private void ensureBLESupported() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.no_ble, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Example: with an adapter present and enabled but mIsScanning true, the result is false,
        // which is how onScanBLE refuses a second scan.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && !mIsScanning;
    }

    private void showBLEDialog() {
        final Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }


    private void startScanBLE() {
        // Each listed address is first sent to the service as a connect request, then LE scanning
        // starts.
        allBleDeviceStartConnect();
        mBluetoothAdapter.startLeScan(mLEScanCallback);
        mIsScanning = true;
        // After SCAN_DURATION (10000 ms) the scan is stopped if it is still running, and the
        // dialog is closed either way.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsScanning) {
                    stopScanBLE();
                }
                closeDeviceScaningDialog();
            }
        }, SCAN_DURATION);
    }

    private void stopScanBLE() {
        // The guard keeps stopLeScan from being called when no scan is running, for example from
        // onStop when the user never scanned.
        if (mIsScanning) {
            mBluetoothAdapter.stopLeScan(mLEScanCallback);
            mIsScanning = false;
        }
    }

    /**
     * Called for each advertisement seen during a scan. A result is kept only if
     * RtrivrClass.fromScanData returns something other than the string NULL, the list is below
     * LINK_DEVICES_MAX_NUMBER and the database save reports true.
     */
    private BluetoothAdapter.LeScanCallback mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BleConnectedRecordData mDevice = new BleConnectedRecordData(device);
            DebugLogger.i(TAG, "mLEScanCallback: " + device.getAddress());
            DebugLogger.i(TAG, "mLEScanCallback: " + device.getName());
            String ibeacon;
            boolean isUpdate = true;
            ibeacon = RtrivrClass.fromScanData(device, rssi, scanRecord);
            if (ibeacon.equals("NULL")) {
                isUpdate = false;
            } else {
                isUpdate = true;
                // The string returned by RtrivrClass.fromScanData replaces the device name in the
                // new record.
                mDevice.setName(ibeacon);
            }
            // Cap check: once the list holds LINK_DEVICES_MAX_NUMBER rows, further results are
            // dropped even if they pass the filter.
            if (mDeviceListAdapter.getCount() >= BleProfileService.LINK_DEVICES_MAX_NUMBER) {
                isUpdate = false;
            }
            if (isUpdate) {
                ConnectedRecordDBManager mDBManger = new ConnectedRecordDBManager(mContext);
                // The save's return value decides whether the row is added; a false result stops
                // the result here.
                isUpdate = mDBManger.saveNewRtrivr(mDevice);
                mDBManger.closeDB();
                if (isUpdate) {
                    // Exceptions from building or posting the row are logged and swallowed, so one
                    // bad result does not break the scan callback.
                    try {
                        FeaturesActivity.this.addScannedDevice(mDevice);
                    } catch (Exception e) {
                        DebugLogger.e(TAG, "Invalid data in Advertisement packet " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Builds one row object per stored record, in database order, with no duplicate check.
     */
    private ArrayList<BleConnStateData> readRecordedDevice() {
        ConnectedRecordDBManager mDBManger = new ConnectedRecordDBManager(mContext);
        List<BleConnectedRecordData> recordDatas = mDBManger.getRecordedRtrivr();
        mDBManger.closeDB();
        BleConnStateData mDevice;
        ArrayList<BleConnStateData> ListBondedValues = new ArrayList<BleConnStateData>();
        for (BleConnectedRecordData recordData : recordDatas) {
            DebugLogger.d(TAG, "addRecordedDevices address: " + recordData.getAddress());
            DebugLogger.d(TAG, "addRecordedDevices name: " + recordData.getName());
            mDevice = new BleConnStateData(recordData);
            ListBondedValues.add(mDevice);
        }
        return ListBondedValues;
    }

    /**
     * Clears the adapter and re-adds every record through addRecordedDevice, which drops duplicate
     * addresses. For example, records A, B, A give rows A and B.
     */
    private void addRecordedDevices() {
        DebugLogger.d(TAG, "addRecordedDevices");
        ConnectedRecordDBManager mDBManger = new ConnectedRecordDBManager(mContext);
        List<BleConnectedRecordData> recordDatas = mDBManger.getRecordedRtrivr();
        mDBManger.closeDB();
        BleConnStateData mDevice;
        mDeviceListAdapter.clearDevices();
        for (BleConnectedRecordData recordData : recordDatas) {
            DebugLogger.d(TAG, "addRecordedDevices address: " + recordData.getAddress());
            DebugLogger.d(TAG, "addRecordedDevices name: " + recordData.getName());
            mDevice = new BleConnStateData(recordData);
            mDeviceListAdapter.addRecordedDevice(mDevice);
        }
    }

    /**
     * The scan callback may run off the main thread, so the adapter change is posted to the UI
     * thread. After adding, every listed address is sent to the service again, including addresses
     * sent earlier.
     */
    private void addScannedDevice(BleConnectedRecordData device) {
        final BleConnStateData mDevice = new BleConnStateData(device);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeviceListAdapter.addOrUpdateDevice(mDevice);
                allBleDevices2Service();
            }
        });
    }

    /**
     * Builds a new filter on each call. Its eight actions must cover every action the receiver
     * tests for.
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }
    
    /**
     * A long press asks for confirmation, then deletes the device from the database, the list and,
     * when bound, the service.
     */
    class ListViewLongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            mDeviceListAdapter.notifyDataSetChanged();
            final BleConnStateData bleConnStateData = (BleConnStateData) mDeviceListAdapter.getItem(
                    position);
            new AlertDialog.Builder(FeaturesActivity.this)
                    .setTitle(R.string.del_device_title)
                    .setIcon(R.drawable.ic_drawer)
                    .setMessage(R.string.del_device_dialog)
                    .setPositiveButton(R.string.del_device_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A deleted row is no longer selected; a selected row below it
                                    // moves up one place with its tag.
                                    if (clickPosition == position) {
                                        clickPosition = -1;
                                    } else if (position < clickPosition) {
                                        // Example: rows A, B, C, D with C selected at 2; deleting
                                        // A at 0 sets clickPosition to 1, still pointing at C.
                                        clickPosition--;
                                    }
                                    // The record and row are removed whether or not the service is
                                    // bound; deleteDevice is sent only while bound.
                                    removeRecordedDevices(bleConnStateData);
                                    dialog.dismiss();
                                    if (mService != null) {
                                        mService.deleteDevice(bleConnStateData.getAddress());
                                    }
                                }

                            })
                    .setNegativeButton(R.string.del_device_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling selects the pressed row, so a later fling opens
                                    // this device.
                                    clickPosition = position;
                                }
                           })
                    .create().show();
            return true;
        }

    }

    
    /**
     * A tap highlights the row. In edit mode it opens a rename dialog; otherwise it opens
     * ProximityActivity for the tapped device.
     */
    class ListViewSelectItem implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            DebugLogger.d(TAG, "onItemClick:" + ((BleConnStateData) mDeviceListAdapter.getItem(position)).getAddress());
            // The selection is stored before the redraw so getView highlights this row.
            clickPosition = position;
            mDeviceListAdapter.notifyDataSetChanged();
            if (isEdit) {
                // This tap consumes edit mode, so the next tap opens the proximity screen again.
                isEdit = false;
                LayoutInflater factory = LayoutInflater.from(mContext);
                final View textEntryView = factory
                        .inflate(R.layout.editedev, null);
                AlertDialog dlg = new AlertDialog.Builder(mContext)
                        .setTitle(R.string.edit_devicename)
                        .setView(textEntryView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        EditText devNameEdit = (EditText) textEntryView
                                                .findViewById(R.id.devname_edit);
                                        String inputName = devNameEdit.getText().toString();

                                        // An empty name leaves the device unchanged.
                                        if (!inputName.equalsIgnoreCase("")) {
                                            // getItem returns the list's own object, so setName
                                            // below changes the row in place. The address-based
                                            // updateSingleRow then redraws it, and the database
                                            // record is rewritten with the new name.
                                            BleConnStateData mBleConnStateData = (BleConnStateData) mDeviceListAdapter
                                                    .getItem(position);
                                            if (mService != null) {
                                                mBleConnStateData
                                                        .setDevState(mBleConnStateData
                                                                .getDevState());
                                                mBleConnStateData
                                                        .setDevAlarmFlag(mBleConnStateData
                                                                .getDevAlarmFlag());
                                            }
                                            mBleConnStateData.setName(inputName);
                                            mDeviceListAdapter.updateSingleRow(mBleConnStateData);
                                            ConnectedRecordDBManager mDBManger = new ConnectedRecordDBManager(
                                                    mContext);
                                            mDBManger.updateDevRecord(mBleConnStateData);
                                            mDBManger.closeDB();
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                        .create();
                dlg.show();
            } else {
                // Opens the proximity screen with the row's address and name in a Bundle, under
                // BLEDEVICE and BLENAME.
                final Intent intent = new Intent();
                intent.setClass(FeaturesActivity.this, ProximityActivity.class);
                Bundle bl = new Bundle();
                bl.putString(Constant.BLEDEVICE,
                        ((BleConnStateData) mDeviceListAdapter.getItem(position)).getAddress());
                bl.putString(Constant.BLENAME,
                        ((BleConnStateData) mDeviceListAdapter.getItem(position)).getName());
                intent.putExtras(bl);
                startActivity(intent);
            }
        }
    }

    /**
     * Backs the list with an ArrayList that the activity fills and queries by index. Some methods
     * match rows by address and others by equals.
     */
    class DeviceListAdapter extends BaseAdapter {

        private static final String TAG = "DeviceListAdapter";
        private final Context mContext;

        @SuppressWarnings("unused")
        private ListView mListView;
        @SuppressWarnings("unused")
        private Animation mAnimation;
        /**
         * The list passed to the constructor, used directly as storage; index i here is row i on
         * screen.
         */
        private ArrayList<BleConnStateData> mListBondedValues;

        public DeviceListAdapter(@SuppressWarnings("hiding") Context context,
                ArrayList<BleConnStateData> ListBondedValues) {
            mContext = context;
            mListBondedValues = ListBondedValues;
            // Blink for alarmed rows: alpha goes from 1 to 0 in 500 ms, then back, forever, so one
            // fade out and in takes one second.
            mAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAnimation.setDuration(500L);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.REVERSE);
        }

        public void setListView(ListView listView) {
            mListView = listView;
        }

        @SuppressWarnings("unused")
        public boolean updateListBondedValues(BleConnStateData BCRObject) {
            boolean recordIndex = false;
            String ojbectString = BCRObject.getAddress();
            int j = getCount();
            for (int i = 0; i < j; i++) {
                if (ojbectString.equals(((BleConnStateData) getItem(i)).getAddress())) {
                    try {
                        mListBondedValues.set(i, BCRObject);
                        recordIndex = true;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        recordIndex = false;
                    }
                }
            }
            return recordIndex;
        }

        /**
         * Replaces only the first row with the same address, then redraws. It does nothing if
         * setListView was never called or no address matches.
         */
        public void updateSingleRow(BleConnStateData BCRObject) {
            DebugLogger.d(TAG, "updateSingleRow");
            if (mListView != null) {
                String ojbectString = BCRObject.getAddress();
                int j = getCount();
                for (int i = 0; i < j; i++) {
                    if (ojbectString.equals(((BleConnStateData) getItem(i)).getAddress())) {
                        try {
                            mListBondedValues.set(i, BCRObject);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * Index-based replace. An index outside the list is logged and skipped, and the list is
         * redrawn either way.
         */
        public void updateSingleRow(int i, BleConnStateData BCRObject) {
            DebugLogger.d(TAG, "updateSingleRow");
            try {
                mListBondedValues.set(i, BCRObject);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        /**
         * Adds a recorded device unless one with the same address is already listed.
         */
        public void addRecordedDevice(BleConnStateData device) {

            DebugLogger.d(TAG, "addRecordedDevice: " + device.getAddress());
            // The device counts as present if equals finds it or any row has the same address; 1
            // and -1 only flag that result.
            int indexBonded = mListBondedValues.contains(device)
                    || isExist(mListBondedValues, device) ? 1
                    : -1;

            if (indexBonded == -1) {
                mListBondedValues.add(device);
                notifyDataSetChanged();
            }

        }

        /**
         * Walks the whole list without stopping at a match, and returns true if any row's address
         * equals the device's.
         */
        private boolean isExist(ArrayList<BleConnStateData> list, BleConnStateData device) {
            BleConnStateData oneBleConnStateData;
            boolean isExist = false;
            for (int i = 0; i < list.size(); i++) {
                oneBleConnStateData = list.get(i);
                if (oneBleConnStateData.getAddress().equals(device.getAddress())) {
                    isExist = true;
                }
            }
            return isExist;
        }

        /**
         * Only contains/equals is checked here; rows are equal when their addresses are.
         */
        public void addOrUpdateDevice(BleConnStateData device) {
            // A device already in the list is left as it is with no redraw, so its stored row is
            // not replaced by the new object.
            boolean indexInBonded = mListBondedValues.contains(device);
            if (!indexInBonded) {
                int indexInNotBonded = mListBondedValues.indexOf(device);
                if (indexInNotBonded >= 0) {
                    notifyDataSetChanged();
                } else {
                    DebugLogger.d(TAG, "addOrUpdateDevice: " + device.getAddress());
                    mListBondedValues.add(device);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Removes the first row equal to device. A device that is not in the list only triggers a
         * redraw.
         */
        public void removeDevice(BleConnStateData device) {
            int indexInBonded = mListBondedValues.indexOf(device);
            if (indexInBonded == -1) {
                notifyDataSetChanged();
            } else {
                DebugLogger.d(TAG, "removeDevice: " + device.getAddress());
                mListBondedValues.remove(device);
                notifyDataSetChanged();
            }
        }

        /**
         * Works like the other addOrUpdateDevice, after wrapping the BluetoothDevice in a new row
         * object.
         */
        public void addOrUpdateDevice(BluetoothDevice device) {
            BleConnStateData mDevice = new BleConnStateData(device);
            boolean indexInBonded = mListBondedValues.contains(mDevice);
            if (!indexInBonded) {
                int indexInNotBonded = mListBondedValues.indexOf(mDevice);
                if (indexInNotBonded >= 0) {
                    notifyDataSetChanged();
                } else {
                    DebugLogger.d(TAG, "addOrUpdateDevice 2: " + device.getAddress());
                    mListBondedValues.add(mDevice);
                    notifyDataSetChanged();
                }
            }
        }


        /**
         * Clears the device list.
         */
        public void clearDevices() {
            mListBondedValues.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mListBondedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return mListBondedValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("unused")
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @SuppressWarnings("unused")
        @Override
        public boolean isEnabled(int position) {
            return true;

        }

        @SuppressWarnings("unused")
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            BleConnStateData device = mListBondedValues.get(position);
            DebugLogger.d(TAG, "position getView: " + position);
            DebugLogger.d(TAG, "list count: " + mListBondedValues.size());

            View view = convertView;
            ViewHolder holder = new ViewHolder();

            if (view == null) {
                view = inflater.inflate(R.layout.device_list_row, parent, false);

                holder.devState = (ImageView) view.findViewById(R.id.listview_dev_state);
                holder.devName = (TextView) view.findViewById(R.id.listview_dev_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The animation is cleared for rows without an alarm because a reused view may still
            // be blinking from another row.
            if (device.getDevAlarmFlag()) {
                holder.devState.startAnimation(mAnimation);
            } else {
                holder.devState.clearAnimation();
            }
            holder.devName.setText(device.getName());
            // The selected row gets the highlight background, the selection icon and yellow text;
            // other rows get the normal background, the plain connect icon and white text. Both
            // branches set all three, so recycled views do not keep another row's style.
            if (position == clickPosition) {
                view.setBackgroundResource(R.drawable.bg_devicelistcell_highlight);
                holder.devState.setImageResource(device.getSelectConnectIcon());
                holder.devName.setTextColor(Color.YELLOW);
            } else {
                view.setBackgroundResource(R.drawable.bg_devicelistcell_normal);
                holder.devState.setImageResource(device.getConnectIcon());
                holder.devName.setTextColor(Color.WHITE);
            }
            return view;
        }

        private class ViewHolder {
            private ImageView devState;
            private TextView devName;
        }
    }

    /**
     * Handles swipes for the whole screen and is fed by dispatchTouchEvent.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            Intent intent = new Intent();
            boolean isFling = false;
            // A right-to-left swipe counts when the start x minus the end x exceeds
            // FLING_MIN_DISTANCE at any nonzero horizontal speed. For example, moving from x 300
            // to x 200 gives 100 > 50, which counts when the list is not empty.
            if ((e1.getX() - e2.getX()) > SnsConstant.getFlingMinDistance()
                    && Math.abs(velocityX) > SnsConstant.getFlingMinVelocity()) {
                if (mDeviceListAdapter.getCount() > 0) {
                    isFling = true;
                }
            } else if ((e2.getX() - e1.getX()) > SnsConstant.getFlingMinDistance()
                    && Math.abs(velocityX) > SnsConstant.getFlingMinVelocity()) {
                // A left-to-right swipe only keeps isFling false, so it does nothing.
                if (mDeviceListAdapter.getCount() > 0) {
                    isFling = false;
                }
            }
            if (isFling) {
                    isEdit = false;
                    // With nothing selected and exactly one row, that row is chosen. With two rows
                    // and no selection, nothing opens.
                    if (clickPosition == -1 && mDeviceListAdapter.getCount() == 1) {
                        clickPosition = 0;
                    }
                    // Opens ProximityActivity for the selected row, as a tap outside edit mode
                    // does.
                    if (mDeviceListAdapter.getCount() != 0 && clickPosition != -1) {
                        intent.setClass(FeaturesActivity.this, ProximityActivity.class);
                        Bundle bl = new Bundle();
                        bl.putString(Constant.BLEDEVICE,
                                ((BleConnStateData) mDeviceListAdapter.getItem(clickPosition)).getAddress());
                        bl.putString(Constant.BLENAME,
                                ((BleConnStateData) mDeviceListAdapter.getItem(clickPosition)).getName());
                        intent.putExtras(bl);
                        startActivity(intent);
                    } else {
                        clickPosition = -1;
                    }
                }
            // Always false, so this listener never marks a fling as handled.
            return false;
        }
    }

    /**
     * Fling thresholds for MyGestureDetector: the distance is compared against a difference of
     * MotionEvent x values, and the velocity against the fling's horizontal speed.
     */
    public static class SnsConstant {
        private static final int FLING_MIN_DISTANCE = 50;// amount of slide

        /**
         * Zero means any horizontal speed other than zero passes the check.
         */
        private static final int FLING_MIN_VELOCITY = 0;// speed

        public static int getFlingMinDistance(){
            return FLING_MIN_DISTANCE;
        }

        public static int getFlingMinVelocity(){
            return FLING_MIN_VELOCITY;
        }
    }
}

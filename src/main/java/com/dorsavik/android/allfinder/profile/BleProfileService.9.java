package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.dorsavik.android.allfinder.database.LostRecordDBManager;
import com.dorsavik.android.allfinder.database.LostRecordData;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class BleProfileService extends Service {
    private Context mContext;

    // define the bluetoothGatt service
    /* BluetoothAdapter is representative of the device bluetooth */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Slot N of these clients is opened from bleDeviceManagerN's device and stays null until that
     * slot connects.
     */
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

    /*** check if the bluetooth device is on ***/
    private boolean isBLEEnabled() {
        // The adapter is fetched once and kept. The result is false when the device has no
        // Bluetooth adapter or Bluetooth is off.
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager.getAdapter();
        }
        return (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled());
    }

    private boolean checkIsSamsung(){
        String brand=Build.BRAND;
        DebugLogger.e("BleProfileService", " brand:"+brand);
        // The brand is lowercased before comparing, so "Samsung" and "SAMSUNG" both match. The
        // class-level DefaultLocale suppression covers this toLowerCase call.
        return brand.toLowerCase().equals("samsung");
    }

    public void connectGatt() {
        // Slot 1 needs bleDeviceManager1 to be set. If the manager has no device, this only logs
        // and leaves any existing connection untouched.
        if(bleDeviceManager1.getBleDeviceExist() && bleDeviceManager1.getBleDevice() != null) {
            // Any earlier GATT client for this slot is closed and dropped first, so the slot never
            // holds more than one client to its device at a time.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt.disconnect();
                mBluetoothGatt = null;
            }
            // autoConnect is false, so Android tries one direct connection instead of waiting in
            // the background for the device to appear. Each slot passes its own callback, so
            // events from the eight connections reach separate handlers.
            mBluetoothGatt = bleDeviceManager1.getBleDevice().connectGatt(mContext, false,
                    mGattCallback);
            mBluetoothGatt.connect();
        } else {
            DebugLogger.e("BleProfileService", "the bleDeviceManager1 is null, please reset the bluetoothDevice");
        }
    }

    /**
     * Slot 2 counterpart of connectGatt, using its own callback.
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

    /**
     * Slot 3 counterpart of connectGatt.
     */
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

    /**
     * Slot 4 counterpart of connectGatt.
     */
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

    /**
     * Slot 5 counterpart of connectGatt.
     */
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

    /**
     * Slot 6 counterpart of connectGatt.
     */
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

    /**
     * Slot 7 counterpart of connectGatt.
     */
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

    /**
     * Slot 8 counterpart of connectGatt.
     */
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
     * Clients binding in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public BleProfileService getService() {
            return BleProfileService.this;
        }
    }

    // Baidu Map Data
    LocationData locData = null;
// 定位监听函数
    public class BaiduLocationListenner implements BDLocationListener {

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and leaves the waiting thread polling. locData must already
            // exist, since this writes into it.
            if (null != location){
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                location.getTime();
                // Setting this shared flag releases whichever location thread is polling for it,
                // so the coordinates must be written before it.
                isRequestSingleUpdate = true;
            }
        }
    }

    private class getBaiduMapLocation extends Thread{
        LostRecordData mLostRecordData;
        boolean isStartLocation = false;
        public getBaiduMapLocation(LostRecordData recordData){
            mLostRecordData = recordData;
            this.setName("getGoogleMapLocation");
            // Location starts on the thread that builds this object. If it fails to start, run
            // skips the wait and only closes location.
            isStartLocation = openBaiduLocation();
        }

        @Override
        public void run() {
            // busy-wait until the location listener reports a fix, then store it once
            while (isStartLocation){
                if (isRequestSingleUpdate) {
                    LostRecordDBManager mLostRecordDB = new LostRecordDBManager(mContext);
                    mLostRecordData.setLatitude(Double.toString(locData.latitude));
                    mLostRecordData.setLongitude(Double.toString(locData.longitude));
                    mLostRecordDB.addLostRecord(mLostRecordData);
                    mLostRecordDB.closeDB();
                    // Each thread saves exactly one record and leaves the loop after the first
                    // fix.
                    break;
                }
            }
            // This runs on both paths: after saving, or when location never started.
            closeBaiduLocation();
        }
    }

    /**
     * The location listener writes this flag and both polling threads read it. Being static, it is
     * shared across all instances.
     */
    public static boolean isRequestSingleUpdate = false;
    Location mLocation;

    private class getGoogleMapLocation extends Thread{
        LostRecordData mLostRecordData;
        boolean isStartLocation = false;
        public getGoogleMapLocation(LostRecordData recordData){
            mLostRecordData = recordData;
            this.setName("getGoogleMapLocation");
            initialGoogleLocation();
            // Location starts on the constructing thread. If it fails to start, run skips the wait
            // and only stops location.
            isStartLocation = startGoogleLocation();
        }

        @Override
        public void run() {
            // busy-wait until a location update arrives, then store it once
            while (isStartLocation){
                if (isRequestSingleUpdate) {
                    LostRecordDBManager mLostRecordDB = new LostRecordDBManager(mContext);
                    // mLocation must be set before the flag is raised, because this reads it.
                    mLostRecordData.setLatitude(Double.toString(mLocation.getLatitude()));
                    mLostRecordData.setLongitude(Double.toString(mLocation.getLongitude()));
                    mLostRecordDB.addLostRecord(mLostRecordData);
                    mLostRecordDB.closeDB();
                    break;
                }
            }
            stopGoogleLocation();
        }
    }

    /**
     * Each run posts a what=0 message, moving the timer tick onto mHandler's thread.
     */
    private class MyTask extends TimerTask {
        @Override
        public void run() {
            Message message =new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
    }
}

package com.dorsavik.android.allfinder.profile;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import com.dorsavik.android.allfinder.database.BleSettingsRecordData;
import com.dorsavik.android.allfinder.database.SettingsRecordDBManager;
import com.dorsavik.android.allfinder.proximity.LocalAlarmManager;
import com.dorsavik.android.allfinder.utility.DebugLogger;
import java.util.UUID;

/**
 * Service that turns notifications from up to eight tags into alarms and local broadcasts. Each
 * tag index 0 to 7 owns one LocalAlarmManager and one auto-close Runnable, matched by position.
 */
@SuppressLint("DefaultLocale")
public class BleProfileService extends Service{

    /**
     * Standard battery level characteristic, but here the same byte also carries button codes.
     */
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private static final UUID RTRIVR_SETTINGS_CHARACTERISTIC_UUID = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");

    private Context mContext;
    private LocalAlarmManager mLocalAlarmManager;
    private LocalAlarmManager mLocalAlarmManager2;
    private LocalAlarmManager mLocalAlarmManager3;
    private LocalAlarmManager mLocalAlarmManager4;
    private LocalAlarmManager mLocalAlarmManager5;
    private LocalAlarmManager mLocalAlarmManager6;
    private LocalAlarmManager mLocalAlarmManager7;
    private LocalAlarmManager mLocalAlarmManager8;
    /**
     * Compared with TelephonyManager call states; anything other than idle blocks alarms and
     * notices.
     */
    private int mTelePhoneState;

    /**
     * Posted when an alarm opens with the 3-minute option and cancelled by any close on the same
     * slot.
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

    public void onRtrivrSettingsBroadCast(String deviceNumber) {
        DebugLogger.d("BleProfileService", "onRtrivrSettingsBroadCast");
        final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_RTRIVRSETTINGS_STATE");
        broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", deviceNumber);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    public void onFindButtonBroadCast(int deviceNumber) {
        DebugLogger.d("BleProfileService", "onFindButtonBroadCast");
        final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_FINBUTTON_STATE");
        // The address comes from BluetoothDevice.toString. The FINDREMOTE_STATE extra carries the
        // device index, not an on/off state.
        broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", getBleDeviceManager(deviceNumber).getBleDevice().toString());
        broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_FINDREMOTE_STATE", deviceNumber);

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    public void onCameraButtonBroadCast(String deviceNumber) {
        DebugLogger.d("BleProfileService", "onCameraButtonBroadCast");
        final Intent broadcast = new Intent();
        // Sent system-wide rather than through LocalBroadcastManager, with no device extras
        // attached.
        broadcast.setAction("com.android.eureka.photomsg");
        sendBroadcast(broadcast);
    }

    public void onMediaButton(String deviceNumber) {

    }

    private void setDisconnType(int deviceNumber, int connType) {
        getBleDeviceManager(deviceNumber).setDisconnType(connType);
    }

    private int getDisconnType(int deviceNumber) {
        return getBleDeviceManager(deviceNumber).getDisconnType();
    }


    /**
     * mContext must be set before this runs. It also resets the tracked call state to idle.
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

    private boolean getRemoteAlarm(int deviceNumber) {
        return getAlarmManager(deviceNumber).getRemoteAlarm();
    }

    private boolean setRemoteAlarm(int deviceNumber, int setFlag) {
        return getAlarmManager(deviceNumber).setRemoteAlarm(setFlag);
    }

    private boolean getLocalAlarm(String deviceAddress) {
        return getAlarmManager(deviceAddress).getLocalAlarm();
    }

    private boolean getLocalAlarm(int deviceNumber) {
        return getAlarmManager(deviceNumber).getLocalAlarm();
    }

    public boolean getFindLogoState(String deviceNumber) {
        DebugLogger.i("BleProfileService", "getFindLogoState: ");
        int devIndex = getBleDeviceIndex(deviceNumber);
        // The find logo shows while either the remote or the local alarm is active.
        return getRemoteAlarm(devIndex) || getLocalAlarm(devIndex);
    }

    public boolean getFindLogoState(int deviceIndex) {
        DebugLogger.i("BleProfileService", "getFindLogoState: ");
        return getRemoteAlarm(deviceIndex) || getLocalAlarm(deviceIndex);
    }

    private void openLocalNotice(final BluetoothDevice btDevice, int deviceIndex) {
        // As with alarms, notices are shown only while no call is in progress.
        if (mTelePhoneState == TelephonyManager.CALL_STATE_IDLE) {
            SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
            BleSettingsRecordData mRecordData = new BleSettingsRecordData();

            mRecordData = mDBmanager.readSettingsData(btDevice.getAddress());

            mDBmanager.closeDB();
            DebugLogger.i("AlarmManager", "onNotiAlarm: " + deviceIndex);
            // Any alarm already running for this device is stopped before the notice is shown.
            closeLocalAlarm(btDevice.getAddress());

            getAlarmManager(deviceIndex).onNotiAlarm(
                    mRecordData.getMobileConNotification(),
                    mRecordData.getMobileVibrator(),
                    mRecordData.getMobileLight() );
        }
    }

    private void openDisconnectAlarm(final String deviceAddress, int deviceIndex) {
        DebugLogger.i("dododebug", "openDisAlarmabc");
        openLocalAlarm(deviceIndex,LocalAlarmManager.DISCONNECT_ALARM);

    }

    private void openLocalAlarm(int deviceIndex, int type) {
        // Alarms open only while the phone is idle, so nothing sounds during a ringing or active
        // call.
        if ( mTelePhoneState == TelephonyManager.CALL_STATE_IDLE) {
            DebugLogger.i("dododebug", "openLocalAlarmdef");
            SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
            BleSettingsRecordData mRecordData = new BleSettingsRecordData();

            // Settings are looked up by the device's string form, which for a BluetoothDevice is
            // its hardware address.
            mRecordData = mDBmanager.readSettingsData(getBleDeviceManager(deviceIndex).getBleDevice().toString());
            mDBmanager.closeDB();


            // Only indices 0 to 7 sound an alarm. Any other index skips the switch but still sends
            // the broadcast at the end.
            switch (deviceIndex) {
                case 0:
                    // Any type other than FIND_ALARM is handled as a disconnect alarm.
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
                        // 180000 ms is 3 minutes, after which the alarm closes itself when the
                        // 3-minute option is on.
                        mHandler.postDelayed(autoCloseAlarm1, 180000);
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
                        mHandler.postDelayed(autoCloseAlarm2, 180000);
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
                        mHandler.postDelayed(autoCloseAlarm3, 180000);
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
                        mHandler.postDelayed(autoCloseAlarm4, 180000);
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
                        mHandler.postDelayed(autoCloseAlarm5, 180000);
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
                        mHandler.postDelayed(autoCloseAlarm6, 180000);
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
                        mHandler.postDelayed(autoCloseAlarm7, 180000);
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
                        mHandler.postDelayed(autoCloseAlarm8, 180000);
                    }
                    break;
            }

            onFindButtonBroadCast(deviceIndex);
        }
    }

    private void closeLocalAlarm(int deviceIndex) {
        // Indices outside 0 to 7 do nothing and send no broadcast.
        switch (deviceIndex) {
            case 0:
                // The pending auto-close is cancelled first, so an old timer cannot later close a
                // new alarm on the same slot.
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
     * Same as closeLocalAlarm(int) but sends no broadcast; the auto-close Runnables send their own
     * broadcast right after calling this.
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

    public void closeAllLocalAlarm() {
        for (int i = 0; i < 6; i++) {
            cloaseLocAlarm(i);
        }
    }

    /**
     * Decodes one byte from the battery level characteristic, where the high bits also carry
     * button events, or forwards a settings value. The branch order below matters because several
     * ranges overlap on their bits.
     */
    public void onDecodeRXValue(int deviceNumber, UUID characteristicUUID, String deviceAddres, int value) {
        if (  characteristicUUID.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID) ) {
            // Battery level has been received
            if ( value == 255 ){
                // value 255 is ignored
            }else{
                // A press toggles. It stops a running local alarm; otherwise it fires the camera
                // shutter broadcast while the camera is open; otherwise it starts the find alarm.
                if ( value == 128 ){ //button pressed only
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
                    // A release clears only the remote alarm flag, so a local alarm keeps
                    // sounding.
                    setRemoteAlarm(deviceNumber, LocalAlarmManager.CLEAR_SETFLAG);
                    onFindButtonBroadCast(deviceNumber);
                }else if ( value < 37 && (value & 0xC0) == 0){ //Battery Level
                    // Raw values 0 to 36 are shifted up by 37, giving levels 37 to 73; for example
                    // 20 becomes 57.
                    setBattaryValue(deviceNumber, value + 37);
                    onBatteryValueReceived(deviceNumber);
                }else if ( value >= 192 && value <= 228 ) { //Battery Level
                    setBattaryValue(deviceNumber, value & 0x3F);
                    onBatteryValueReceived(deviceNumber);
                }else if ( (value & 0x80) == 0x80 ){ // button on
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
                    setRemoteAlarm(deviceNumber, LocalAlarmManager.CLEAR_SETFLAG);
                    onFindButtonBroadCast(deviceNumber);
                } else{
                    // Only values 37 to 63 reach this branch, and they map to 74 to 100; for
                    // example 50 gives (50 & 0x3F) + 37 = 87.
                    setBattaryValue(deviceNumber, (value & 0x3F) + 37);
                    onBatteryValueReceived(deviceNumber);
                }
            }
        }else if(characteristicUUID.equals(RTRIVR_SETTINGS_CHARACTERISTIC_UUID)) {
            setRtrivrSettingsValue(value, deviceNumber);
            onRtrivrSettingsBroadCast(deviceAddres);
        }
    }

    // Smooths the RSSI over groups of 3 samples and raises or clears the zone alarm
    public void DecodeRSSI(int deviceNumber, int values) {
        String deviceAddress = getBleDeviceManager(deviceNumber).getBleDevice().getAddress();
        RssiManager tmpRssiManager = getRssiManager(deviceNumber);
        int newRSSI;
        int zoonResult;
        int newZoon;

        // -200 marks "no reading yet", so the first sample seeds the average directly.
        if(tmpRssiManager.lastRssi == (int)(-200)){
            tmpRssiManager.lastRssi = values;
        }else {
            // Samples are collected three at a time. Between full groups lastRssi stays the same,
            // so the same level is reported again.
            tmpRssiManager.rssiBuffer[tmpRssiManager.rssiindex++] = values;
            if(tmpRssiManager.rssiindex >= 3){
                tmpRssiManager.rssiindex = 0;
                // The old value is averaged with the strongest of the three samples, with +1 added
                // before the division. For example, last -70 and max -60 give (-70 - 60 + 1) / 2 =
                // -64, because int division truncates toward zero.
                tmpRssiManager.lastRssi = (tmpRssiManager.lastRssi + getMaxRssiValue(tmpRssiManager.rssiBuffer, 3) + 1) / 2;
            }
        }

        newRSSI = getRSSIValue(tmpRssiManager.lastRssi);

        onRSSIValueReceived(deviceAddress, newRSSI);

        newZoon = getRSSIZoon(newRSSI);

        zoonResult = onRSSIZoonCompare(newZoon, tmpRssiManager.zoonLevel);

        // Result 1 must come in three readings in a row before the alarm opens. It is not counted
        // while a zone alarm is already open or while the camera is open.
        if( zoonResult == 1 ){
            if ( !getAlarmManager(deviceNumber).getZoonAlarmFlag() && !getCameraOpen(deviceNumber)){
                tmpRssiManager.newRSSICnt++;
                if (tmpRssiManager.newRSSICnt >= 3) {
                    tmpRssiManager.newRSSICnt = 0;

                    openLocalAlarm(deviceNumber, LocalAlarmManager.FIND_ALARM);
                    openRtrivrAlarm(deviceNumber);
                    getAlarmManager(deviceNumber).setZoonAlarmFlag(true);
                }
            }
        }else if( zoonResult == 2 ){
            // Result 2 resets the count and closes alarms only when they were raised by the zone
            // flag.
            tmpRssiManager.newRSSICnt = 0;
            if( getAlarmManager(deviceNumber).getZoonAlarmFlag() ){
                closeLocalAlarm(deviceNumber);
                closeRtrivrAlarm(deviceNumber);

                getAlarmManager(deviceNumber).setZoonAlarmFlag(false);
            }

        }else{
            // Any other result resets the count, so the three readings must be consecutive.
            tmpRssiManager.newRSSICnt = 0;
        }
        // This stays after every change to the counter, index and buffer so that the whole updated
        // state is written back.
        saveRssiManager(deviceNumber, tmpRssiManager);
    }

    public void onBatteryValueReceived(int deviceNumber) {
        // Notify the activity that we have received the battery level for a particular device
        DebugLogger.i("BleProfileService", "Battery level received: ");
        final Intent broadcast = new Intent("com.dorsavik.android.allfinder.proximity.BROADCAST_BATTERY_LEVEL");
        broadcast.putExtra("com.dorsavik.android.allfinder.proximity.EXTRA_DEVICE_ADDRESS", getBleDeviceManager(deviceNumber).getBleDevice().toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * @param rssi
     * @return signal level, 99 at most
     */
    private int getRSSIValue(final int rssi) {
        // Maps dBm to a 0 to 99 level. Each 5 dB band below -60 spans 10 points; for example -72
        // gives (-72 + 75) * 2 + 60 = 66, and -55 gives 95.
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
            // Signals from -99 to -96 give 2 to 8.
            rssiZoon = (rssi+100) * 2 + 0;
        }
        else {
            // At -100 and below the result is rssi + 110, so -105 gives 5 and anything under -110
            // comes out negative.
            rssiZoon = rssi + 110;
        }
        return rssiZoon;
    }
}

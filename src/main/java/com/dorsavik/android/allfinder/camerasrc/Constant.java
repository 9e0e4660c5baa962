/*
 * Holds constants shared across the app. These are CRLF-framed command strings, button and intent
 * keys, short phone command codes, bit flags, and single-character codes for device info and
 * battery state. Several of the int values are the ASCII codes of the letters and digits noted
 * beside them.
 */
package com.dorsavik.android.allfinder.camerasrc;

public class Constant {

    /**
     * The four mode strings share the CRLF framing and the PUN prefix. They differ only in the
     * trailing digit, 0 to 3.
     */
    public static final String ANTILOST_RTRIVR = "\r\nPUN2\r\n";

    public static final String CAMERA_RTRIVR = "\r\nPUN3\r\n";
    public static final String IDLE_RTRIVR = "\r\nPUN0\r\n";
    public static final String TEST_RTRIVR = "\r\nPUN1\r\n";
    public static final String RTRIVR_RELINK = "\r\nPXa\r\n";
    public static final String RTRIVR_NORELINK = "\r\nPYa\r\n";
    
    /**
     * Each button-type value in this group is distinct, so receivers can tell them apart by string
     * equality.
     */
    public static final String ACCEPT_BUTTON = "accept";
    public static final String CONNECT_BUTTON = "connnect";
    public static final String DISCONNECT_BUTTON = "disconnect";
    public static final String ENFORCDIS_BUTTON = "enforcedisconnect";
    public static final String INQ_BUTTON = "inquirystate";
    public static final String SEND_BUTTON = "sendmessage";
    public static final String EXITSERVICE_BUTTON = "exitservicemessage";
    /**
     * One broadcast string is a short bare tag; the other is namespaced under the app package.
     */
    public static final String BRAODCAST_CAMERA = "BRAODCAST_CAMERA";
    public static final String BRAODCAST_CAMERA_STATE = "com.dorsavik.android.allfinder.Camera";
    
    public static final String TARGET_BUTTON = "targetalarm";
    public static final String NOTICALARM_BUTTON = "noticalarm";
    public static final String STARTMUSIC_BUTTON = "startmusic";
    public static final String STOPMUSIC_BUTTON = "stopmusic";
    public static final String STARTVIBRATE_BUTTON = "startvibrate";
    public static final String STOPVIBRATE_BUTTON = "stopvibrate";
    public static final String STARTALARM_BUTTON = "startalarm";
    public static final String STOPALARM_BUTTON = "stopalarm";
    public static final String ONALARM_BUTTON = "onalarm";
    public static final String OFFALARM_BUTTON = "offalarm";
    public static final String CANCELVIBRATOR_BUTTON = "cancelvibrator";

    public static final String STOPALARM_SERVICE = "stopalarmservice";
    public static final String BUTTON_TYPE = "buttonType";
    public static final String ALARM_TARGET = "alarmTarget";
    
    public static final String BLEDEVICE = "BLEDEVICE";
    
    public static final boolean D = true;
    public static final String BLUETOOTH_CONNECTED = "bluetoothconnected";
    public static final String BLUETOOTH_LOST = "bluetoothlost";
    public static final String BLUETOOTH_MESSAGE = "bluetoothmessage";
    public static final String BLUETOOTH_INFO = "bluetoothInfo";
    
    public static final String TIMER_TARGET = "timerTarget";
    
    public static final String TXTIMERSTOP_BUTTON = "txtimerstop";
    
    /**
     * Single-digit codes "0" to "4", with the idle code "0" listed after start and stop.
     */
    public static final String PHONESEND_STARTCAMERA = "1";
    public static final String PHONESEND_STOPCAMERA = "2";
    public static final String PHONESEND_IDLECAMERA = "0";
    public static final String PHONESEND_STARTVIDEO = "3";
    public static final String PHONESEND_STOPVIDEO = "4";
    
    public static final String  PHONESEND_NOALARMONE = "PS0";
    public static final String  PHONESEND_TARGETALARMONE = "PS1";
    
    /**
     * The three flags are distinct powers of two (1, 2, 4), so they can be combined and tested
     * bitwise. For example, RTFLAG | P2RFLAG is 5, and 5 & R2PFLAG is 0.
     */
    public static final int RTFLAG = 0X01;
    public static final int R2PFLAG = 0X02;
    public static final int P2RFLAG = 0X04;
        
    
    /**
     * The now-recording string is CRLF-framed, unlike the continue-recording code below it.
     */
    public static final String VIDEO_NOWREC = "\r\nPS03\r\n";
    public static final String VIDEO_CONTINUEREC = "PV0";
    
    public static final String TIMER_TARGET_ACTION = "com.example.android.BluetoothChat.timertarget.action";
    
    /**
     * The info codes run consecutively from 0x61 to 0x64.
     */
    public static final int T2PINFO_NORMAL = 0X61;//'a'
    public static final int T2PINFO_DISCONRECONNECT = 0X62;//'b'
    public static final int T2PINFO_DISCONNORECONNECT = 0X63;//'c'
    public static final int T2PINFO_ENFORCPWRDN = 0X64;//'d'
    
    /**
     * The charge codes run consecutively from 0x41 to 0x44.
     */
    public static final int BATNOWCHARGE = 0X41;//'A'
    public static final int BATSTILLCHARGE = 0X42;//'B'
    public static final int BATCHARGEFULL = 0X43;//'C'
    public static final int BATCHARGEOVER = 0X44;//'D'
    
    
    /**
     * The levels ascend with the digit, so subtracting 0x30 gives an index from 0 to 6. For
     * example, BAT50PER 0x33 gives 3.
     */
    public static final int BATLESSBAT = 0X30;//'0'
    public static final int BATLOWBAT = 0X31;//'1'
    public static final int BAT30PER = 0X32;//'2'
    public static final int BAT50PER = 0X33;//'3'
    public static final int BAT70PER = 0X34;//'4'
    public static final int BAT90PER = 0X35;//'5'
    public static final int BAT100PER = 0X36;//'6'
    
    /**
     * 0x46 lies outside both the charge range and the level range.
     */
    public static final int BATREADIDLE = 0X46;//'F'
    

	
}

/*
 * Holds app-wide constants shared by other classes: integer codes for Bluetooth control actions
 * and buttons, command strings for the phone to send to the device, device status, battery and
 * charge codes, and string keys and broadcast actions. Nearly every member is static final and is
 * inlined into callers at compile time. SelectMap and DELAYCONST are plain mutable statics, so any
 * class that writes them changes the value every other reader in the process sees.
 */
package com.dorsavik.android.allfinder.utility;

public class Constant {
	
	
	/**
	 * Compile-time constant, so code guarded by it in other classes is fixed when they are
	 * compiled; changing it needs those classes rebuilt.
	 */
	public static final boolean D = true;
	
	public static final String BLUETOOTH_MESSAGE = "bluetoothmessage";
	
	public static final String BLEDEVICE = "BLEDEVICE";
	public static final String BLENAME = "BLENAME";
	
	//蓝牙控制信息
	public static final int ONALARM_REP = 25;
	/**
	 * The timer and alarm-repeat codes 21–25 fill the gap between STOPALARM_SERVICE (20) and
	 * OPENCAMERA_BUTTON (26), so none of them collides with a button code.
	 */
	public static final int RESTART_ALARMTIMER = 24;
	public static final int RESTART_RXTIMER = 23;
	public static final int RESTART_TXTIMER = 21;
	public static final int START_RXTIMER = 22;
	/**
	 * These START_ values equal those of android.app.Service (STICKY_COMPATIBILITY 0, STICKY 1,
	 * NOT_STICKY 2, REDELIVER_INTENT 3), so they compare directly with the platform's.
	 */
	public static final int START_REDELIVER_INTENT = 3;
    public static final int START_NOT_STICKY = 2;
    public static final int START_STICKY_COMPATIBILITY = 0;
    public static final int START_STICKY = 1;
    /**
     * REDELIVERY and RETRY are separate bits 1 and 2, both inside the mask 0x000f, so masking
     * keeps them: 3 & 0xf is 3.
     */
    public static final int START_FLAG_REDELIVERY = 0x0001;
    public static final int START_FLAG_RETRY = 0x0002;
    public static final int START_CONTINUATION_MASK = 0x000f;
	
    
    //地图定义
	public static final int BAIDU_MAP = 0;
	public static final int GOOGLE_MAP = 1;
	//车辆位置关联蓝牙事件
	public static final int ZOON_NEAR = 0;
	/**
	 * The two ZOON groups reuse values (NEAR and IDLE are 0, MIDDLE and OUT 1, FAR and IN 2), so a
	 * stored 1 only has meaning if the group is known; DISABLE is 4, not 3.
	 */
	public static final int ZOON_MIDDLE = 1;
	public static final int ZOON_FAR = 2;
	public static final int ZOON_IDLE = 0;
	public static final int ZOON_OUT = 1;
	public static final int ZOON_IN = 2;
	public static final int ZOON_DISABLE = 4;

	//缓存地图选择和状态
	public static int SelectMap = GOOGLE_MAP;	//1代表google，0代表baidu
	
	// gragh Timer
	public static final String TIMER_TARGET = "timerTarget";
	public static final String TIMER_TARGET_ACTION = "com.example.android.BluetoothChat.timertarget.action";
	public static final String ALARM_TARGET = "alarmTarget";
	
	public static final String BLUETOOTH_NAME = "bluetoothName";
	public static final String BLUETOOTH_INFO = "bluetoothInfo";
	public static final String BUTTON_TYPE = "buttonType";

	//广播
	public static final String BRAODCAST_BLUETOOTH_STATE = "android.bluetooth.adapter.action.STATE_CHANGED";	
	public static final String BRAODCAST_CAMERA_STATE = "com.dorsavik.android.allfinder.Camera";	
	public static final String BRAODCAST_CAMERA = "BRAODCAST_CAMERA";
	
	//目标
	public static final String BLUETOOTH_LOST = "bluetoothlost";
	public static final String BLUETOOTH_CONNECTED = "bluetoothconnected";
	
	
	//内部设置
	public static int DELAYCONST=2;
	
	public static final String SZEUREKA_BLEFirstStart = "szeureka_blefirst_start";
	
	public static final String SZEUREKA_BLEInstall = "szeureka_bleinstall";


	
	
	//蓝牙通讯-app发送给BLE的动作
	//========按钮========
	public static final int DEFAULT_BUTTON = -1;
	
	public static final int CREATE_BUTTON = 0;
	public static final int ACCEPT_BUTTON = 1;
	public static final int CONNECT_BUTTON = 2;
	public static final int DISCONNECT_BUTTON = 3;
	public static final int TARGET_BUTTON = 4;
	public static final int CANCELVIBRATOR_BUTTON = 5;
	public static final int OFFALARM_BUTTON = 6;
	public static final int INQ_BUTTON = 7;
	public static final int SEND_BUTTON = 8;
	public static final int EXITSERVICE_BUTTON = 9;
	public static final int ONALARM_BUTTON = 10;
	public static final int TXTIMERSTOP_BUTTON = 11;
	public static final int ENFORCDIS_BUTTON = 12;
	public static final int STOPMUSIC_BUTTON = 13;
	public static final int STARTMUSIC_BUTTON = 14;
	public static final int STOPVIBRATE_BUTTON = 15;
	public static final int STARTVIBRATE_BUTTON = 16;
	public static final int STOPALARM_BUTTON = 17;
	public static final int STARTALARM_BUTTON = 18;
	public static final int NOTICALARM_BUTTON = 19;
	public static final int STOPALARM_SERVICE = 20;
	
	public static final int OPENCAMERA_BUTTON = 26;
	public static final int CLOSECAMERA_BUTTON = 27;
	
	/**
	 * Declared in descending order, 102 to 100, well above the 0–27 range of the other codes.
	 */
	public static final int ADDDEVICE_BUTTON = 102;
	public static final int DELETE_BUTTON = 101;
	public static final int POWER_BUTTON = 100;
	
	/**
	 * Each flag is a single distinct bit, so they can be ORed without overlap: 4 | 2 | 1 is 7.
	 */
	public static final int R2PFLAG	= 4;
	public static final int P2RFLAG = 2;
	public static final int RTFLAG = 1;
	
	
	/**
	 * These codes carry no CRLF, unlike the RTRIVR_ and VIDEO_NOWREC strings, which already wrap
	 * their code in \r\n on both sides.
	 */
	public static final String PHONESEND_NEWUART = "PA";
	public static final String PHONESEND_NEWNAME = "PB";
	public static final String PHONESEND_NEWPASSWORD = "PC";
	public static final String PHONESEND_NEWMODE = "PD";
	public static final String PHONESEND_NEWIO = "PH";	//0为PIO输出高，1为PIO输出低。
	public static final String PHONESEND_NEWALARMMODE = "PM";	//0为not alarm，1为震动，2为蜂鸣器，3为远程拍照，4为远程录像。
	public static final String PHONESEND_NEWALARMTIME = "PW";	//若设备处于不报警状态下，则设备接收到远程手机命令后持续多久的时间开始重新报警。长度不超过3字节。0为不报警，0xFF为一直报警。
	public static final String PHONESEND_NEWBATTARY = "PF";	//0为报警电压设定低电，1为中电，2为高电。
	public static final String PHONESEND_NOALARMONE = "PS0";	//手机请求设备取消报警
	public static final String PHONESEND_TARGETALARM = "PTa";	//手机请求设备寻音
	/**
	 * The camera codes are bare digits "0" to "4" with no P prefix, unlike the other phone codes.
	 */
	public static final String PHONESEND_STARTCAMERA = "1";	//手机请求设备开始录像
	public static final String PHONESEND_STOPCAMERA = "2";	//手机请求设备暂停录像
	public static final String PHONESEND_IDLECAMERA = "0";	//手机请求设备查询当前录像状态
	public static final String PHONESEND_STARTVIDEO = "3";	//手机请求设备开始拍照
	public static final String PHONESEND_STOPVIDEO = "4";	//手机请求设备暂停拍照
	public static final String PHONESEND_TARGETALARMONE = "PS1";	//手机请求设备寻音
	
	
	
	public static final String RTRIVR_NORELINK = "\r\nPYa\r\n";		//关闭找回
	public static final String RTRIVR_RELINK = "\r\nPXa\r\n";	//开启找回

	
	public static final String VIDEO_NOWREC = "\r\nPS03\r\n";
	
	
	/**
	 * The four strings differ only in their trailing digit, 0 to 3.
	 */
	public static final String IDLE_RTRIVR = "PUN0";
	public static final String TEST_RTRIVR = "PUN1";
	public static final String ANTILOST_RTRIVR = "PUN2";
	public static final String CAMERA_RTRIVR = "PUN3";

	//设备
	//设备状态参数
	public static final int T2PINFO_NORMAL = 97;
	public static final int T2PINFO_DISCONRECONNECT = 98;
	/**
	 * 0x63 is 99, so these four codes form the consecutive run 97–100, written in mixed decimal
	 * and hex.
	 */
	public static final int T2PINFO_DISCONNORECONNECT = 0x63;
	public static final int T2PINFO_ENFORCPWRDN  = 100;
	//设备电池
	public static final int BATLESSBAT = 48;
	/**
	 * The battery codes run 48 to 54 in steps of one, in the same order as the levels in their
	 * names.
	 */
	public static final int BATLOWBAT = 49;
	public static final int BAT30PER = 50;
	public static final int BAT50PER = 51;
	public static final int BAT70PER = 52;
	public static final int BAT90PER = 53;
	public static final int BAT100PER = 54;	

	//设备充电
	public static final int BATREADIDLE = 70;
	/**
	 * Charge codes 65–68 are consecutive; BATREADIDLE (70) sits outside that run, and 69 is not
	 * used here.
	 */
	public static final int BATNOWCHARGE = 65;
	public static final int BATSTILLCHARGE = 66;
	public static final int BATCHARGEFULL = 67;
	public static final int BATCHARGEOVER = 68;
	//RSSI参数
	public static final int RSSI_NEAR = 0x3C;
	/**
	 * 0x3C is 60 and 0x1E is 30, so the near value is double the middle one.
	 */
	public static final int RSSI_MIDDLE = 0x1E;
	


}

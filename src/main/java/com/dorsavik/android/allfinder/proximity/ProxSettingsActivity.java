/*
 * Shows and edits the stored alert settings for one Bluetooth LE device, whose address arrives in
 * the launching intent. onCreateView finds the views, starts and binds BleProfileService and
 * registers a local broadcast receiver. Each onResume re-reads the record through
 * SettingsRecordDBManager, sets the switches, radio group and labels, then attaches listeners. A
 * switch change goes through SwichListener to a setter that reads the whole record, changes one
 * field, writes it back and, for some settings, passes the value to the service. A picked ringtone
 * is handed from onActivityResult to the next onResume through ringtoneNameStr and ringtoneURI.
 */
package com.dorsavik.android.allfinder.proximity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.database.BleSettingsRecordData;
import com.dorsavik.android.allfinder.database.SettingsRecordDBManager;
import com.dorsavik.android.allfinder.profile.BleProfileService;
import com.dorsavik.android.allfinder.utility.Constant;
import com.dorsavik.android.allfinder.utility.DebugLogger;

/**
 * The database is the source of truth here: the view fields only display the record and are
 * reloaded on every resume.
 */
public class ProxSettingsActivity extends Activity
{
	private static final String TAG = "ProxSettingsActivity";
	
    private Context mContext;
    private AssetManager mAssetManager;
    private Typeface mTypeface;
    /**
     * Device address these settings belong to, and the key for every database read and write and
     * every service call; set once in onCreateView from the launching extras.
     */
    private String	mDeviceAddress;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected or onDestroy, so the
     * setters check it before calling the service.
     */
    private BleProfileService mService = null;
    
    private Switch mRtrivrReconSwitch;
    private Switch mMobileReconSwitch;
    private Switch mRtrivrdisconSwitch;
    private Switch mMobiledisconSwitch;
    private Switch mobileVibratorSwitch;
    private Switch mMoblieAlarmTimeSwitch;
    private Switch mMobileAlarmTorchSwitch;
    private Switch mMoblieReconnectSwitch;
    /**
     * Distance alarm on/off; together with the radio group it forms the lost level that
     * setMobileDistance stores.
     */
    private Switch mMobileDistanceSwitch;
    
    private TextView mobileRingName;
    private RadioGroup mRadioGroup;
    private RadioButton mFarButton ;
    private RadioButton mMiddleButton;
    /**
     * Title of a tone picked in onActivityResult that is waiting for the next onResume to save it;
     * empty when no pick is pending.
     */
    private String ringtoneNameStr ="";  
    
    /**
     * Request codes for startActivityForResult; onActivityResult reads the picked URI from the
     * picker extra for the first three and from getData for SDCARD_RINGTONE_PICKED.
     */
    private static final int SMS_RINGTONE_PICKED	  = 1;
	private static final int PHONE_RINGTONE_PICKED	  = 2;
	private static final int ALARM_RINGTONE_PICKED	  = 3;
	private static final int SDCARD_RINGTONE_PICKED	  = 4;
	
	/**
	 * URI string of the current alarm tone: loaded from the database on resume, replaced by a
	 * pick, and handed to the picker as the existing selection.
	 */
	private String ringtoneURI ;
	
	private TextView mobilealarmtime_tv;
	private TextView mobileLedSettings_tv;	
	private TextView mobileDistance_tv;	
	

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.d(TAG, "onCreate");
        // Kept so the listeners, the receiver and the service intent can reach a Context.
        mContext = this;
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
		// Runs on every resume, including the one after the ringtone picker returns, so the screen
		// always matches the database and a pending pick gets saved.
		onCreateSettingsUI();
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
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	DebugLogger.d(TAG, "onDestroy");
    	// Undoes the registration and binding made in onCreateView; the service was also started
    	// with startService, so unbinding alone does not stop it.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommonBroadcastReceiver);
    	unbindService(mServiceConnection);
    	mService = null;
    }
    
    /**
     * Called once from onCreate; onCreateSettingsUI, which runs later in onResume, needs the views
     * and the address set here.
     */
    protected void onCreateView(final Bundle savedInstanceState){
    	// Must run before setContentView, because requesting a window feature after content is set
    	// throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_feature_proxsettings);
    	mAssetManager = getAssets();
    	mTypeface = Typeface.createFromAsset(mAssetManager, "fonts/Knockout-47.otf");
    	mRtrivrReconSwitch = (Switch)findViewById(R.id.rtrivr_reconnotice_button);
    	mMobileReconSwitch = (Switch)findViewById(R.id.mobile_reconnotice_button);
    	mRtrivrdisconSwitch = (Switch)findViewById(R.id.rtrivr_disconnotice_button);
    	mMobiledisconSwitch = (Switch)findViewById(R.id.mobile_disconnotice_button); 
	    mobileVibratorSwitch = (Switch)findViewById(R.id.mobilevibrator_button); 
	    mMoblieAlarmTimeSwitch = (Switch)findViewById(R.id.mobilealarmtime_button); 
	    mMobileAlarmTorchSwitch = (Switch)findViewById(R.id.mobilealarmtorch_button);
	    mMoblieReconnectSwitch = (Switch)findViewById(R.id.mobilereconnect_button);
	    mobileRingName = (TextView)findViewById(R.id.mobileringtone_name);
	    mMobileDistanceSwitch = (Switch)findViewById(R.id.mobiledistance_button);
	    mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
	    mFarButton = (RadioButton)findViewById(R.id.radioFar);
	    mMiddleButton = (RadioButton)findViewById(R.id.radioMiddle);
	    mobilealarmtime_tv = (TextView)findViewById(R.id.mobilealarmtime_tv);
	    mobileLedSettings_tv = (TextView)findViewById(R.id.mobilealarmtorch_tv);
	    mobileDistance_tv = (TextView)findViewById(R.id.mobiledistance_tv);
    	// Precondition: the launching intent carries the device address under Constant.BLEDEVICE
    	// in its extras.
    	Intent intent = getIntent();   
    	Bundle bl = intent.getExtras();
    	mDeviceAddress = bl.getString(Constant.BLEDEVICE);
    	DebugLogger.d(TAG, "DEVICE: " + mDeviceAddress);
    	// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
    	// the activity.
    	LocalBroadcastManager.getInstance(this).registerReceiver(mCommonBroadcastReceiver, makeIntentFilter());
    	Intent ServiceIntent = new Intent();
    	ServiceIntent.putExtra(Constant.BLUETOOTH_INFO, mDeviceAddress);
    	// DEFAULT_BUTTON is passed as buttonType for this start request.
    	ServiceIntent.putExtra(Constant.BUTTON_TYPE, Constant.DEFAULT_BUTTON);
    	ServiceIntent.setClass(mContext, BleProfileService.class);
		// startService keeps the service running beyond this activity; bindService with flag 0
		// does not create the service, so it depends on the startService call just above.
		startService(ServiceIntent);
		bindService(ServiceIntent, mServiceConnection, 0);
    }
    

    /**
     * One instance serves all nine switches; it dispatches on the view id to the matching setter,
     * and each setter saves its value to the database.
     */
    private class SwichListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			DebugLogger.d(TAG, "SwichListener");
			switch(buttonView.getId())
	        {
	        case R.id.mobile_reconnotice_button:
				DebugLogger.d(TAG, "mobile_reconnotice_button: " + isChecked);
				setMobileConNotification(isChecked);
				break;
	        case R.id.rtrivr_reconnotice_button:
				DebugLogger.d(TAG, "rtrivr_reconnotice_button: " + isChecked);
				setRtrivrConNotification(isChecked);
				break;
	        case R.id.mobile_disconnotice_button:
				DebugLogger.d(TAG, "mobile_disconnotice_button: " + isChecked);
				setMobileDisconNotification(isChecked);
				break;
	        case R.id.rtrivr_disconnotice_button:
				DebugLogger.d(TAG, "rtrivr_disconnotice_button: " + isChecked);
				setRtrivrDisconNotification(isChecked);
				break;
	        case R.id.mobilevibrator_button:
				DebugLogger.d(TAG, "mobilevibrator_button: " + isChecked);
				setMobileVibrator(isChecked);
				break;
	        case R.id.mobilealarmtime_button:
				DebugLogger.d(TAG, "mobilealarmtime_button: " + isChecked);
				setMobileAlarmTime(isChecked);
				break;
	        case R.id.mobilealarmtorch_button:
				DebugLogger.d(TAG, "mobilealarmtorch_button: " + isChecked);
				setMobileLight(isChecked);
				break;
	        case R.id.mobilereconnect_button:
	        	DebugLogger.d(TAG, "mobilereconnect_button: " + isChecked);
				setMobileReconnect(isChecked);
				break;
	        // Besides saving, this switch enables or disables the two radio buttons and rewrites
	        // the combined lost level.
	        case R.id.mobiledistance_button:
	        	DebugLogger.d(TAG, "mobiledistance_button: " + isChecked);
				setMobileDistance(isChecked);
				break;
	        }
		}
	}

    
    /**
     * Rebuilds the screen from the stored record and completes any pending ringtone pick; called
     * from every onResume.
     */
    private void onCreateSettingsUI() {
    	// A new manager is opened and closed for each operation; no database connection is kept
    	// between calls.
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	mDBmanager.saveNewSettings(mDeviceAddress);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	// Closed right after reading; the record object is used afterwards only as a snapshot.
    	mDBmanager.closeDB();
    	DebugLogger.i(TAG, "onCreateSettingsUI");
    	// On the first resume no listener is attached yet, so these calls only update the display.
    	// On later resumes the previous pass's listener is still set, and any switch whose state
    	// differs from the record fires it and writes that value back.
    	mRtrivrReconSwitch.setChecked(mSettingsRecordData.getRtrivrConNotification());
    	mRtrivrdisconSwitch.setChecked(mSettingsRecordData.getRtrivrDisconNotification());
    	mMobileReconSwitch.setChecked(mSettingsRecordData.getMobileConNotification());
    	mMobiledisconSwitch.setChecked(mSettingsRecordData.getMobileDisconNofitifcation());
    	mobileVibratorSwitch.setChecked(mSettingsRecordData.getMobileVibrator());
        mMoblieAlarmTimeSwitch.setChecked(mSettingsRecordData.getMobileAlarm3Min());
        mMobileAlarmTorchSwitch.setChecked(mSettingsRecordData.getMobileLight());
        mMoblieReconnectSwitch.setChecked(mSettingsRecordData.getMobileReconnect());
        // 0..2: distance alarm on (none/middle/far); +4 when the distance alarm is off
        int value = mSettingsRecordData.getAntilostLostLevel();
    	// Example: a stored 5 means off with Middle chosen, so the switch is unchecked, both
    	// radios become unclickable, Middle is checked and the dimmed background is used. Cases 0
    	// and 4 call no check, so any earlier selection stays; a value other than 0-2 or 4-6
    	// leaves the distance controls unchanged.
    	switch(value)
    	{
        	case 0:
        		mMobileDistanceSwitch.setChecked(true);
        		mFarButton.setClickable(true);
        		mMiddleButton.setClickable(true);
        		mRadioGroup.setBackgroundResource(R.drawable.setings_title);
        		break;
        	case 1:
        		mMobileDistanceSwitch.setChecked(true);
        		mRadioGroup.check(R.id.radioMiddle);
        		mFarButton.setClickable(true);
        		mMiddleButton.setClickable(true);
        		mRadioGroup.setBackgroundResource(R.drawable.setings_title);
        		break;
        	case 2:
        		mMobileDistanceSwitch.setChecked(true);
        		mRadioGroup.check(R.id.radioFar);
        		mFarButton.setClickable(true);
        		mMiddleButton.setClickable(true);
        		mRadioGroup.setBackgroundResource(R.drawable.setings_title);
        		break;
        		
        	case 4:
        		mMobileDistanceSwitch.setChecked(false);
        		mFarButton.setClickable(false);
        		mMiddleButton.setClickable(false);
        		mRadioGroup.setBackgroundResource(R.drawable.setings_title_b);
        		break;
        	case 5:
        		mMobileDistanceSwitch.setChecked(false);
        		mFarButton.setClickable(false);
        		mMiddleButton.setClickable(false);
        		mRadioGroup.check(R.id.radioMiddle);
        		mRadioGroup.setBackgroundResource(R.drawable.setings_title_b);
        		break;
        	case 6:
        		mMobileDistanceSwitch.setChecked(false);
        		mFarButton.setClickable(false);
        		mMiddleButton.setClickable(false);
        		mRadioGroup.check(R.id.radioFar);
        		mRadioGroup.setBackgroundResource(R.drawable.setings_title_b);
        		break;
    	}

        // An empty name means no ringtone was picked since the last resume, so the stored URI is
        // read and shown. A non-empty name comes from onActivityResult, which runs before
        // onResume. That picked URI is written to the database here, and the name is cleared so
        // that the next resume reads the stored URI again.
        if(ringtoneNameStr.equals("") )
        {
        	 ringtoneURI = mSettingsRecordData.getMobileAlarmSrc();
        	 Ringtone ringtone = RingtoneManager.getRingtone(mContext, Uri.parse(ringtoneURI));  
             // A tone that can't be played, such as the default on a phone that has none, has no
             // title to show.
             ringtoneNameStr = ringtone == null ? "" : ringtone.getTitle(mContext); 
  
        	 mobileRingName.setText(ringtoneNameStr);  
        	 DebugLogger.i(TAG, " onCreateUI uri ==  "+ringtoneURI);
  
        }else{
        	  mobileRingName.setText(ringtoneNameStr);  
        	  DebugLogger.i(TAG, " onCreateUI uri "+ringtoneURI);  	   	
        	  // This is the only place where a picked tone is written; onActivityResult itself
        	  // only fills the fields.
        	  setMobileAlarmSrc(ringtoneURI);
        }
        ringtoneNameStr = "";
        
        // A new listener is created on every resume and replaces the one set on the previous pass.
        final SwichListener swListener = new SwichListener();
        mRtrivrReconSwitch.setOnCheckedChangeListener(swListener);
        mMobileReconSwitch.setOnCheckedChangeListener(swListener);
        mRtrivrdisconSwitch.setOnCheckedChangeListener(swListener);
        mMobiledisconSwitch.setOnCheckedChangeListener(swListener);
        mobileVibratorSwitch.setOnCheckedChangeListener(swListener);
        mMoblieAlarmTimeSwitch.setOnCheckedChangeListener(swListener);
        mMobileAlarmTorchSwitch.setOnCheckedChangeListener(swListener);
        mMoblieReconnectSwitch.setOnCheckedChangeListener(swListener);
        mMobileDistanceSwitch.setOnCheckedChangeListener(swListener);
        
    	// These repeat values already set above, so the states do not change and the listeners
    	// just attached do not fire.
    	mMobileReconSwitch.setChecked(mSettingsRecordData.getMobileConNotification());
      	mMobiledisconSwitch.setChecked(mSettingsRecordData.getMobileDisconNofitifcation());
      	mobileVibratorSwitch.setChecked(mSettingsRecordData.getMobileVibrator());
        mMoblieReconnectSwitch.setChecked(mSettingsRecordData.getMobileReconnect());
        
        // Middle saves 1 and Far saves 2, the encoding for an active distance alarm; the radios
        // accept taps only while the distance switch is on.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
        @Override  
        public void onCheckedChanged(RadioGroup group, int checkedId) {  
            	switch(checkedId) 
            	{
                case R.id.radioMiddle:  
                	saveMobileLostLevel(1);
                    break;  
                case R.id.radioFar:  
                	saveMobileLostLevel(2);
                    break; 
            	}      	
        	         
        }        

        });

    	// The labels follow the same flags as their switches; setMobileAlarmTime and
    	// setMobileLight keep them in step after later changes.
    	if(mSettingsRecordData.getMobileAlarm3Min())
    	{
    		mobilealarmtime_tv.setText(R.string.alarm3min_txt);
    	}else
    		mobilealarmtime_tv.setText(R.string.alarmcountinue_txt);
    	
    	if(mSettingsRecordData.getMobileLight())
    	{
    		mobileLedSettings_tv.setText(R.string.mobilealarmtorch_on);
    	}else
    		mobileLedSettings_tv.setText(R.string.mobilealarmtorch_off);	
    }



    protected void onEnableSwButton(){
    }
    
    protected void onDisableSwButton(){
    }
    
	
    /**
     * Opens the system ringtone picker with no default and no silent entry, preselecting
     * ringtoneURI; the choice comes back in onActivityResult under PHONE_RINGTONE_PICKED.
     */
    public void doPickPhoneRingtone(View v)
    {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER); 
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneURI)); //Puts a check beside your current ringtone if there's one set
		startActivityForResult(intent, PHONE_RINGTONE_PICKED); 
    }
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode,final Intent data)
    {
		// A cancelled picker returns a code other than RESULT_OK, which leaves any pending name
		// and URI as they were.
		if(resultCode == RESULT_OK)
		{  
        	 
			// Every case stores the tone's title in ringtoneNameStr and its URI in ringtoneURI for
			// the onResume that follows; a null URI clears the name, so that onResume shows the
			// stored tone instead.
			switch(requestCode)
			{
				case SMS_RINGTONE_PICKED:
					Uri dupickedUri =  data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

					  if(dupickedUri == null)
					  {
						  ringtoneNameStr = "";
						  DebugLogger.i(TAG, "pickedUri no select");
					  }
					  else
					  {
						  Ringtone ringtone = RingtoneManager.getRingtone(mContext, dupickedUri);  
			              ringtoneNameStr = ringtone.getTitle(mContext);  
			              ringtoneURI = dupickedUri.toString();
			              DebugLogger.i(TAG, "pickedUri "+ringtoneURI);
					  }
					break;
				case PHONE_RINGTONE_PICKED:
					Uri pupickedUri =  data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

					  if(pupickedUri == null)
					  {
						  ringtoneNameStr = "";
						  DebugLogger.i(TAG, "pickedUri no select");
					  }
					  else
					  {
						  Ringtone ringtone = RingtoneManager.getRingtone(mContext, pupickedUri);  
			              ringtoneNameStr = ringtone.getTitle(mContext);  
			              ringtoneURI = pupickedUri.toString();
			              DebugLogger.i(TAG, "pickedUri "+ringtoneURI);
					  }
					break;
				case ALARM_RINGTONE_PICKED:
					Uri daupickedUri =  data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

					  if(daupickedUri == null)
					  {
						  ringtoneNameStr = "";
						  DebugLogger.i(TAG, "pickedUri no select");
					  }
					  else
					  {
						  Ringtone ringtone = RingtoneManager.getRingtone(mContext, daupickedUri);  
			              ringtoneNameStr = ringtone.getTitle(mContext);  
			              ringtoneURI = daupickedUri.toString();
			              DebugLogger.i(TAG, "pickedUri "+ringtoneURI);
					  }
					break;
                     	 
				case SDCARD_RINGTONE_PICKED:
					// This request code takes the URI from getData rather than from the picker
					// extra.
					Uri picUri =  data.getData();
					if(picUri == null)
					{
						ringtoneNameStr = "";
						  DebugLogger.i(TAG, "pickedUri no select");
					}
					else
					{
					    Ringtone ringtone = RingtoneManager.getRingtone(mContext,picUri);
					    ringtoneNameStr = ringtone.getTitle(mContext);  
					    ringtoneURI = picUri.toString();
					    DebugLogger.i(TAG, "pickedUri "+ringtoneURI);
					}
			    break;
			    default :
			    	
			    	break;
			}
        }
    
    }
    
	/**
	 * Each setter reads the whole record for mDeviceAddress, changes one field and writes it back,
	 * so the other fields keep their stored values.
	 */
	private void setRtrivrConNotification(final boolean rtrivrConNotification)
    {
		DebugLogger.i(TAG, "setRtrivrConNotification: " + rtrivrConNotification);
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setRtrivrConNotification(rtrivrConNotification);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();
    	// The new value is sent to the device only while the service reports it connected for
    	// this address. Otherwise only the database is updated.
    	if(mService != null && mService.getGattConnectState(mDeviceAddress) == BleProfileService.STATE_CONNECTED)
    		mService.setRtrivrConNotification(mDeviceAddress, rtrivrConNotification);
    }
	
	/**
	 * Mobile-side settings such as this one are only stored; no service call is made.
	 */
	private void setMobileConNotification(final boolean mobileConNotification)
    {
		DebugLogger.i(TAG, "setMobileConNotification: " + mobileConNotification);
        final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
        final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress); 
        mSettingsRecordData.setMobileConNotification(mobileConNotification);
        mDBmanager.writeSettingsData(mSettingsRecordData);
        mDBmanager.closeDB();
    }
	
    /**
     * Like setRtrivrConNotification, this writes the database first and sends the flag to the
     * device only while it is connected.
     */
    private void setRtrivrDisconNotification(final boolean rtrivrDiscNotification)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setRtrivrDisconNotification(rtrivrDiscNotification);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();
    	if(mService != null && mService.getGattConnectState(mDeviceAddress) == BleProfileService.STATE_CONNECTED)
    		mService.setRtrivrDisconNotification(mDeviceAddress, rtrivrDiscNotification);     
    }
    
    private void setMobileDisconNotification(final boolean mobileDiscNotification)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setMobileDisconNotification(mobileDiscNotification);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();     
    }
    
    private void setMobileVibrator(final boolean mobileVibrator)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setMobileVibrator(mobileVibrator);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();     
    }
    
    private void setMobileAlarmTime(final boolean mobileAlarmTime)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setMobileAlarmTime(mobileAlarmTime);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB(); 
    	// Keeps the label in step with the switch.
    	if(mobileAlarmTime)
    	{
    		mobilealarmtime_tv.setText(R.string.alarm3min_txt);
    	}else
    		mobilealarmtime_tv.setText(R.string.alarmcountinue_txt);
    }
    
    /**
     * The stored value is also sent to the service as the device's reconnect setting, but only
     * while it is connected.
     */
    public void setMobileReconnect(final boolean mobileReconnect)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setMobileReconnect(mobileReconnect);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();     
    	if(mService != null && mService.getGattConnectState(mDeviceAddress) == BleProfileService.STATE_CONNECTED)
    		mService.setRtrivrReconnect(mDeviceAddress, mobileReconnect);
    }
    

    /**
     * Example: switch off with Far checked gives 2 + 4 = 6; switch on with nothing checked gives
     * 0. These are the values onCreateSettingsUI decodes.
     */
    private void setMobileDistance(final boolean Distance)
    {
    	int mobileDistance=0;
   		// The radios accept taps only while the alarm is on.
   		mFarButton.setClickable(Distance);
   		mMiddleButton.setClickable(Distance);
        int ids = mRadioGroup.getCheckedRadioButtonId();  
          	      	
        switch(ids) 
       	{
           case R.id.radioMiddle:  
           	mobileDistance = 1;
               break;  
           case R.id.radioFar:  
        	 mobileDistance = 2; 
               break; 
       	}   
           
       	if(!Distance)
       	{
       		mobileDistance += 4;
       		mRadioGroup.setBackgroundResource(R.drawable.setings_title_b);
       	}else
       	{
       		mRadioGroup.setBackgroundResource(R.drawable.setings_title);
       	}
        saveMobileLostLevel(mobileDistance);
    }
    
    /**
     * Unlike the notification setters, this passes the level to the service whenever it is bound,
     * whether or not the device is connected.
     */
    private void saveMobileLostLevel(final int mobileDistance)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setAntilostLostLevel(mobileDistance);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();  
    	if(mService != null)
    		mService.upDateZoonLevel(mDeviceAddress, mobileDistance);
    }
    
    /**
     * Saves the flag and updates the label, as setMobileAlarmTime does.
     */
    private void setMobileLight(final boolean mobileLight)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	 final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setMobileLight(mobileLight);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();
    	if(mobileLight)
    	{
    		mobileLedSettings_tv.setText(R.string.mobilealarmtorch_on);
    	}else
    		mobileLedSettings_tv.setText(R.string.mobilealarmtorch_off);

    }
    /**
     * Called only from onCreateSettingsUI when a picked tone is pending.
     */
    private void setMobileAlarmSrc(final String mobileAlarmSrc)
    {
    	final SettingsRecordDBManager mDBmanager = new SettingsRecordDBManager(mContext);
    	final BleSettingsRecordData mSettingsRecordData = mDBmanager.readSettingsData(mDeviceAddress);
    	mSettingsRecordData.setMobileAlarmSrc(mobileAlarmSrc);
    	mDBmanager.writeSettingsData(mSettingsRecordData);
    	mDBmanager.closeDB();
    }
    
    /**
     * Starts ProximityActivity for the same device address; this activity is not finished here, so
     * it stays on the back stack.
     */
    public void onBackProxActivity(View view)
    {
        DebugLogger.d(TAG, "onBackProxActivity");
    	Intent intent = new Intent();
    	intent.setClass(mContext, ProximityActivity.class);
    	Bundle bl = new Bundle();
    	bl.putString(Constant.BLEDEVICE, mDeviceAddress);
 		intent.putExtras(bl);
 		startActivity(intent);
    }
    
	/**
	 * The BleProfileService actions that mCommonBroadcastReceiver receives through the local
	 * broadcast manager.
	 */
	private static IntentFilter makeIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
		intentFilter.addAction(BleProfileService.BROADCAST_BOND_STATE);
		intentFilter.addAction(BleProfileService.BROADCAST_ERROR);
		intentFilter.addAction(BleProfileService.BROADCAST_RTRIVRSETTINGS_STATE);
		return intentFilter;
	}
    
	private final BroadcastReceiver mCommonBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if(BleProfileService.BROADCAST_CONNECTION_STATE.equals(action)){
				final int state = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, BleProfileService.STATE_DISCONNECTED);
				switch(state){
					default:
						break;
				}
			}
			else if(BleProfileService.BROADCAST_BOND_STATE.equals(action)){
				final int state = intent.getIntExtra(BleProfileService.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
				switch(state){
					case BluetoothDevice.BOND_NONE:
						break;
					case BluetoothDevice.BOND_BONDED:
						break;
				}
			}
			else if(BleProfileService.BROADCAST_ERROR.equals(action)){
			}
			else if(BleProfileService.BROADCAST_RTRIVRSETTINGS_STATE.equals(action)){
				// Broadcasts for other devices are ignored; the address comparison ignores case.
				final String device = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
				if(device.equalsIgnoreCase(mDeviceAddress)){
					DebugLogger.i(TAG, "BROADCAST_RTRIVRSETTINGS_STATE true");
					// Same decoding as on bind: bit 3 (mask 8) is the connect notification and bit
					// 5 (mask 32) the disconnect one. Example: 40 sets both, 8 sets only connect.
					// A negative value is skipped. Each setter writes the database and, while
					// connected, sends its flag back to the service.
					int value = mService.getRtrivrSettingsValue(mDeviceAddress);
					if(value >= 0)
					{
						boolean isConAble = (value & (1 << 3)) == (1 << 3);
						boolean isDisConAble = (value & (1 << 5)) == (1 << 5);
						setRtrivrConNotification(isConAble);
						setRtrivrDisconNotification(isDisConAble);
					}
				}
			}
		}
	};
    
    /**
     * Supplies mService; the setters check it for null before use.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLogger.i(TAG, "onServiceConnected");
			final BleProfileService.LocalBinder binder = (BleProfileService.LocalBinder)service;
			mService = binder.getService();
			// On bind, a connected device is asked for its settings value. The two notification
			// flags are copied into the database, and because it is connected they are sent back
			// to the service as well. The switches are not updated here; the next onCreateSettingsUI
			// shows them.
			if(mService.getGattConnectState(mDeviceAddress) == BleProfileService.STATE_CONNECTED)
			{
				DebugLogger.i(TAG, "onCreateSettingsUI ==  getGattConnectState" );
				
				int value = mService.getRtrivrSettingsValue(mDeviceAddress);
				if(value >= 0)
				{
					boolean isConAble = (value & (1 << 3)) == (1 << 3);
					boolean isDisConAble = (value & (1 << 5)) == (1 << 5);
					setRtrivrConNotification(isConAble);
					setRtrivrDisconNotification(isDisConAble);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the service connection is lost unexpectedly; until a new bind, the
			// setters only write the database.
			mService = null;
		}
    };
    
}

/*
 * Drives the phone's own alarm outputs: a looping sound played from a URI at full volume, a
 * vibration pattern, and a blinking camera torch. openAlarm and onDisconnectAlarm start the
 * repeating alarm and record in mLocalAlarmFlag whether any output started. onNotiAlarm plays the
 * default notification sound, one vibration pattern and a torch flash without setting that flag.
 * The torch blinks through MainHandler: each open posts LED_TORCH_OFF after 500 ms, and each close
 * posts LED_TORCH_ON after 500 ms while mLocalLedFlag is set, so the two alternate until
 * closeLocalAlarm clears the flag and drops queued messages. Remote-find and zone flags are kept
 * here for callers.
 */
package com.dorsavik.android.allfinder.proximity;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.dorsavik.android.allfinder.utility.DebugLogger;

public class LocalAlarmManager {

	private static final String TAG = "AlarmManager"; 
	Context mContext;
	

	/**
	 * Static, so every instance shares one vibrator reference; each open or close cancels whatever
	 * pattern it holds first.
	 */
	private static Vibrator mVibrator;
	private Ringtone mRingtoneNotification;
	private MediaPlayer mMediaPlayer;

	private Camera mCamera;
	private Camera.Parameters mParam;

	public static int FIND_ALARM = 0;
	public static int DISCONNECT_ALARM = 1;

	public static int CLEAR_SETFLAG = 0;
	public static int CONVERT_SETFLAG = 1;
	public static int FIND_SETFLAG = 2;
	
	private boolean mLocalAlarmFlag;
	private boolean mFindRemoteFlag;
	private boolean mZoonAlarmFlag;

	private boolean mLocalLedFlag;

	/**
	 * Vibrator timings in ms, starting with an off period: wait 100, buzz 10, wait 100, buzz 1000;
	 * openAlarmVibrator repeats it from index 0.
	 */
	private long onAlarmVibrator[] = new long[] { 100,10, 100,1000 };    
	/**
	 * Played once (repeat -1): wait 10, buzz 100, wait 20, buzz 200.
	 */
	private long onNotiVibrator[] = new long[] { 10, 100, 20, 200 };
	
	private static final int LED_TORCH_ON_DELAY = 500;
	private static final int LED_TORCH_OFF = 0x01;
	private static final int LED_TORCH_ON = 0x00;
	private static final int LED_TORCH_ON_INTERVAL = 500;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so the manager must
	 * be built on a thread that has one; the torch steps then run on that thread.
	 */
	private final Handler mHandler = new MainHandler();
	
	public LocalAlarmManager(Context context) {
		mContext = context;
		mLocalAlarmFlag = false;
		mFindRemoteFlag = false;
		mZoonAlarmFlag = false;
	}
	
	// #-------- to Open Phone Sound ----------#

	private void ReadyAlarm( String fileName) {
		
		// Releasing the old player first keeps a repeated alarm from leaving an earlier one
		// looping.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();
		
		Uri pickedUri = Uri.parse(fileName);
		try {
			mMediaPlayer.setDataSource(mContext, pickedUri);
		} catch (Exception ex) {
			// A source that can't be opened leaves the alarm without sound.
			return;
		}

		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The DTMF stream is pushed to its maximum before playback; closeRingtone does not restore
		// the earlier volume.
		int systemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_DTMF);
		// Looping keeps the sound going until closeRingtone releases the player.
		mMediaPlayer.setLooping(true);
		audioManager.setStreamVolume(AudioManager.STREAM_DTMF, systemVolume, AudioManager.FLAG_PLAY_SOUND);
		audioManager.adjustStreamVolume(AudioManager.STREAM_DTMF,AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);

		try {
			// prepare() blocks until the source is ready; after a second failure start() is
			// skipped and the unprepared player stays referenced until the next ReadyAlarm or
			// closeRingtone.
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// retry once
			try {
				mMediaPlayer.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}

		mMediaPlayer.start();

	}

	private boolean openPlayRingtone(String mobileAlarmSrc, boolean open) {
		
		if (open == false) {
			return false;
		}
		
		DebugLogger.d(TAG, "openPlayRingtone");
		ReadyAlarm(mobileAlarmSrc);
		// Returns true whenever open is true, even if ReadyAlarm returned before start().
		return true;
	}

	
	private boolean openNotiRingtone(boolean open) {
		
		if (open == false)
			return false;

		DebugLogger.d(TAG, "playNotification");

		initializeNotic(this.mContext);
		mRingtoneNotification.play();

		return true;
	}
	
	private void initializeNotic(Context context)
	{
		Uri ringNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mRingtoneNotification = RingtoneManager.getRingtone(context, ringNotification); 
	}

	
	private boolean closeRingtone() {
		DebugLogger.d(TAG, "closeRingtone");
		if (mMediaPlayer != null) {
			// Release stops the looping playback and frees the player.
			mMediaPlayer.release();
		}
		return true;
	}

	
	// #-------- to Open or Close Phone Vibrator ----------#
	private boolean openAlarmVibrator(boolean open) {
		DebugLogger.d(TAG, "openAlarmVibrator");

		// Cancelling before the open check means a call with open false still stops any running
		// vibration.
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
			
		if (open == false)
			return false;

		mVibrator = (Vibrator)this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
	    // Repeat index 0 loops the whole pattern until cancel().
	    mVibrator.vibrate(onAlarmVibrator,0);
	    return true;
	}
		
	
	private boolean openNotiVibrator(boolean open) {
		
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
				
		if (open == false)
			return false;
		
		mVibrator = (Vibrator)this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(onNotiVibrator, -1);
		return true;
	}
	
	
	private boolean closeVibrator() {
		DebugLogger.d(TAG, "closeVibrator");

		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}

		return true;
	}

	
	// #-------- to Open or Close Phone Flas Light ----------#
	private boolean openFlashLight() {

		// Used for each blink cycle and by openNotiLight; unlike the boolean overload it leaves
		// mLocalLedFlag alone, so whether blinking continues depends on an earlier
		// openFlashLight(true).
		DebugLogger.d(TAG, "openFlashLight");
		try {
			if (mCamera == null)
				mCamera = Camera.open();
		} catch (RuntimeException e) {
			// The camera is held by another app: no torch this time.
			return false;
		}
		// A phone without a back camera has no torch.
		if (mCamera == null)
			return false;

		// Parameters are cached with the camera; closeFlashLight clears both, so every blink
		// reopens the camera and reads them again.
		if (mParam == null)
			mParam = mCamera.getParameters();

		// set flash light
		mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(mParam);

		// Schedules the matching off step: torch on at 0 ms, off at 500, on again at 1000, giving
		// a 1000 ms blink period while the flag holds.
		mHandler.sendEmptyMessageDelayed(LED_TORCH_OFF, LED_TORCH_ON_DELAY);

		return true;
		
	}

	private boolean openFlashLight(boolean open) {
		if (open == false)
			return false;

		DebugLogger.d(TAG, "openFlashLight");
		try {
			if (mCamera == null)
				mCamera = Camera.open();
		} catch (RuntimeException e) {
			// The camera is held by another app: no torch this time.
			return false;
		}
		// A phone without a back camera has no torch.
		if (mCamera == null)
			return false;

		if (mParam == null)
			mParam = mCamera.getParameters();

		// set flash light
		mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(mParam);

		// The flag is set only after the torch is lit, so a failed camera open never starts the
		// blink loop.
		mLocalLedFlag = open;
		mHandler.sendEmptyMessageDelayed(LED_TORCH_OFF, LED_TORCH_ON_DELAY);
		return true;
	}

	
	private boolean openNotiLight(boolean open) {
		if (open == false)
			return false;

		DebugLogger.d(TAG, "openNotiLight");
		// One flash of about 500 ms; it repeats only if mLocalLedFlag is already true.
		openFlashLight();
		return true;
	}
	
	private boolean closeFlashLight() {
		DebugLogger.d(TAG, "closeFlashLight");
		if (mParam != null)
			mParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		if (mCamera != null)
		mCamera.setParameters(mParam);

		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (mParam != null)
			mParam = null;

		// keep blinking while the LED alarm is active
		if (mLocalLedFlag)
			mHandler.sendEmptyMessageDelayed(LED_TORCH_ON, LED_TORCH_ON_INTERVAL);

		return true;
	}

	private boolean closeFlashLight(boolean lightOff)
	{

		DebugLogger.d(TAG, "closeFlashLight");

		mLocalLedFlag = lightOff;
		// Removing both queued steps stops a blink cycle in progress, so the torch is not relit
		// after this close.
		mHandler.removeMessages(LED_TORCH_ON);
		mHandler.removeMessages(LED_TORCH_OFF);
		if (mParam != null)
			mParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		if (mCamera != null)
			mCamera.setParameters(mParam);

		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}

		if (mParam != null)
			mParam = null;

		return true;
	}

	public boolean openAlarm(String mobileAlarmSrc, boolean ledIsOpen ) {
		DebugLogger.i(TAG, "openAlarm");
		mLocalAlarmFlag = openPlayRingtone(mobileAlarmSrc, true);
		// The non-short-circuit |= still runs every output call and keeps true if any one started;
		// with sound forced open, openAlarm always returns true.
		mLocalAlarmFlag |= openAlarmVibrator(true);
		mLocalAlarmFlag |= openFlashLight(ledIsOpen);
		return mLocalAlarmFlag;
	}

	
	public boolean onDisconnectAlarm( String mobileAlarmSrc, boolean alarmIsOpen, boolean isVibrator, boolean ledIsOpen ) {
		DebugLogger.i(TAG, "onDisconnectAlarm");
		// A disconnect alarm also ends any remote-find state.
		mFindRemoteFlag = false;
		mLocalAlarmFlag = openPlayRingtone(mobileAlarmSrc, alarmIsOpen);
		mLocalAlarmFlag |= openAlarmVibrator(isVibrator);
		mLocalAlarmFlag |= openFlashLight(ledIsOpen);
		
		DebugLogger.i(TAG, "onDisconnectAlarm: " + mLocalAlarmFlag);
		return mLocalAlarmFlag;
	}

	public void onNotiAlarm(boolean alarmIsOpen, boolean alarmIsVibrator, boolean ledIsOpen) {
		DebugLogger.i(TAG, "onNotiAlarm");
		// Notification output never counts as a local alarm: flags are cleared and the open
		// results are ignored.
		mLocalAlarmFlag = false;
		mFindRemoteFlag = false;
		openNotiRingtone(alarmIsOpen);
		openNotiVibrator(alarmIsVibrator);
		openNotiLight(ledIsOpen);
	}

	public void closeLocalAlarm() {
		DebugLogger.i(TAG, "closeLocalAlarm");

		// All three flags are cleared before the outputs stop, and closeFlashLight(false) ends the
		// blink loop.
		mFindRemoteFlag = false;
		mLocalAlarmFlag = false;
		mZoonAlarmFlag = false;
		closeRingtone();
		closeVibrator();
		closeFlashLight(false);
	}

	
	public boolean getLocalAlarm() {
		DebugLogger.i(TAG, "getLocalAlarm: " + mLocalAlarmFlag );
		return mLocalAlarmFlag;
	}

	public boolean setRemoteAlarm(int settingsFlag) {
		// CLEAR sets false, CONVERT toggles, FIND sets true; any other value leaves the flag as
		// is. E.g. starting from false, CONVERT gives true, and CONVERT again gives false.
		if (settingsFlag == CLEAR_SETFLAG) {
			mFindRemoteFlag = false;
			DebugLogger.i(TAG, "setRemoteAlarm: " + mFindRemoteFlag);
		} else if (settingsFlag == CONVERT_SETFLAG) {
			if (mFindRemoteFlag)
				mFindRemoteFlag = false;
			else
				mFindRemoteFlag = true;
			DebugLogger.i(TAG, "setRemoteAlarm: " + mFindRemoteFlag);
		} else if (settingsFlag == FIND_SETFLAG) {
			mFindRemoteFlag = true;
			DebugLogger.i(TAG, "setRemoteAlarm: " + mFindRemoteFlag);
		}
		return mFindRemoteFlag;
	}

	public boolean getRemoteAlarm() {
		return mFindRemoteFlag;
	}
	
	public boolean getZoonAlarmFlag() {
		return mZoonAlarmFlag;
	}
	
	public void setZoonAlarmFlag(boolean flag) {
		mZoonAlarmFlag = flag;
	}
	
	/**
	 * The overrides other than handleMessage only forward to Handler.
	 */
	private class MainHandler extends Handler {

		public boolean sendMessageAtTime(Message msg, long time) {
			return super.sendMessageAtTime(msg, time);
		}

		public String getMessageName(Message msg) {
				
			return super.getMessageName(msg);
		}

		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
		}

		public void handleMessage(Message msg) {
			// Maps each queued step to its torch call; unknown message codes are ignored.
			switch (msg.what) {
				case LED_TORCH_ON: {
					openFlashLight();
					break;
				}
				case LED_TORCH_OFF: {
					closeFlashLight();
					break;
				}
			}
		}
	}
}

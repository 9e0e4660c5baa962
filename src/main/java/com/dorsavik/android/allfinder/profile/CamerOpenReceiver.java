/*
 * Forwards each broadcast it receives, as the same Intent, through LocalBroadcastManager so
 * receivers registered only with the local manager in this process get it; each arrival is logged.
 */
package com.dorsavik.android.allfinder.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorsavik.android.allfinder.utility.DebugLogger;

public class CamerOpenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { 
		DebugLogger.i("CameraButtonIntentReceiver", "CamerOpenReceiver");
		LocalBroadcastManager.getInstance( context ).sendBroadcast( intent );
	}
	
}

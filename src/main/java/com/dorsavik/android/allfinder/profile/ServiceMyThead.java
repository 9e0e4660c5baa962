/*
 * Runnable that logs, sleeps for the given delay in milliseconds, then logs again; an interrupt
 * ends the sleep early and is swallowed, so run() still finishes normally.
 */
package com.dorsavik.android.allfinder.profile;

import com.dorsavik.android.allfinder.utility.DebugLogger;

class ServiceMyThead implements Runnable {

	private int theadDelay;

    static final String TAG_STRING = "MyThead";

	public ServiceMyThead(int delay) {
		theadDelay = delay;
	}
	
	@Override
	public void run() {
		DebugLogger.i(TAG_STRING, "MyThead Ready");

		try {
			Thread.sleep(theadDelay);
		} catch (InterruptedException e) {
		}

		DebugLogger.i(TAG_STRING, "MyThead Ready");
	}

}

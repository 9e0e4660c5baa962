/*
 * Runnable that logs, sleeps for the delay in milliseconds given to its constructor, then logs
 * again; an interrupt only cuts the sleep short.
 */
package com.dorsavik.android.allfinder;

import com.dorsavik.android.allfinder.utility.DebugLogger;

class MyThead implements Runnable {

	final static String TAG_STRING = "MyThead";
	private int theadDelay;
	public MyThead (int Delay) {
		theadDelay = Delay;
	}
	public void run() {
		DebugLogger.i(TAG_STRING,"MyThead Ready");
		try {
			Thread.sleep(theadDelay);
		} catch(InterruptedException e) {
			// Interrupted early; just go on.
		}
		DebugLogger.i(TAG_STRING,"MyThead Ready");
	}
}

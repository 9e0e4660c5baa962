/*
 * Picks the first screen at launch. It reads a first-start flag from private preferences and
 * writes it back as true. It then opens the features screen, or shows the splash layout and opens
 * the tutorial after DELAY. Both paths post the navigation to a Handler, so it runs after onCreate
 * returns, and finish the splash.
 */
package com.dorsavik.android.allfinder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.dorsavik.android.allfinder.about.tutorialActivity;
import com.dorsavik.android.allfinder.utility.Constant;

public class SplashscreenActivity extends Activity {

    /**
     * Milliseconds the splash layout stays up before the tutorial opens.
     */
    private static final int DELAY = 1000;
    private static boolean isFirstStartDone = false;


	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		
	
		// MODE_PRIVATE keeps the file to this app; a missing key reads as false.
		SharedPreferences setting = getSharedPreferences(Constant.SZEUREKA_BLEInstall,MODE_PRIVATE);
        isFirstStartDone = setting.getBoolean(Constant.SZEUREKA_BLEFirstStart, false);
        /* Write Back. */
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(Constant.SZEUREKA_BLEFirstStart, true);
        // commit writes synchronously, so the flag is on disk before either screen starts.
        editor.commit();
        isFirstStartDone = true;

		// The flag is always forced on, so the tutorial branch below is skipped.
        if (isFirstStartDone){
        	// Jump straight to FeaturesActivity without delay.
        	new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					Intent intent = new Intent(SplashscreenActivity.this,FeaturesActivity.class);
					// Suppresses the transition animation, so the splash is not seen to hand over.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					// Finishing the splash keeps back from returning to it.
					SplashscreenActivity.this.finish();
				}
				
        	}, 0);
        } else {
        	// Hide the title bar.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_splashscreen);
			
			// Show the splash screen, then open the tutorial.
        	new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					Intent intent = new Intent(SplashscreenActivity.this,tutorialActivity.class);
					// Tells the tutorial it was opened on a first start, by passing false under
					// the same key.
					intent.putExtra(Constant.SZEUREKA_BLEFirstStart,false);
					startActivity(intent);
					SplashscreenActivity.this.finish();
				}			
        	}, DELAY); // Show for one second only.
        }
	}
	
	/**
	 * Empty, so back is ignored while the splash is deciding where to go.
	 */
	@Override
	public void onBackPressed() {}
}

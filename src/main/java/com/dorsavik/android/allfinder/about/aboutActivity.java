/*
 * Shows an about screen without a title bar and wires its single back button to open
 * FeaturesActivity. onCreate inflates the layout, keeps the activity as the context that the inner
 * listener needs, and attaches one listener instance. The listener picks its action by view id, so
 * clicks from any other id do nothing.
 */
package com.dorsavik.android.allfinder.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.dorsavik.android.allfinder.FeaturesActivity;
import com.dorsavik.android.allfinder.R;
import com.dorsavik.android.allfinder.utility.DebugLogger;

public class aboutActivity extends Activity {

	private static final String TAG  = "aboutActivity";
	private Context mContext;
	ImageButton backButton;

	
	private static final String SZEUREKA_STRING = "http://www.vendor.example/en/";
	private static final String GOOGLE_PLAY_STRING = "https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set main content view
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feature_about);
		
		// Must be set before any click arrives, because onClick uses it as the source context of
		// the Intent.
		mContext = this;
		//find views 
		backButton = (ImageButton)findViewById(R.id.back_button);

		//instance listeners
		aboutButtonListener mButtonListener = new aboutButtonListener();
		backButton.setOnClickListener(mButtonListener);	

		
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	
	class aboutButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch(v.getId()){
			case R.id.back_button:
				DebugLogger.d(TAG, "onBackDeviceList");
				// Starts FeaturesActivity explicitly by class, without finishing this activity.
				intent.setClass(mContext, FeaturesActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}

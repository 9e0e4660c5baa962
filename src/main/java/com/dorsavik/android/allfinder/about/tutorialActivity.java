package com.dorsavik.android.allfinder.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dorsavik.android.allfinder.FeaturesActivity;
import com.dorsavik.android.allfinder.R;

/**
 * Tutorial shown on the first start; its one button opens the tag list and closes the tutorial.
 */
public class tutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_tutorial);

		findViewById(R.id.poweron_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(tutorialActivity.this, FeaturesActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}

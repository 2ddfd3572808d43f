/*
 * Shows the guide layout for two seconds, then starts the login screen and finishes itself, so
 * that pressing Back on login does not return to the guide.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.syviria.iyike.R;

/**
 * Guide screen: shows the guide layout, then goes on to login.
 */
public class NavigationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_layout);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(NavigationActivity.this, LoginActivity.class));
				finish();
			}
		}, 2000);
	}
}

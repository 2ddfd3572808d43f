/*
 * Shows an intro screen with exit and continue buttons. Continue opens MainManageActivity for a
 * result under request code 1, and this screen closes when that returns RESULT_OK; exit and the
 * back key both finish with RESULT_OK.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.syviria.iyike.R;

public class IntroActivity extends Activity implements OnClickListener {
	private long mCurrentTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_layout);
	
		initView();
	}

	private void initView() {
		View exitView = findViewById(R.id.btn_exit);
		View continueView = findViewById(R.id.btn_continue);
		
		exitView.setOnClickListener(this);
		continueView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Taps within 400 ms of the last accepted one are ignored, on either button.
		if(System.currentTimeMillis() - mCurrentTime < 400) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_exit:
				setResult(RESULT_OK);
				finish();
				break;
				
			case R.id.btn_continue:
				goManageActivity();
				break;
			}
		}
	}
	
	private void goManageActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainManageActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or result codes leave this screen open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always consumed and reported as handled, finishing with the same result as the
		// exit button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			handled = true;
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
}

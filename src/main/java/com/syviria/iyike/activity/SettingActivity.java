package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.view.DownloadAppDialog;
import com.syviria.iyike.view.LogoutAccountDialog;

/**
 * The settings activity.
 * 
 * */
public class SettingActivity extends Activity implements View.OnClickListener {
	private long mCurrentTime = 0;
	private Button mButtonLogOut = null;
	private Button mButtonBack = null;
	private Dialog mCurrentDialog = null;
	private LinearLayout mLinearLayoutFeedBack = null;
	private LinearLayout mLinearLayoutNewVersion = null;
	private String mAppUrl = null;
	private final int NEW_VERSION = 1;
	private TextView mTextViewVersion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting_layout);
		// initialize layout views;
		initView();
		// set buttons listener;
		setListener();
		// get the new app version from server;
		getNewAppVersion();
	}

	/**
	 * 
	 * initialize layout views;
	 */
	private void initView() {
		mLinearLayoutFeedBack = (LinearLayout) findViewById(R.id.ll_feed_back);
		mButtonBack = (Button) findViewById(R.id.btn_teacher_setting_back);
		mButtonLogOut = (Button) findViewById(R.id.btn_edit_account_logout);
		mLinearLayoutNewVersion = (LinearLayout) findViewById(R.id.ll_new_version);
		mTextViewVersion = (TextView) findViewById(R.id.tv_new_version);
	}

	/**
	 * set buttons listener;
	 * **/
	private void setListener() {
		mLinearLayoutFeedBack.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		mButtonLogOut.setOnClickListener(this);
		mLinearLayoutNewVersion.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// ignore clicks that come within 400 ms of the previous one
		if (System.currentTimeMillis() - mCurrentTime >= 400) {
			mCurrentTime = System.currentTimeMillis();
			if (view != null)
			switch (view.getId()) {
			// to back activity;
			case R.id.btn_teacher_setting_back:
				finish();
				break;
			// to about activity;
			case R.id.ll_feed_back:
				Intent intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				break;
			// show download new version dialog;
			case R.id.ll_new_version:
				// mAppUrl is only set once the server reply arrives. A click before that, or when
				// there is no new version, does nothing.
				if (!TextUtils.isEmpty(mAppUrl) && !ARUtil.getInstance().getIsUpdating(this)) {
					showDownloadAppDialog(mAppUrl);
				}
				break;
			// show confirm dialog;
			case R.id.btn_edit_account_logout:
				showLogoutAccountDialog();
				break;
			}
		}
	}

	/**
	 * finish setting activity.
	 * */
	public void finishActivity() {
		// if user logout,then set logout flag to true;
		((MXRApplication) getApplication()).setIsLogout(true);
		finish();
	}

	/**
	 * show logout confirm dialog
	 * */
	public void showLogoutAccountDialog() {
		mCurrentDialog = new LogoutAccountDialog(this);
		mCurrentDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The open dialog is dismissed with the activity so its window is not left attached to a
		// destroyed activity.
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	/**
	 * show download new version dialog;
	 * 
	 * @param appUrl
	 * */
	public void showDownloadAppDialog(String appUrl) {
		// Only one dialog is tracked in mCurrentDialog. The previous one is closed first, so
		// onDestroy can dismiss whatever is still showing.
		dismissDialog();
		if (!TextUtils.isEmpty(appUrl)) {
			mCurrentDialog = new DownloadAppDialog(this, appUrl);
			mCurrentDialog.show();
		}
	}

	/**
	 * dismiss dialog;
	 * */
	public void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	/**
	 * get the newest version from server;
	 * */
	private void getNewAppVersion() {
		if (ConnectServer.getInstance().checkNetwork(this) != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This runs off the main thread because it calls the server. A null result is
					// shown as "latest version".
					String appUrl = ConnectServer.getInstance().getNewVersion();
					Message message = Message.obtain();
					message.obj = appUrl;
					message.what = NEW_VERSION;
					// mHandler was created on the main thread, so the result is handled there and
					// may touch views.
					mHandler.sendMessage(message);
				}
			}).start();
		} else {
			// With no network the version request is never made and the version label keeps its
			// layout text.
			this.showToastDialog(this.getString(R.string.network_error));
		}
	}

	/**
	 * send and handle messages;
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			// a reply that comes after the user left shows nothing
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// if has a new version, then tell user;
			case NEW_VERSION:
				if (msg.obj != null) {
					mAppUrl = msg.obj.toString();
					// The download dialog is not offered again while an update is already in
					// progress. The version label is still updated.
					if (!TextUtils.isEmpty(mAppUrl)&& !ARUtil.getInstance().getIsUpdating(SettingActivity.this)) {
						showDownloadAppDialog(mAppUrl);
					}
					mTextViewVersion.setText(SettingActivity.this
							.getString(R.string.has_new_version));
					mTextViewVersion
							.setTextColor(SettingActivity.this.getResources()
									.getColor(R.color.orange));
				} else {
					mTextViewVersion.setText(SettingActivity.this
							.getString(R.string.is_lastest_version));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * show toast dialog;
	 * */
	public void showToastDialog(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			dismissDialog();
			// This replaces any tracked dialog with the toast dialog, so it can be dismissed like
			// the others.
			mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
		}
	}
}

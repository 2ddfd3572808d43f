/*
 * Collects a name and join password for a new class, checks them locally, and sends a POST create
 * request through the shared Volley request queue. The answer goes to success and error listeners
 * built around this activity. returnResult packs the entered text, the session user, classId, a
 * member count of 1 and tag "add" into a RESULT_OK intent, then finishes. loadingDialog holds the
 * tip dialog from showErrorDialog and is the one that dismissDialog closes.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.umeng.analytics.MobclickAgent;

public class CreateClassActivity extends Activity implements
		View.OnClickListener {
	private Button backButton, createButton;
	EditText classNameEdit, pwdEdit;
	String creatorId;
	Dialog loadingDialog =null;
	/**
	 * Click debounce: onClick drops clicks within 500 ms of the last accepted one.
	 */
	private long lastClickTime =0;

	/**
	 * Stays null unless set elsewhere; returnResult sends whatever it holds.
	 */
	String classId = null;
	private String creatorName = null;

	private void showMessage(int messageId) {
		runOnUiThread(new CreateClassShowMessageTask(this,messageId));
	}	
	
	/**
	 * A null or empty message shows nothing; otherwise any showing dialog is closed before the new
	 * tip dialog takes its reference.
	 */
	private void showErrorDialog(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			dismissDialog();
			loadingDialog = DialogFactory.getInstance().showTipDialog(this, msg);
		}
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_create_cls_back);
		classNameEdit = (EditText) findViewById(R.id.et_className);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		createButton = (Button) findViewById(R.id.btn_create_class);

		creatorId = UserSession.getInstance(this).getUserId();
		creatorName = UserSession.getInstance(this).getUserName();
		backButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
	}

	final void showTip(int messageId) {
		runOnUiThread(new CreateClassNoticeTask(this,messageId));
	}

	private void requestCreateClass() {
		// The loading message comes before the network check, so the offline branch closes the
		// dialog before showing its error.
		showMessage(R.string.loading_message);
		// A null network info means no connection, and no request is queued.
		if (NetworkChecker.getInstance().getNetworkInfo(CreateClassActivity.this) != null) {
			CreateClassRequest request = new CreateClassRequest(
					CreateClassActivity.this,
					Request.Method.POST,
					"http://api.classroom.example/Api/Class/createClass/",
					null,
					new CreateClassSuccessListener(this),
					new CreateClassErrorListener(this)
					);
			RequestManager.getInstance().getRequestQueue().add(request);
		} else {
			dismissDialog();
			showErrorDialog("网络异常");			
		}
	}

	final void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	protected void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("classID", classId);
		intent.putExtra("className", classNameEdit.getText().toString());
		intent.putExtra("createdName", creatorName);
		// A new class always reports a member count of 1, as an int extra.
		intent.putExtra("classMemberNum", 1);
		intent.putExtra("isJoin", "1");
		intent.putExtra("createdID", creatorId);
		intent.putExtra("invitedPwd", pwdEdit.getText().toString());
		// "add" sets this result apart from the "alter" result sent by the class detail screen.
		intent.putExtra("tag", "add");
		setResult(RESULT_OK, intent);
		CreateClassActivity.this.finish();
	}
	

	@Override
	public void onClick(View v) {
		if((System.currentTimeMillis() - lastClickTime) < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		if (v != null) {
			if (v.getId() == R.id.btn_create_cls_back) {
				CreateClassActivity.this.finish();
			} else if (v.getId() == R.id.btn_create_class) {
				// An empty field is caught first, then a length under 2; a name "A" with password
				// "abc" gets the word-limit tip. Spaces count toward the length.
				if (TextUtils.isEmpty(pwdEdit.getText().toString())
						|| TextUtils.isEmpty(classNameEdit.getText().toString())) {
					showTip(R.string.tip_crreate_cls_not_nil);
				} else if (classNameEdit.getText().length() < 2
						|| pwdEdit.getText().length() < 2) {
					showTip(R.string.tip_word_limit);
				} else {
					requestCreateClass();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_create_layout);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still showing when the activity goes away.
		dismissDialog();
	}
	
	@Override
	protected void onPause() {	
		super.onPause();
		// Umeng analytics session tracking, paired with onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}

/*
 * Shows one class the user manages and lets them edit its name and password, open its member list,
 * or graduate or remove it. onCreate reads the name, password, member count and list position from
 * the intent, and initViews writes them into text views. From then on those views are the working
 * copy of the class. editField tells updateEditedField which view a finished edit dialog updates.
 * editTag records whether any editor was opened, and the back button packs the current view texts
 * into a result only in that case. Graduate and remove outcomes arrive through listener callbacks,
 * which post numbered messages to a handler.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.util.ClassEditListener;
import com.syviria.iyike.util.ClassGraduateListener;
import com.syviria.iyike.util.ClassOperationListener;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.view.ConfirmDialog;
import com.syviria.iyike.view.EditInfoDialog;
import com.umeng.analytics.MobclickAgent;

public class ClassManageDetailActivity extends Activity implements
		View.OnClickListener  ,ClassOperationListener,ClassEditListener,ClassGraduateListener {

	private Button graduateButton, dismissButton, backButton;
	private LinearLayout memberLayout, classNameLayout, pwdLayout;
	TextView memberView;
	private TextView classNameView, pwdView;
	private String className, classPwd, memberCount;
	String classId;
	ClassInfo classInfo;
	private String creatorName = null;
	Dialog dialog = null;

	private ConfirmDialog confirmDialog = null;
	String creatorId = null;
	int position;

	/**
	 * Codes posted to the handler by the callbacks below: success codes for removal and graduation
	 * go out one second late, while failures and loaded class info go out at once.
	 */
	private final int msgRemoveDone = 1;
	private final int msgGraduateDone = 2;
	private final int msgRemoveFailed = 3;
	private final int msgGraduateFailed = 4;
	private final int msgClassInfo = 5;
	
	/**
	 * Time of the last accepted click; onClick drops any click within 500 ms of it.
	 */
	private long lastClickTime = 0;
	
	// 7: class name is being edited, 8: password is being edited
	private int editField = 0;
	/**
	 * Only ever set to "className", "pwd" or "member", when that editor opens; while it is still
	 * null, back finishes without setting a result.
	 */
	private String editTag = null;

	private Handler handler = new ClassManageHandler(this);

	/**
	 * Posts the task to the UI thread, so it can be called from a callback on another thread.
	 */
	private void showMessage(int messageId) {
		runOnUiThread(new ClassManageShowMessageTask(this,messageId));
	}
	
	private void showEditDialog(String initialValue, String classId,
			int fieldValue) {
		// Closes and drops any earlier edit or confirm dialog before the dialog field is replaced.
		dismissDialogs();
		// fieldValue is 7 for the name or 8 for the password, matching editField.
		dialog = new EditInfoDialog(this, initialValue, classId, fieldValue);
		dialog.show();
	}	

	private void showNotice(int messageId) {
		runOnUiThread(new ClassManageShowNoticeTask(this,messageId));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; request code 0 is the member screen opened from onClick.
		if (resultCode == RESULT_OK) {
			classId = data.getStringExtra("classID");
			String resultName = data.getStringExtra("className");
			String resultPwd = data.getStringExtra("classPwd");
			if (requestCode == 1) {
				classNameView.setText(resultName);
				pwdView.setText(resultPwd);
			} else if (requestCode == 0) {
				classId = data.getStringExtra("classID");
				// The fallback is the count already shown, so a missing extra leaves it unchanged
				// (view "12", no extra, stays 12); the view text must parse as an int.
				int count = data.getIntExtra("classMemberNum",Integer.parseInt(memberView.getText().toString()));
				memberView.setText(String.valueOf(count));
			}
		}
	}

	private void initViews() {

		// Starts as an empty ClassInfo and is replaced in onClassInfoLoaded.
		classInfo = new ClassInfo();

		backButton = (Button) findViewById(R.id.btn_cls_detail_back);
		classNameView = (TextView) findViewById(R.id.tv_className);
		pwdView = (TextView) findViewById(R.id.tv_pwd);
		memberView = (TextView) findViewById(R.id.tv_member);
		graduateButton = (Button) findViewById(R.id.btn_graduate);
		dismissButton = (Button) findViewById(R.id.btn_dismiss);
		memberLayout = (LinearLayout) findViewById(R.id.ll_member);
		classNameLayout = (LinearLayout) findViewById(R.id.ll_classname);
		pwdLayout = (LinearLayout) findViewById(R.id.ll_pwd);
		// Depends on onCreate having read the extras first; a missing member count shows as "0".
		classNameView.setText(className);
		pwdView.setText(classPwd);
		memberView.setText(memberCount);

		backButton.setOnClickListener(this);
		graduateButton.setOnClickListener(this);
		dismissButton.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		classNameLayout.setOnClickListener(this);
		pwdLayout.setOnClickListener(this);

		// The logged-in user's id and name, used in the result intent and when removing the class
		// from the session.
		creatorId = UserSession.getInstance(this).getUserId();
		creatorName = UserSession.getInstance(this).getUserName();
	}

	/**
	 * Sets the result but does not finish; the caller finishes. The member count goes out as text,
	 * with tag "alter" and the position received in onCreate.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("classID", classId);
		intent.putExtra("className", classNameView.getText().toString());
		intent.putExtra("createdName", creatorName);
		intent.putExtra("classMemberNum", memberView.getText().toString());
		intent.putExtra("isJoin", "1");
		intent.putExtra("createdID", creatorId);
		intent.putExtra("invitedPwd", pwdView.getText().toString());
		intent.putExtra("tag", "alter");
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
	}

	/**
	 * References are nulled only for dialogs that were showing; a hidden dialog keeps its
	 * reference.
	 */
	final void dismissDialogs() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	/**
	 * Hides the edit dialog but keeps its reference, unlike dismissDialogs.
	 */
	final void dismissEditDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * Shows the notice and drops the class from the session's record for this user, then posts
	 * msgRemoveDone one second later.
	 */
	@Override
	public void onClassRemoved() {
		if (ClassManageDetailActivity.this != null) {
			showNotice(R.string.remove_cls_completed);
			UserSession.getInstance(this).removeClass(creatorId, classId);
			if (handler != null)
				handler.sendEmptyMessageDelayed(msgRemoveDone, 1000);
		}
	}

	/**
	 * The new info is stored before the message is posted, so the handler sees it when it handles
	 * msgClassInfo.
	 */
	@Override
	public void onClassInfoLoaded(ClassInfo classInfoObj) {
		classInfo = classInfoObj;
		if (handler != null) {
			handler.sendEmptyMessage(msgClassInfo);
		}
	}

	/**
	 * The error text is not passed on; only the failure code is posted.
	 */
	@Override
	public void onRemoveFailed(String error) {
		if (handler != null) {
			handler.sendEmptyMessage(msgRemoveFailed);
		}
	}

	@Override
	public void onClassGraduated() {
		if (ClassManageDetailActivity.this != null) {
			showNotice(R.string.graduate_cls_completed);
			UserSession.getInstance(this).removeClass(creatorId, classId);
			if (handler != null)
				handler.sendEmptyMessageDelayed(msgGraduateDone, 1000);
		}
	}

	@Override
	public void onGraduateFailed(String error) {
		if (handler != null) {
			handler.sendEmptyMessage(msgGraduateFailed);
		}
	}

	/**
	 * Edit failures are ignored, so the view keeps its old text.
	 */
	@Override
	public void onEditFailed(String error) {
	}
	
	/**
	 * Writes 7 to the name view and 8 to the password view; any other value, such as 0 before an
	 * edit dialog has opened, changes nothing.
	 */
	public void updateEditedField(String newValue) {
		switch(editField){
		case 7:
			classNameView.setText(newValue);
			break;
		case 8:
			pwdView.setText(newValue);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// A tap 300 ms after the last accepted one is ignored; one 600 ms after is handled.
		if((System.currentTimeMillis() - lastClickTime) < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_cls_detail_back:
				// All three tags lead to returnResult; with editTag null, the activity finishes
				// with the default RESULT_CANCELED.
				if ("member".equals(editTag)) {
					returnResult();
				} else if ("className".equals(editTag)) {
					returnResult();
				} else if ("pwd".equals(editTag)) {
					returnResult();
				}
				ClassManageDetailActivity.this.finish();
				break;
			case R.id.ll_classname:
				// editField is set before the dialog opens, so a later updateEditedField writes to
				// the right view.
				editField=7;
				editTag="className";
				showEditDialog(classNameView.getText().toString(),
						classId, 7);
				break;
			case R.id.ll_pwd:
				editField=8;
				editTag="pwd";
				showEditDialog(pwdView.getText().toString(),
						classId, 8);
				break;
			case R.id.ll_member:
				Intent intent = new Intent(
						ClassManageDetailActivity.this,
						MemberManageActivity.class);
				intent.putExtra("classID", classId);
				// The count is sent as text; MemberManageActivity parses it with Integer.parseInt.
				intent.putExtra("classMemberNum", memberView
						.getText().toString());
				editTag = "member";
				// Request code 0 matches the branch in onActivityResult that reads the member
				// count back.
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_graduate:
				// Only the edit dialog is hidden here; the new confirm dialog replaces the
				// confirmDialog reference.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				confirmDialog = new ConfirmDialog(
						ClassManageDetailActivity.this);
				confirmDialog.show();
				confirmDialog.setMessage(R.string.tip_graduate_class);
				confirmDialog.setOnConfirmListener(new ClassManageGraduateListener(this));
				break;
			case R.id.btn_dismiss:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				// Removal has the same confirm flow as graduation, with its own message and
				// listener.
				confirmDialog = new ConfirmDialog(
						ClassManageDetailActivity.this);
				confirmDialog.show();
				confirmDialog.setMessage(R.string.tip_remove_class);
				confirmDialog.setOnConfirmListener(new ClassManageRemoveListener(this));
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_detail_layout);
		Intent intent = getIntent();
		classId = intent.getStringExtra("classID");
		className = intent.getStringExtra("className");
		classPwd = intent.getStringExtra("classPwd");
		// The count arrives as an int and is kept as text for the view; a missing extra gives "0".
		memberCount = String.valueOf(intent.getIntExtra("classMemberNum", 0));
		// Echoed back in returnResult so the caller can locate the class's row.
		position = intent.getIntExtra("position", 0);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause and resume to the Umeng analytics agent.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Dialogs are closed before super.onDestroy, so no dialog window outlives the activity.
		dismissDialogs();
		super.onDestroy();
	}

}

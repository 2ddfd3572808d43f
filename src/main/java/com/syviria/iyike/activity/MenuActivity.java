/*
 * Hosts the main menu shown after login. onCreate wires the buttons, reads the session's user id,
 * school id and type, registers this activity with MyReceiver under its class name, and loads the
 * stored badge count. Each onStart re-registers the JPush tags, requests the school's class list
 * when a network is active, reloads the badge and resumes push. onReceiveInfo bumps one of three
 * badge TextViews by parsing its current text, and onReceiveMsg shows a message dialog. Clicks are
 * throttled, most buttons pass a login check, and the online exam's result count is written to the
 * "MsgCount" preferences under the user id.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.manager.AppSettings;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.IJpushTagSetListener;
import com.syviria.iyike.model.IMessageListener;
import com.syviria.iyike.model.TeacherClass;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.LoadingDialog;
import com.syviria.iyike.view.MessageDialog;
import com.syviria.jpush.MyReceiver;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.kobjects.base64.Base64;

public class MenuActivity extends Activity implements OnClickListener, IJpushTagSetListener, IMessageListener {
	/**
	 * Time in milliseconds of the last accepted click; onClick drops any click that comes less
	 * than 400 ms after it.
	 */
	private long lastClickTime = 0;
	/**
	 * The one dialog this activity keeps a reference to; showExitDialog and showMessageDialog
	 * dismiss it before replacing it.
	 */
	private Dialog dialog = null;
	private TextView classManageLabel = null;// 班级管理标签
	/**
	 * Set in initViews and onNewIntent from UserSession and compared with the student and teacher
	 * constants to pick labels, push tags and click targets.
	 */
	int userType = 0;
	List<TeacherClass> teacherClasses = null;
	/**
	 * From UserSession; the exact value "0" means logged out, and the id is also a push tag and
	 * the key of the badge count in the "MsgCount" preferences.
	 */
	private String userId;
	/**
	 * First assigned in refreshMsgCount, which onCreate calls, so onActivityResult and
	 * onReceiveInfo can write through it afterwards.
	 */
	private SharedPreferences msgCountPrefs;
	private String msgCount;
	// 课程互动消息提示
	private TextView courseMsgCountView = null;
	// 题库互动消息提示
	private TextView projectMsgCountView = null;
	// 消息推送消息提示
	private TextView msgCountView = null;
	// 学校编号
	private String schoolId;
	/**
	 * A TreeSet, so duplicate tags collapse: if the account equals the user id, only one entry is
	 * sent.
	 */
	Set<String> pushTags = new TreeSet<String>();
	// 设置tag回调
	final TagAliasCallback aliasCallback = new TagAliasResultCallback(this);

	// 启动模拟考试
	private void startMockExam(int examType) {
		Intent intent = new Intent();
		intent.setClass(this, MockExamActivity.class);
		intent.putExtra("examType", examType);
		// The request code equals examType, so onActivityResult can tell the online exam (1) from
		// the certification exam (2).
		startActivityForResult(intent, examType);
	}

	private void loadUserInfo() {
		userId = UserSession.getInstance(this).getUserId();
		schoolId = AppSettings.getInstance().getSchoolId(this);
		// Runs after initViews in onCreate, so userId is set before refreshMsgCount reads it as a
		// preference key.
		MyReceiver.registerListener(MenuActivity.class.getName(), this);
	}

	// initialise views
	private void initViews() {
		Button module = (Button) this.findViewById(R.id.btn_interaction_course);
		module.setOnClickListener(this);
		module = (Button) this.findViewById(R.id.btn_online_exam);
		module.setOnClickListener(this);
		module = (Button) this.findViewById(R.id.btn_certification_exam);
		module.setOnClickListener(this);
		module = (Button) this.findViewById(R.id.btn_ts_circle);
		module.setOnClickListener(this);
		module = (Button) this.findViewById(R.id.btn_class_manage);
		module.setOnClickListener(this);
		module = (Button) this.findViewById(R.id.btn_personal_information);
		module.setOnClickListener(this);
		classManageLabel = (TextView) findViewById(R.id.tv_class_manage);
		courseMsgCountView = (TextView) findViewById(R.id.tv_course_msg_count);
		msgCountView = (TextView) this.findViewById(R.id.tv_msg_count);
		projectMsgCountView = (TextView) findViewById(R.id.tv_project_msg_count);
		// adjust labels
		userType = UserSession.getInstance(this).getUserType();
		// Only students get the my_class label; every other type keeps the layout's text.
		if (userType == MXRConstant.ACCOUNT_TYPE_STUDENT) {
			classManageLabel.setText(R.string.my_class);
		}
	}

	private void updatePushTags() {
		// Rebuilt from scratch so tags from an earlier user or school do not remain after
		// onNewIntent changed the session fields.
		pushTags.clear();
		pushTags.add("aiyikeInAppPush");
		pushTags.add(userId);
		// An unset school id is skipped rather than sent as an empty tag.
		if (!TextUtils.isEmpty(schoolId)) {
			pushTags.add(schoolId);
		}
		// Any type other than student, including the default 0, is tagged "teacher".
		if (userType == MXRConstant.ACCOUNT_TYPE_STUDENT)
			pushTags.add("student");
		else
			pushTags.add("teacher");
		pushTags.add("all");
		User user = UserSession.getInstance(MenuActivity.this).getUser();
		if (user != null)
			pushTags.add(user.getAccount());
		// The whole set is passed in one call with a null alias, and the outcome goes to
		// aliasCallback.
		JPushInterface.setAliasAndTags(getApplicationContext(), null, pushTags, aliasCallback);
	}

	private boolean isLoggedIn() {
		// Only the exact string "0" counts as logged out; a null id returns true.
		if ("0".equals(userId))
			return false;
		return true;
	}

	// load all the classes of the user's school
	private void loadClassList() {
		// Without an active network no request is queued and nothing is shown to the user.
		if (NetworkChecker.getInstance().getActiveNetworkInfo(this) != null) {
			// The user id is encrypted with Cryption and then Base64-encoded before it goes into
			// the query string.
			String url = "http://api.courseware.example/Api/Class/GetAllClassOfSchoolByUserID/?userID=" + Base64.encode(Cryption.encryption(userId, true));
			ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new ClassListListener(this), new ClassListErrorListener(this));
			RequestManager.getInstance().getRequestQueue().add(request);
		}
	}

	private void openMainManage() {
		Intent availableBooks = new Intent();
		availableBooks.setClass(this, MainManageActivity.class);
		startActivity(availableBooks);
	}

	private void openAccountEdit() {
		Intent intent = new Intent();
		intent.setClass(MenuActivity.this, AccountEditActivity.class);
		startActivity(intent);
	}

	private void openJoinClass() {
		Intent intent = new Intent();
		intent.setClass(MenuActivity.this, JoinClassActivity.class);
		startActivity(intent);
	}

	private void openTeacherClassAdded() {
		Intent intent = new Intent();
		intent.setClass(MenuActivity.this, TeacherClassAdded.class);
		startActivity(intent);
	}

	private void openMessagePush() {
		Intent intent = new Intent();
		intent.setClass(this, MessagePushActivity.class);
		startActivity(intent);
	}

	private void openTeacherReceivedMsg() {
		Intent intent = new Intent();
		intent.setClass(this, TeacherReceivedMsgActivity.class);
		startActivity(intent);
	}

	// If a user hasn't login yet, return to the login page
	private void returnToLogin() {
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
		finish();
	}

	private void showExitDialog() {
		// Dismissing first keeps the previous dialog from staying on screen once its reference is
		// overwritten.
		dismissDialog();
		dialog = new LoadingDialog(this);
		dialog.show();
	}

	/**
	 * 隐藏对话框
	 */
	public void dismissDialog() {
		// The null and isShowing checks let this run before any dialog exists or after one was
		// already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showMessageDialog(String title, String content, String tips) {
		dismissDialog();
		dialog = new MessageDialog(this, title, content, tips);
		dialog.show();
	}

	public void refreshMsgCount() {
		// A user with no stored count gets "", and both "" and "0" hide the project badge.
		msgCountPrefs = this.getSharedPreferences("MsgCount", MODE_PRIVATE);
		msgCount = msgCountPrefs.getString(userId, "");
		if (("0".equals(msgCount)) || ("".equals(msgCount))) {
			projectMsgCountView.setVisibility(View.GONE);
		} else {
			projectMsgCountView.setText(msgCount);
			projectMsgCountView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 1 is handled; results from the certification exam (code
		// 2) are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				String msgCount = data.getStringExtra("msgCount");
				if (!"0".equals(msgCount)) {
					projectMsgCountView.setVisibility(View.VISIBLE);
					projectMsgCountView.setText(msgCount);
				} else {
					projectMsgCountView.setVisibility(View.GONE);
					projectMsgCountView.setText(msgCount);
				}
				// Stored under the user id so that later refreshMsgCount calls restore the same
				// badge value.
				Editor editor = msgCountPrefs.edit();
				editor.putString(userId, msgCount);
				editor.commit();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// lastClickTime moves only on accepted clicks: with one accepted at 1000 ms, a click at
		// 1300 is dropped (300 < 400) and one at 1450 is accepted.
		if (System.currentTimeMillis() - lastClickTime < 400) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		if (view == null) {
			return;
		}

		// The course button is handled before the login check, so it opens even for a logged-out
		// user, and its badge restarts at "0" for onReceiveInfo's counting.
		if (view.getId() == R.id.btn_interaction_course) {
			JPushInterface.clearAllNotifications(this);
			courseMsgCountView.setText("0");
			openMainManage();
			courseMsgCountView.setVisibility(View.GONE);
			return;
		}

		// Every other button sends a logged-out user back to the login screen and finishes this
		// activity.
		if (!isLoggedIn()) {
			returnToLogin();
			return;
		}

		switch (view.getId()) {
		case R.id.btn_online_exam:
			JPushInterface.clearAllNotifications(this);
			startMockExam(1);
			break;
		case R.id.btn_certification_exam:
			startMockExam(2);
			break;
		case R.id.btn_ts_circle:
			JPushInterface.clearAllNotifications(this);
			// The badge text is reset to "0" because onReceiveInfo counts by parsing the current
			// text.
			msgCountView.setText("0");
			// A type that is neither student nor teacher opens nothing, but the badge is still
			// hidden.
			if (userType == MXRConstant.ACCOUNT_TYPE_STUDENT) {
				openMessagePush();
			} else if (userType == MXRConstant.ACCOUNT_TYPE_TEACHER) {
				openTeacherReceivedMsg();
			}
			msgCountView.setVisibility(View.GONE);
			break;
		case R.id.btn_class_manage:
			if (userType == MXRConstant.ACCOUNT_TYPE_STUDENT) {
				User user = UserSession.getInstance(MenuActivity.this).getUser();
				// With no user in the session, the click does nothing.
				if (user == null)
					return;
				String classID = user.getClassID();
				// A student with no class id is sent to the join screen; otherwise the class
				// content screen gets the id as the "classID" extra.
				if (TextUtils.isEmpty(classID)) {
					openJoinClass();
				} else {
					Intent intent = new Intent(this, MyClassContentActivity.class);
					intent.putExtra("classID", classID);
					startActivity(intent);
				}
			} else if (userType == MXRConstant.ACCOUNT_TYPE_TEACHER) {
				openTeacherClassAdded();
			}
			break;
		case R.id.btn_personal_information:
			openAccountEdit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_layout);
		// Launch state 1 triggers a one-time step: the HUMAN_ANATOMY_GUID item is removed through
		// the download manager if the session contains it, and the state moves to 2 so the step
		// does not repeat.
		if (AppSettings.getInstance().getLaunchState(this) == 1) {
			if (UserSession.getInstance(this).contains(MXRConstant.HUMAN_ANATOMY_GUID)) {
				MXRDownloadManager.getInstance(this).ctrlRemoveItem(MXRConstant.HUMAN_ANATOMY_GUID, false);
			}
			AppSettings.getInstance().setLaunchState(this, 2);
		}
		// The queue is initialised and started here, before onStart's loadClassList adds a request
		// to it.
		RequestManager.getInstance().init(getApplicationContext());
		RequestManager.getInstance().start();
		// The order matters: initViews finds the badge views and userType, loadUserInfo sets
		// userId, and refreshMsgCount needs both.
		this.initViews();
		this.loadUserInfo();
		this.refreshMsgCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pending push type and extra so they are not kept once this screen is gone.
		AppSettings.getInstance().setPendingPushType(this, "");
		AppSettings.getInstance().setPendingPushExtra(this, "");
	}

	@Override
	public void onJpushTagSet() {
		pushTags.clear();
		// Called through IJpushTagSetListener; it rebuilds the tags from the current fields and
		// sends them again.
		this.updatePushTags();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and shows a LoadingDialog instead of leaving the menu.
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Refreshes only the session fields when the activity is reused; tags and the class list
		// follow on the next onStart.
		userId = UserSession.getInstance(MenuActivity.this).getUserId();
		userType = UserSession.getInstance(MenuActivity.this).getUserType();
		schoolId = AppSettings.getInstance().getSchoolId(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onReceiveInfo(String type) {
		if ("mxr".equals(type)) {
			// The count comes from the view's own text, for example "3" becomes "4", so the text
			// must hold an integer.
			int msgNum = Integer.parseInt(msgCountView.getText().toString());
			msgCountView.setText(String.valueOf(msgNum + 1));
			if (msgCountView.getVisibility() != View.VISIBLE) {
				msgCountView.setVisibility(View.VISIBLE);
			}
		} else if ("kctk".equals(type)) {
			int msgNum = Integer.parseInt(projectMsgCountView.getText().toString());
			projectMsgCountView.setText(String.valueOf(msgNum + 1));
			if (projectMsgCountView.getVisibility() != View.VISIBLE) {
				projectMsgCountView.setVisibility(View.VISIBLE);
			}
			Editor editor = msgCountPrefs.edit();
			editor.putString(userId, String.valueOf(msgNum + 1));
			editor.commit();
		} else {
			if (courseMsgCountView.getVisibility() != View.VISIBLE) {
				courseMsgCountView.setVisibility(View.VISIBLE);
			}
			int msgNum = Integer.parseInt(courseMsgCountView.getText().toString());
			courseMsgCountView.setText(String.valueOf(msgNum + 1));
		}
	}

	@Override
	public void onReceiveMsg(String title, String content, String tips) {
		showMessageDialog(title, content, tips);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the menu becomes visible, so tags, the class list and the badge are
		// refreshed after returning from any screen.
		this.updatePushTags();
		this.loadClassList();
		this.refreshMsgCount();
		JPushInterface.resumePush(this);
	}
}

/*
 * Shows the content of one class and lets the user leave it. onCreate reads the user id from
 * UserSession and the "classID" and "className" extras, builds the views, then shows a loading tip
 * and runs ClassContentLoadTask on a new thread with this activity. To leave, the exit button
 * slides in a panel, cancel hides it, and the exit_class button sends a DeleteFromClass GET
 * request with both ids encrypted and Base64-encoded, whose result goes to ExitClassListener or
 * ExitClassErrorListener. The same reference, progressDialog, holds every tip, and onDestroy
 * dismisses it together with messageDialog.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ClassListAdapter;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.ClassContentList;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.StudentBaseInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class MyClassContentActivity extends Activity implements OnClickListener {
	ClassListAdapter adapter;
	String classId;
	String className;
	private Button backButton;
	Button exitButton;
	ClassContentList classContent;
	ArrayList<StudentBaseInfo> students;
	ClassInfo classInfo;
	/**
	 * True from initViews until onDestroy begins.
	 */
	boolean isActive = false;
	/**
	 * Clicks less than 500 ms after the last accepted one are dropped.
	 */
	private long lastClickTime = 0;
	private String userId = null;
	private ImageView backgroundView = null;
	/**
	 * Set true in onStop; no code in this class sets it back to false.
	 */
	boolean isStopped = false;
	private Dialog progressDialog;
	Dialog messageDialog;
	ListView classListView;
	TextView titleView;
	private View exitPanel;
	private Button exitClassButton;
	private Button cancelButton;
	Handler handler = new ClassContentHandler(this);

	private void loadClassContent() {
		// The tip is shown before the worker starts, and onDestroy dismisses it if it is still
		// open.
		showProgress(getString(R.string.loading_message));
		new Thread(new ClassContentLoadTask(this)).start();
	}

	private void showMessage(final int stringResource) {
		// runOnUiThread lets this be called from a worker thread or a network callback.
		runOnUiThread(new ShowMessageTask(this, stringResource));
	}

	private void showProgress(String text) {
		// Null or empty text does nothing and leaves any current tip open; otherwise the old tip
		// is dismissed first, so only one is shown.
		if (!TextUtils.isEmpty(text)) {
			dismissProgress();
			progressDialog = DialogFactory.getInstance().showTipDialog(this, text);
		}
	}

	private void initViews() {
		// The flag and the model containers are set here, before onCreate starts the worker in
		// loadClassContent, so the worker finds them non-null.
		isActive = true;
		classContent = new ClassContentList();
		students = new ArrayList<StudentBaseInfo>();
		classInfo = new ClassInfo();
		backButton = (Button) this.findViewById(R.id.btn_back);
		classListView = (ListView) findViewById(R.id.lv_my_class_list);
		titleView = (TextView) findViewById(R.id.tv_title);
		exitButton = (Button) findViewById(R.id.btn_exit);
		exitPanel = findViewById(R.id.ll_class_exit);
		titleView.setText(className);
		backgroundView = (ImageView) findViewById(R.id.iv_screen_background);
		exitClassButton = (Button) findViewById(R.id.exit_class);
		cancelButton = (Button) findViewById(R.id.btn_cancel);

		exitClassButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	final void dismissMessageDialog() {
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
	}

	// exit from this class
	private void exitClass() {
		this.showMessage(R.string.waiting_message);
		if (NetworkChecker.getInstance().getActiveNetworkInfo(this) != null) {
			// Both the user id and the class id go through Cryption and then Base64 before they
			// are put into the query.
			String url = "http://api.courseware.example/Api/Class/DeleteFromClass/?userID=" + Base64.encode(Cryption.encryption(userId, true)) + "&&classId=" + Base64.encode(Cryption.encryption(classId, true));
			ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new ExitClassListener(this), new ExitClassErrorListener(this));
			RequestManager.getInstance().getRequestQueue().add(request);
		} else {
			// Without a network the waiting message is closed and a network-error tip is shown
			// instead of sending the request.
			this.dismissMessageDialog();
			this.showProgress("网络异常");
		}
	}

	private void showExitPanel() {
		// The panel and the background view are shown together and hidden together by
		// hideExitPanel.
		exitPanel.setVisibility(View.VISIBLE);
		exitPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.picparentappear));
		backgroundView.setVisibility(View.VISIBLE);
	}

	private void hideExitPanel() {
		exitPanel.setVisibility(View.GONE);
		exitPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.picparentdisappear));
		backgroundView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		if (view == null) {
			return;
		}

		if (view.getId() == R.id.btn_back) {
			// Back returns RESULT_OK to the caller before finishing.
			this.setResult(Activity.RESULT_OK);
			this.finish();
		} else if (view.getId() == R.id.btn_exit) {
			this.showExitPanel();
		} else if (view.getId() == R.id.btn_cancel) {
			this.hideExitPanel();
		} else if (view.getId() == R.id.exit_class) {
			this.exitClass();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class_content_layout);
		userId = UserSession.getInstance(this).getUserId();
		Intent intent = this.getIntent();
		classId = intent.getStringExtra("classID");
		className = intent.getStringExtra("className");
		initViews();
		loadClassContent();
	}

	@Override
	protected void onDestroy() {
		isActive = false;
		// The flag is cleared first, then both dialogs are dismissed before the activity's window
		// goes away.
		dismissProgress();
		dismissMessageDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.isStopped = true;
	}
}

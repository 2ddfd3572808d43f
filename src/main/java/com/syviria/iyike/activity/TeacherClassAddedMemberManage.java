/*
 * Shows the members of one class, whose id comes in the classID extra. It lets the user shut up or
 * release selected students and leave the class. onCreate reads the user and class ids, builds the
 * views and two empty lists, wires the listeners and queues a GET for the member list; the replies
 * go to listener classes built with this activity. Tapping a row toggles selection only for
 * members whose state is "S", keeping each member's isChecked flag in step with selectedMembers.
 * Shut-up and release require at least one selection and then ask for confirmation. The detail
 * button slides in an exit panel over a dimmed background.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.adapter.TeacherClassMemberAdapter;
import com.syviria.iyike.model.TeacherClassMember;
import com.syviria.iyike.util.ActionCallback;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.view.ConfirmDialog;

import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class TeacherClassAddedMemberManage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ActionCallback {

	String userId = null;
	String classId = null;
	private long lastClickTime = 0;
	/**
	 * A new empty buffer is created each time shut-up or release is pressed, before the
	 * confirmation dialog opens.
	 */
	StringBuffer selectedIds = null;
	/**
	 * Message codes sent to the handler. onShutUpCompleted sends shutUpCode.
	 */
	final int shutUpCode = 1;
	final int releaseCode = 2;

	private Button backButton = null;
	private Button detailButton = null;
	ListView memberListView = null;
	
	private Button shutUpButton = null;
	private Button releaseButton = null;
	private Button cancelButton = null;
	private Button exitClassButton = null;

	Dialog loadingDialog = null;
	private View exitLayout = null;
	private ImageView screenBackground = null;

	ArrayList<TeacherClassMember> memberList = null;
	ArrayList<TeacherClassMember> selectedMembers = null;
	TeacherClassMemberAdapter memberAdapter = null;
	
	
	/**
	 * The handler is built with this activity, and onShutUpCompleted posts to it.
	 */
	private Handler handler = new MemberHandler(this);

	private void showMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			hideLoading();
			loadingDialog = DialogFactory.getInstance().showMessageDialog(this, message);
		}
	}
	
	private void showLoading(int resId) {
		// Going through runOnUiThread lets this be called from callbacks that may not run on the
		// main thread.
		runOnUiThread(new ShowLoadingRunnable(this, resId));
	}
	
	/**
	 * selectedMembers holds references to the same objects stored in memberList, and onItemClick
	 * keeps them matched to each member's isChecked flag.
	 */
	private void initLists() {
		memberList = new ArrayList<TeacherClassMember>();
		selectedMembers = new ArrayList<TeacherClassMember>();
	}

	private void loadMembers() {
		showLoading(R.string.loading_message);
		if (NetworkChecker.getInstance().getActiveNetwork(this) != null) {
			String url = "http://api.classroom.example/Api/Class/GetClassMemberByClassID/?classID="
					+ Base64.encode(Cryption.encryption(classId, true));
			ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new MemberListSuccessListener(this), new MemberListErrorListener(this));
			RequestManager.getInstance().getRequestQueue().add(request);
		} else {
			hideLoading();
			showMessage("网络异常");
		}
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		memberListView.setOnItemClickListener(this);
		shutUpButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		exitClassButton.setOnClickListener(this);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		detailButton = (Button) findViewById(R.id.btn_detail);
		memberListView = (ListView) findViewById(R.id.lv_member_list);
		shutUpButton = (Button) findViewById(R.id.btn_shutup);
		releaseButton = (Button) findViewById(R.id.btn_release);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		exitClassButton = (Button) findViewById(R.id.exit_class);
		exitLayout = findViewById(R.id.ll_class_exit);
		screenBackground = (ImageView) findViewById(R.id.iv_screen_background);
	}
	
	private void readClassId() {
		classId = getIntent().getStringExtra("classID");
	}
	
	private void showReleaseConfirm() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.show();
		dialog.setMessage(R.string.release_student);
		// The confirm listener receives this activity, so the release step that follows can read
		// its selection.
		dialog.setOnConfirmListener(new ReleaseConfirmListener(this));
	}
	
	private void showShutUpConfirm() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this);
		confirmDialog.show();
		confirmDialog.setMessage(R.string.shutup_student);
		confirmDialog.setOnConfirmListener(new ShutUpConfirmListener(this));
	}
	
	private void exitClass() {
		showLoading(R.string.waiting_message);
		if (NetworkChecker.getInstance().getActiveNetwork(this) != null) {
			String url = "http://api.classroom.example/Api/Class/DeleteFromClass/?userID="
					+ Base64.encode(Cryption.encryption(userId, true)) + "&&classId="
					+ Base64.encode(Cryption.encryption(classId, true));
			ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new DeleteClassSuccessListener(this), new DeleteClassErrorListener(this));
			RequestManager.getInstance().getRequestQueue().add(request);
		} else {
			hideLoading();
			showMessage("网络异常");
		}
	}
	
	private void hideExitLayout() {
		exitLayout.setVisibility(View.GONE);
		// The view is hidden before the disappear animation starts, and the dimmed background is
		// hidden along with the panel.
		exitLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.picparentdisappear));
		screenBackground.setVisibility(View.GONE);
	}
	
	private void showExitLayout() {
		exitLayout.setVisibility(View.VISIBLE);
		// The panel and the background are made visible before the appear animation plays.
		exitLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.picparentappear));
		screenBackground.setVisibility(View.VISIBLE);
	}

	protected void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	protected void showToast(int resId) {
		// The toast is posted with runOnUiThread, so callbacks on other threads can call this.
		runOnUiThread(new ShowToastRunnable(this, resId));
	}
	
	@Override
	public void onShutUpCompleted() {
		if (this != null) {
			showToast(R.string.shutup_completed);
			if (handler != null) {
				handler.sendEmptyMessage(shutUpCode);
			}
		}
	}
	
	@Override
	public void onMessage(String message) {
	}
	
	protected void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted one are dropped, and only accepted taps move
		// lastClickTime.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_detail:
			showExitLayout();
			break;
		case R.id.btn_shutup:
			selectedIds = new StringBuffer();
			// With nothing selected, only a hint toast is shown and no confirmation opens.
			if (selectedMembers.size() == 0) {
				showToast(R.string.choose_member);
			} else {
				showShutUpConfirm();
			}
			break;
		case R.id.btn_release:
			selectedIds = new StringBuffer();
			if (selectedMembers.size() == 0) {
				showToast(R.string.choose_member);
			} else {
				showReleaseConfirm();
			}
			break;
		case R.id.btn_cancel:
			hideExitLayout();
			break;
		case R.id.exit_class:
			exitClass();
			break;
		default:
			break;
		}
		
	}

 	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_added_class_member_layout);
		userId = UserSession.getInstance(this).getUserId();
		// The class id must be read before loadMembers, which encrypts it into the request URL.
		readClassId();
		initViews();
		initLists();
		setListeners();
		loadMembers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TeacherClassMember temp = memberList.get(position);
		// Rows whose state is not "S" cannot be selected. The adapter is still notified after
		// every tap.
		if ("S".equals(temp.getState())) {
			// isChecked is 0 for unselected and 1 for selected. Each tap flips it and adds the
			// member to, or removes it from, selectedMembers.
			if (temp.getIsChecked() == 0) {
				temp.setIsChecked(1);
				selectedMembers.add(temp);
			} else {
				temp.setIsChecked(0);
				selectedMembers.remove(temp);
			}
		} 
		memberAdapter.notifyDataSetChanged();
	}

}

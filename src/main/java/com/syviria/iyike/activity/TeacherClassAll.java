/*
 * Lists the classes of the current user's school and opens, manages or creates them. onCreate
 * reads the user id, finds the views, makes the lists, wires the listeners and sends the
 * class-list request, whose reply goes to the two listener objects given to ApiRequest. A row tap
 * starts one of three screens with a request code, and onActivityResult uses that code either to
 * edit classList in place or to clear it and fetch it again. Leaving by the back button, or after
 * a class is created, returns the joined classes to the caller in a bundle under the extra "list".
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.adapter.TeacherClassAdapter2;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.TeacherClass;

import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class TeacherClassAll extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Read once in onCreate. loadClassList puts it in the request URL, and onItemClick compares it
	 * with each class's creator id.
	 */
	private String currentUserId = null;
	/**
	 * Time in milliseconds of the last click that onClick accepted. Ignored clicks leave it
	 * unchanged.
	 */
	private long lastClickTime = 0;
	private Button backButton = null;
	private TextView titleView = null;
	private Button createClassButton = null;
	ListView classListView = null;
	/**
	 * onItemClick and result code 1 index this list by row position, so its order has to match the
	 * rows shown.
	 */
	ArrayList<TeacherClass> classList = null;
	/**
	 * Filled from classList with the entries whose isJoin is "1", just before this activity
	 * returns its result.
	 */
	private ArrayList<TeacherClass> joinedClassList = null;
	private Dialog loadingDialog = null;
	TeacherClassAdapter2 classAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_class_all_layout);

		// The id has to be read before loadClassList, which puts it in the request URL.
		currentUserId = UserSession.getInstance(this).getUserId();
		// init views
		initViews();

		// init list controls
		initLists();

		// bind listeners
		bindListeners();

		// load class list
		loadClassList();

	}

	/**
	 * Shows the loading dialog and queues a GET for the school's classes only when there is an
	 * active network.
	 */
	private void loadClassList() {

		// show loading progressbar
		showLoadingDialog(getString(R.string.loading_message));
		NetworkInfo ni = NetworkChecker.getInstance().getActiveNetworkInfo(this);
		
		if (ni != null) {
			// The user id goes through Cryption.encryption and then Base64 before it is put in the
			// query string.
			String url = "http://api.example/Api/Class/GetAllClassOfSchoolByUserID/?userID=" + Base64.encode(Cryption.encryption(currentUserId, true));
			ApiRequest request = new ApiRequest(Request.Method.GET,
					url, null, new ClassListResponseListener(this), new ClassListErrorListener2(this));
			RequestManager.getInstance().getRequestQueue().add(request);
		} else {
			// With no active network, no request is sent, and the loading text is replaced by the
			// network-error text in a new dialog.
			dismissLoadingDialog();
			showLoadingDialog("网络异常");
		}
	}

	/**
	 * Must run after initViews, because it uses the views found there.
	 */
	private void bindListeners() {
		// register listeners
		backButton.setOnClickListener(this);
		createClassButton.setOnClickListener(this);
		classListView.setOnItemClickListener(this);
	}

	private void initLists() {
		// init list
		classList = new ArrayList<TeacherClass>();
		joinedClassList = new ArrayList<TeacherClass>();
	}

	private void initViews() {
		// init views
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		createClassButton = (Button) findViewById(R.id.btn_create_class);
		classListView = (ListView) findViewById(R.id.lv_teacher_all);

		// The title shows the school name from the stored user info.
		titleView.setText(UserSession.getInstance(this).getUserInfo().getSchoolName()); // 设置title，学校名
	}

	/**
	 * 关闭加载对话框
	 */
	protected void dismissLoadingDialog() {
		// Does nothing when no dialog has been made yet or the dialog is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Only RESULT_OK results are handled. The request codes are set in this class: 0 for create
	 * class, 1 for class management, 2 for the joined-class member screen and 3 for the password
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				// A class was created: its details from data are passed on, together with the
				// joined classes, to this activity's caller, and this screen closes.
				if ("add".equals(data.getStringExtra("tag"))) {
					for (TeacherClass tc : classList) {
						if ("1".equals(tc.getIsJoin())) {
							joinedClassList.add(tc);
						}
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("list", joinedClassList);
					intent.putExtra("list", bundle);

					intent.putExtra("classID", data.getStringExtra("classID"));
					intent.putExtra("className", data.getStringExtra("className"));
					intent.putExtra("createdName", data.getStringExtra("createdName"));
					intent.putExtra("classMemberNum", data.getIntExtra("classMemberNum", 1));
					intent.putExtra("isJoin", data.getStringExtra("isJoin"));
					intent.putExtra("createdID", data.getStringExtra("createdID"));
					intent.putExtra("invitedPwd", data.getStringExtra("invitedPwd"));
					intent.putExtra("tag", data.getStringExtra("tag"));
					setResult(RESULT_OK, intent);
					this.finish();
				}
			} else if (requestCode == 1) {
				String tag = data.getStringExtra("tag");
				int position;
				if ("remove".equals(tag)) {
					// This is the position onItemClick sent out. With no extra, it falls back to
					// 0, the first row.
					position = data.getIntExtra("position", 0);
					classList.remove(position);
					classAdapter.notifyDataSetChanged();
				} else if ("alter".equals(tag)) {
					TeacherClass tc = new TeacherClass();

					position = data.getIntExtra("position", 0);
					tc.setClassID(data.getStringExtra("classID"));
					tc.setClassName(data.getStringExtra("className"));
					// Here the count arrives as a string. Integer.parseInt throws
					// NumberFormatException if the extra is missing or is not a whole number.
					tc.setClassMemberNum(Integer.parseInt(data
							.getStringExtra("classMemberNum")));
					tc.setClassPwd(data.getStringExtra("invitedPwd"));
					tc.setIsJoin(data.getStringExtra("isJoin"));
					tc.setCreatedID(data.getStringExtra("createdID"));
					tc.setCreatedName(data.getStringExtra("createdName"));
					tc.setIsCreated("1");

					// Removing and then adding at the same index keeps every other row in its
					// place.
					classList.remove(position);
					classList.add(position, tc);
					classAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 2) {
				classList.clear();
				// The adapter may still be null here, so it is only notified when it exists. The
				// list is then fetched again.
				if (classAdapter != null) {
					classAdapter.notifyDataSetChanged();
				}
				loadClassList();
			} else if(requestCode == 3) {
				classList.clear();
				if (classAdapter != null) {
					classAdapter.notifyDataSetChanged();
				}
				loadClassList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks less than 500 ms after the last accepted one are dropped. After a click accepted
		// at 1000 ms, a click at 1400 is ignored and one at 1500 is taken.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}

		lastClickTime = System.currentTimeMillis();
		if(null != v) {
			switch (v.getId()) {
			case R.id.btn_back:
				for (TeacherClass tc : classList) {
					if ("1".equals(tc.getIsJoin())) {
						joinedClassList.add(tc);
					}
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("list", joinedClassList);
				intent.putExtra("list", bundle);
				intent.putExtra("tag", "list");
				setResult(RESULT_OK, intent);

				this.finish();
				break;
			case R.id.btn_create_class:
				Intent intentCreate = new Intent(this, CreateClassActivity.class);
				startActivityForResult(intentCreate, 0);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TeacherClass teacherClass = classList.get(position);
		
		String classID = teacherClass.getClassID();
		String className = teacherClass.getClassName();
		int memberNum = teacherClass.getClassMemberNum();
		String classPwd = teacherClass.getClassPwd();
		String isJoin = teacherClass.getIsJoin();
		String createId = teacherClass.getCreatedID();
		Intent intent;
		// The creator check comes first, so a creator opens management even when isJoin is "1".
		// Others open the member screen if they have joined, and the password screen if not.
		if (currentUserId.equals(createId)) {
			intent = new Intent(this, ClassManageDetailActivity.class);
			intent.putExtra("classID", classID);
			intent.putExtra("className", className);
			intent.putExtra("classPwd", classPwd);
			intent.putExtra("classMemberNum", memberNum);
			// The position comes back with result code 1, so the same row can be removed or
			// replaced.
			intent.putExtra("position", position);
			startActivityForResult(intent, 1);
		} else if ("1".equals(isJoin)) {
			intent = new Intent(this, TeacherClassAddedMemberManage.class);
			intent.putExtra("classID", classID);
			intent.putExtra("className", className);
			startActivityForResult(intent, 2);
		} else {
			intent = new Intent(this, JudgePwdActivity.class);
			intent.putExtra("classID", classID);
			intent.putExtra("className", className);
			intent.putExtra("isJoin", isJoin);
			intent.putExtra("teacherID", createId);
			startActivityForResult(intent, 3);
		}
	}

	private void showLoadingDialog(String msg) {
		// A null or empty message leaves any current dialog as it is. Otherwise the old dialog is
		// dismissed first, so the field holds only the newest one.
		if (!TextUtils.isEmpty(msg)) {
			dismissLoadingDialog();
			loadingDialog = DialogFactory.getInstance().createLoadingDialog(
					this, msg);
		}
	}
}

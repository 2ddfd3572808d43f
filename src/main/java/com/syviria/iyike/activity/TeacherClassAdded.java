/*
 * Lists the classes of the signed-in user's school and routes each row to a management screen.
 * onCreate reads the user id, builds the views and an empty classList, then loadClasses queues a
 * GET request on the shared Volley queue, with success and error listeners that receive this
 * activity. classList is the list instance given to TeacherClassAdapter, so each change is made in
 * place and followed by notifyDataSetChanged or by creating the adapter. Child screens report back
 * through onActivityResult: code 0 from TeacherClassAll rebuilds the list, code 1 from
 * ClassManageDetailActivity removes or replaces one row, and code 2 from the member screen reloads
 * from the server.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.syviria.iyike.R;
import com.syviria.iyike.adapter.TeacherClassAdapter;
import com.syviria.iyike.model.TeacherClass;
import com.syviria.iyike.util.Cryption;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;

import java.util.ArrayList;

import org.kobjects.base64.Base64;

public class TeacherClassAdded extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String userId = null;
	/**
	 * Time of the last accepted click in milliseconds, used by onClick to drop taps that come
	 * within 500 ms.
	 */
	private long lastClickTime = 0;

	private Button backButton = null;
	private Button detailButton = null;
	ListView classListView = null;
	
	private ImageView joinClassImage = null;
	
	private Dialog loadingDialog = null;
	/**
	 * The adapter holds this same instance, so the list must be cleared, added to and removed
	 * from, never reassigned, or the adapter would keep showing the old rows.
	 */
	ArrayList<TeacherClass> classList = null;
	
	private View noClassView = null;
	private View classView = null;

	TeacherClassAdapter classAdapter = null;

	private void showMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			loadingDialog = DialogFactory.getInstance().showMessageDialog(this, message);
		}
	}
	
	private void initList() {
		classList = new ArrayList<TeacherClass>();
	}

	private void loadClasses() {
		// The loading dialog opens before the network check. The offline branch replaces it with
		// an error message.
		showMessage(getString(R.string.loading_message));
		if (NetworkChecker.getInstance().getActiveNetwork(this) != null) {
			// The user id is encrypted with Cryption and then Base64-encoded before it is appended
			// to the query string.
			String url = "http://api.classroom.example/Api/Class/GetAllClassOfSchoolByUserID/?userID="
					+ Base64.encode(Cryption.encryption(userId, true));
			ApiRequest request = new ApiRequest(Request.Method.GET, url, null, new ClassListSuccessListener(this), new ClassListErrorListener(this));
			// The request runs asynchronously on the shared queue, and this method returns at
			// once.
			RequestManager.getInstance().getRequestQueue().add(request);
		} else {
			dismissDialog();
			showMessage("网络异常");
		}
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		classListView.setOnItemClickListener(this);
		joinClassImage.setOnClickListener(this);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		detailButton = (Button) findViewById(R.id.btn_detail);
		classListView = (ListView) findViewById(R.id.lv_teacher_added);
		noClassView = findViewById(R.id.view_no_join_class);
		classView = findViewById(R.id.view_teacher_class);
		joinClassImage = (ImageView) findViewById(R.id.iv_join_class);
	}
	
	protected void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	protected void setClassViewVisibility(int visibility) {
		// These null checks let the visibility helpers be called before initViews has found the
		// views.
		if (classView != null) {
			classView.setVisibility(visibility);
		}
	}
	
	protected void setNoClassViewVisibility(int visibility) {
		if (noClassView != null) {
			noClassView.setVisibility(visibility);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled child screen, leave the list
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				// Current rows are dropped before the tag is read, and each branch then refills
				// the list.
				classList.clear();
				String tag = data.getStringExtra("tag");
				// "add" restores the bundled list and appends the newly created class, built from
				// separate extras. That class is marked as created by this user, and its member
				// count defaults to 1 if the extra is missing.
				if ("add".equals(tag)) {
					Bundle bundle = data.getBundleExtra("list");
					ArrayList<TeacherClass> tempList = bundle.getParcelableArrayList("list");
					classList.addAll(tempList);
					TeacherClass temp = new TeacherClass();
					temp.setClassID(data.getStringExtra("classID"));
					temp.setClassName(data.getStringExtra("className"));
					temp.setClassMemberNum(data.getIntExtra("classMemberNum", 1));
					temp.setClassPwd(data.getStringExtra("invitedPwd"));
					temp.setIsJoin(data.getStringExtra("isJoin"));
					temp.setCreatedID(data.getStringExtra("createdID"));
					temp.setCreatedName(data.getStringExtra("createdName"));
					temp.setIsCreated("1");
					classList.add(temp);
					if (classList.size() == 0) {
						setNoClassViewVisibility(View.VISIBLE);
						setClassViewVisibility(View.GONE);
					} else {
						setNoClassViewVisibility(View.GONE);
						setClassViewVisibility(View.VISIBLE);
						if (classAdapter == null) {
							classAdapter = new TeacherClassAdapter(this, classList);
							classListView.setAdapter(classAdapter);
						} else {
							classAdapter.notifyDataSetChanged();
						}
					} 
				} else if ("list".equals(tag)) {
					classList.clear();
					Bundle bundle = data.getBundleExtra("list");
					ArrayList<TeacherClass> tempList = bundle.getParcelableArrayList("list");
					classList.addAll(tempList);
					if (classList.size() == 0) {
						setNoClassViewVisibility(View.VISIBLE);
						setClassViewVisibility(View.GONE);
					} else {
						setNoClassViewVisibility(View.GONE);
						setClassViewVisibility(View.VISIBLE);
						if (classAdapter == null) {
							classAdapter = new TeacherClassAdapter(this, classList);
							classListView.setAdapter(classAdapter);
						} else {
							classAdapter.notifyDataSetChanged();
						}
					}
				}
			} else if (requestCode == 1) {//班级管理详情
				String tag = data.getStringExtra("tag");
				if ("remove".equals(tag)) {
					// The position is the one onItemClick put into the intent, so it points at the
					// row that was opened.
					int position = data.getIntExtra("position", 0);
					classList.remove(position);
					if (classList.size() == 0) {
						setNoClassViewVisibility(View.VISIBLE);
						setClassViewVisibility(View.GONE);
					} else {
						setNoClassViewVisibility(View.GONE);
						setClassViewVisibility(View.VISIBLE);
						classAdapter.notifyDataSetChanged();
					}
				} else if ("alter".equals(tag)) {
					TeacherClass temp = new TeacherClass();
					int position = data.getIntExtra("position", 0);
					temp.setClassID(data.getStringExtra("classID"));
					temp.setClassName(data.getStringExtra("className"));
					// Here the member count arrives as a string and is parsed, whereas the "add"
					// path reads it as an int.
					temp.setClassMemberNum(Integer.parseInt(data.getStringExtra("classMemberNum")));
					temp.setClassPwd(data.getStringExtra("invitedPwd"));
					temp.setIsJoin(data.getStringExtra("isJoin"));
					temp.setCreatedID(data.getStringExtra("createdID"));
					temp.setCreatedName(data.getStringExtra("createdName"));
					temp.setIsCreated("1");
					// Removing and then inserting at the same index replaces the row while keeping
					// the order of the others.
					classList.remove(position);
					classList.add(position, temp);
					classAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 2) {//班级成员管理，退出班级
				// Old rows are cleared and the adapter notified so stale classes disappear while
				// loadClasses fetches the fresh list.
				classList.clear();
				if (classAdapter != null) {
					classAdapter.notifyDataSetChanged();
				}
				loadClasses();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// A tap 300 ms after the last accepted one is ignored without updating lastClickTime. A
		// tap 600 ms later is accepted and becomes the new reference time.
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
			Intent intent = new Intent(this, TeacherClassAll.class);
			startActivityForResult(intent, 0);
			break;
		// The join image and the detail button open the same screen with request code 0, so both
		// results go through the same branch.
		case R.id.iv_join_class:
			Intent joinIntent = new Intent(this, TeacherClassAll.class);
			startActivityForResult(joinIntent, 0);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_class_added_layout);
		userId = UserSession.getInstance(this).getUserId();
		initViews();
		initList();
		setListeners();
		loadClasses();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TeacherClass temp = classList.get(position);
		String classID = temp.getClassID();
		String className = temp.getClassName();
		int classMemberNum = temp.getClassMemberNum();
		String classPwd = temp.getClassPwd();
		// When the current user created the class, the manage-detail screen opens with code 1 and
		// the row position. Otherwise the member screen opens with code 2, which leads to a full
		// reload when it returns.
		if (userId.equals(temp.getCreatedID())) {
			Intent intent = new Intent(this, ClassManageDetailActivity.class);
			intent.putExtra("classID", classID);
			intent.putExtra("className", className);
			intent.putExtra("classMemberNum", classMemberNum);
			intent.putExtra("classPwd", classPwd);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(this, TeacherClassAddedMemberManage.class);
			intent.putExtra("className", className);
			intent.putExtra("classID", classID);
			startActivityForResult(intent, 2);
		}
	}

}

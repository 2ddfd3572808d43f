/*
 * Lists the signed-in user's classes in a pull-to-refresh list, where a class can be created or
 * opened for details, and reloads the list when either screen returns RESULT_OK.
 * BookLoader.loadClasses is called with this activity as the ClassListListener; onClassesLoaded
 * and onLoadFailed turn the outcome into msgClassesLoaded or msgLoadFailed on handler. loadClasses
 * runs first from initViews and sets ownerId and classNames, which refreshes, results and item
 * clicks then rely on.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ClassListAdapter2;
import com.syviria.iyike.manager.BookLoader;
import com.syviria.iyike.manager.ClassListListener;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.NetworkChecker;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.view.HeaderRefreshListener;
import com.syviria.iyike.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ClassManageActivity
 * @Description: 管理的列表界面
 */
public class ClassManageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ClassListListener, HeaderRefreshListener {

	LinearLayout mainLayout;
	private View noClassView = null;
	private Dialog errorDialog;// 错误提示的dialog
	PullToRefreshView classRefreshView = null;
	ListView classListView = null;

	/**
	 * Set by loadClasses from the session and reused by pull-to-refresh and the reloads after a
	 * result.
	 */
	private String ownerId = null;
	Dialog loadingDialog = null;

	/**
	 * The loaded rows; onItemClick indexes this list by position.
	 */
	ArrayList<ClassInfo> classes = null;
	List<String> classNames = null;

	ClassListAdapter2 classAdapter = null;

	/**
	 * Codes for the two outcomes of a load, sent to handler.
	 */
	final int msgClassesLoaded = 1;
	final int msgLoadFailed = -1;

	/**
	 * Time of the last accepted click, used for the 500 ms debounce.
	 */
	private long lastClickTime = 0;

	private Handler handler = new ClassHandler(this);

	/**
	 * Appends to the shared classNames and returns that same list, so names build up until
	 * something clears it; classNames must already exist.
	 */
	private List<String> collectClassNames(List<ClassInfo> classes) {
		for (ClassInfo info : classes) {
			String name = info.getClassName();
			classNames.add(name);
		}
		return classNames;
	}

	private void initViews() {
		noClassView = ClassManageActivity.this.findViewById(R.id.view_mycls_no_cls);
		classRefreshView = (PullToRefreshView) findViewById(R.id.view_mycls_cls);

		Button back = (Button) findViewById(R.id.btn_mycls_back);
		ImageView create = (ImageView) findViewById(R.id.btn_mycls_create_cls);
		classListView = (ListView) findViewById(R.id.list_mycls_cls);
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);

		back.setOnClickListener(this);
		create.setOnClickListener(this);
		classListView.setOnItemClickListener(this);
		classRefreshView.setOnHeaderRefreshListener(this);

		// Listeners are wired before the first load so that results can be shown and refreshed at
		// once.
		loadClasses();

	}

	private void setNoClassVisibility(int visibility) {
		if (noClassView != null) {
			noClassView.setVisibility(visibility);
		}
	}

	/**
	 * Starts with an empty classNames list. With no network it shows the error dialog at once
	 * instead of calling the loader.
	 */
	private void loadClasses() {
		classNames = new ArrayList<String>();
		UserSession session = UserSession.getInstance(this);
		ownerId = session.getUserId();
		showLoadingMessage(R.string.loading_message);
		NetworkChecker checker = NetworkChecker.getInstance();
		NetworkInfo info = checker.getNetworkInfo(this);
		if (info != null) {
			BookLoader loader = BookLoader.getInstance();
			loader.loadClasses(ownerId, this);
		} else {
			dismissLoadingDialog();
			showErrorDialog("网络异常");
		}
	}

	private void setListVisibility(int visibility) {
		if (classRefreshView != null) {
			classRefreshView.setVisibility(visibility);
		}
	}

	private void showErrorDialog(String message) {
		// An empty message shows nothing and leaves the loading dialog as it is.
		if (!TextUtils.isEmpty(message)) {
			dismissLoadingDialog();
			DialogFactory factory = DialogFactory.getInstance();
			errorDialog = factory.showTipDialog(this, message);
		}
	}

	/**
	 * 隐藏加载对话框
	 * 
	 * @return void
	 */
	final void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void showLoadingMessage(int stringID) {
		// Posted to the UI thread, so it can be called from any thread.
		this.runOnUiThread(new ToastTask(this, stringID));
	}

	/**
	 * 刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull reuses the ownerId from the last loadClasses and skips the network check and the
		// loading message.
		BookLoader loader = BookLoader.getInstance();
		loader.loadClasses(ownerId, this);
	}

	@Override
	public void onLoadFailed(String message) {
		// The message text is dropped; only the failure code is posted.
		if (handler != null) {
			handler.sendEmptyMessage(msgLoadFailed);
		}
	}

	@Override
	public void onClassesLoaded(ArrayList<ClassInfo> classes) {

		// A null list from the loader is reported as a failure; the rows shown keep their list.
		if (classes == null) {
			onLoadFailed(null);
			return;
		}
		// The old list is emptied and refilled before the field is pointed at the new one, so any
		// other holder of the old list sees the new rows.
		if (this.classes != null) {
			this.classes.clear();
			classNames.clear();
			this.classes.addAll(classes);
		}

		this.classes = classes;

		if (this.classes != null) {
			if (handler != null) {
				handler.sendEmptyMessage(msgClassesLoaded);
			}
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(msgLoadFailed);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK reloads: request 0 comes back from creating a class and request 1 from
		// the detail screen.
		if (resultCode == RESULT_OK) {
			// 表示从CreateClassActivity创建一个班级返回的
			if (requestCode == 0) {

				String classID = data.getStringExtra("classID");
				String className = data.getStringExtra("className");
				String classPwd = data.getStringExtra("classPwd");
				int classStuNum = data.getIntExtra("classStuNum", 0);
				new ClassInfo();
				ClassInfo info = new ClassInfo();
				info.setClassID(classID);
				info.setClassName(className);
				info.setInvitePsw(classPwd);
				info.setClassMemberNum(classStuNum);
				if (handler != null) {
					classNames.add(className);
					classNames.clear();
					showLoadingMessage(R.string.loading_message);

					// Reloads the full list from the server rather than adding the returned class
					// locally.
					BookLoader loader = BookLoader.getInstance();
					loader.loadClasses(ownerId, this);
				}
			} else if (requestCode == 1) {

				// Empties the names and redraws the list before it is reloaded.
				if (handler != null) {
					classNames.clear();
					classAdapter.notifyDataSetChanged();
					showLoadingMessage(R.string.loading_message);
					BookLoader loader = BookLoader.getInstance();
					loader.loadClasses(ownerId, this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted one are ignored.
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		if (v != null) {

			if (v.getId() == R.id.btn_mycls_create_cls) {
				// Request code 0 tells onActivityResult that this came back from creating a class.
				Intent intent = new Intent(this, CreateClassActivity.class);
				startActivityForResult(intent, 0);

			} else if (v.getId() == R.id.btn_mycls_back) {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_manage_layout);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes classes, which must match the list the adapter shows. Request code 1
		// makes a RESULT_OK return reload the list.
		ClassInfo classInfo = classes.get(position);
		String classID = classInfo.getClassID();
		String className = classInfo.getClassName();
		String invitePsw = classInfo.getInvitePsw();
		int classStuNum = classInfo.getClassMemberNum();
		Log.e("classStuNum", classStuNum + "");
		Intent intent = new Intent(ClassManageActivity.this, ClassManageDetailActivity.class);

		intent.putExtra("classID", classID);
		intent.putExtra("className", className);

		intent.putExtra("classPwd", invitePsw);
		intent.putExtra("classMemberNum", classStuNum);

		startActivityForResult(intent, 1);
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

}

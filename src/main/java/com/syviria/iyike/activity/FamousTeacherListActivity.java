/*
 * Loads course and teacher groups from the server on a background thread and shows them in an
 * expandable list, where each teacher row can be followed, unfollowed or opened on the join-class
 * screen. Worker threads never touch views; they send messages to mHandler, which closes the
 * progress dialog and updates the list or shows a result toast on the UI thread. A successful
 * follow or unfollow, and a change in the joined-class count, each start refreshData, which
 * refills copies of the teacher lists and merges them back through REFRESH_DATA.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.RecFamTeacherAdapter;
import com.syviria.iyike.model.CourseTeachePair;
import com.syviria.iyike.model.IGroupItemBtnClickListener;
import com.syviria.iyike.model.IJoinClassListener;
import com.syviria.iyike.model.TeacherDetail;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.util.ArrayList;
import java.util.List;

public class FamousTeacherListActivity extends Activity implements
		View.OnClickListener, JoinClassActivity.IRefreshNumListener,
		IGroupItemBtnClickListener, IJoinClassListener {
	/**
	 * Message codes dispatched by mHandler's switch; each must stay distinct.
	 */
	private final int DATA_GET = 0;
	private final int CANCEL_ATTENTION_SUC = 1;
	private final int CANCEL_ATTENTION_FAIL = 2;
	private final int ATTENTION_SUC = 3;
	private final int ATTENTION_FAIL = 4;
	private final int REFRESH_DATA = 5;
	private ExpandableListView mExpandableListView;
	private List<CourseTeachePair> mCourseTeachePairs = null;
	private RecFamTeacherAdapter mRecFamTeacherAdapter = null;
	/**
	 * mCurrentDialog holds the result toast, while mDialog holds the progress dialog opened before
	 * each request and closed on every handler message.
	 */
	private Dialog mCurrentDialog = null;
	private Dialog mDialog = null;
	private Context mContext = this;
	private boolean mJoinFlag = false;

	/**
	 * Login user ID read from the local database; the worker threads assign it again before each
	 * request.
	 */
	private String mUserID;
	/**
	 * Set on each row button tap to the tapped teacher and to the teacher list of its group.
	 */
	private TeacherDetail mTeacherDetail = null;
	private List<TeacherDetail> mTeacherDetailsList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_famous_teacher_layout);
		initView();
	}

	private void initView() {
		mExpandableListView = (ExpandableListView) findViewById(R.id.elv_famous_teacher);// 大老师列表
		mExpandableListView.setGroupIndicator(this.getResources().getDrawable(
				R.drawable.expand_list_indicator));
		// This null replaces the drawable set just above, so group rows show no indicator.
		mExpandableListView.setGroupIndicator(null);
		mCourseTeachePairs = new ArrayList<CourseTeachePair>();// 大老师列表

		View btnBack = findViewById(R.id.btn_back);// 返回按钮
		btnBack.setOnClickListener(this);

		// The loading worker reads the login ID itself, so the request does not depend on the
		// assignment below.
		getDataFromServer();
		mUserID = MXRDBManager.getInstance(FamousTeacherListActivity.this)
				.getLoginUserID();
	}

	/**
	 * 取消关注大老师
	 */
	public void cancelAttention(final TeacherDetail teacherDetail) {
		// The progress dialog stays up until mHandler receives the success or failure message.
		showToastDialogNoSleep(getString(R.string.requesting));
		new Thread(new Runnable() {

			@Override
			public void run() {

				String userGUID = teacherDetail.getmUserID(); // 大老师id
				// Blocking network call on the worker thread; true means the server accepted the
				// unfollow.
				boolean flag = ConnectServer.getInstance().cancelFollowTch(
						mUserID, userGUID);
				if (flag) {
					dismissDialog();
					Message msg = new Message();
					msg.what = CANCEL_ATTENTION_SUC;
					msg.obj = teacherDetail;
					mHandler.sendMessage(msg);
					// The refresh starts after the toast message is queued, so the toast appears
					// first and the list changes when REFRESH_DATA arrives.
					refreshData();
				} else {
					Message msg = new Message();
					msg.what = CANCEL_ATTENTION_FAIL;
					mHandler.sendMessage(msg);

				}
			}
		}).start();
	}

	/**
	 * 关注大老师
	 */
	public void payAttention(final TeacherDetail teacherDetail) {
		showToastDialogNoSleep(getString(R.string.requesting));
		new Thread(new Runnable() {

			@Override
			public void run() {

				String userGUID = teacherDetail.getmUserID(); // 大老师id
				// Same flow as cancelAttention, with the follow request and its own message codes.
				boolean flag = ConnectServer.getInstance().followTch(mUserID,
						userGUID);
				if (flag) {
					Message msg = new Message();
					msg.what = ATTENTION_SUC;
					msg.obj = teacherDetail;
					mHandler.sendMessage(msg);
					refreshData();
				} else {
					Message msg = new Message();
					msg.what = ATTENTION_FAIL;
					msg.obj = teacherDetail;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there;
	 * closing the progress dialog first covers every outcome.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissNoSleepDialog();
			switch (msg.what) {
			case DATA_GET:
				// The adapter is given mCourseTeachePairs itself, so later in-place edits to these
				// lists show after notifyDataSetChanged.
				mRecFamTeacherAdapter = new RecFamTeacherAdapter(
						FamousTeacherListActivity.this, mCourseTeachePairs);
				mExpandableListView.setAdapter(mRecFamTeacherAdapter);
				mRecFamTeacherAdapter
						.setGroupItemBtnClickListener(FamousTeacherListActivity.this);
				mRecFamTeacherAdapter
						.setJoinClassClickListener(FamousTeacherListActivity.this);
				break;
			case CANCEL_ATTENTION_SUC:
				showToastDialog("取消关注成功");
				break;
			case CANCEL_ATTENTION_FAIL:
				showToastDialog("取消关注失败");
				break;
			case ATTENTION_SUC:
				showToastDialog("关注成功");

				break;
			case ATTENTION_FAIL:
				showToastDialog("关注失败");
				break;
			case REFRESH_DATA:
				// Only refreshData sends REFRESH_DATA, always with a list in this type.
				List<CourseTeachePair> refreshed = (List<CourseTeachePair>) msg.obj;
				// Groups are matched by index because refreshData builds the copies in the same
				// order; with 3 groups, 3 lists are cleared and refilled, keeping the list objects
				// the adapter already holds.
				for (int i = 0; i < refreshed.size(); i++) {
					mCourseTeachePairs.get(i).getmTeacherDetails().clear();
					mCourseTeachePairs.get(i).getmTeacherDetails()
							.addAll(refreshed.get(i).getmTeacherDetails());
				}
				// The adapter is still null if a refresh finishes before DATA_GET has been
				// handled.
				if (mRecFamTeacherAdapter != null) {
					mRecFamTeacherAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * An empty message is ignored; otherwise the earlier toast is closed before the new one is
	 * stored.
	 */
	private void showToastDialog(String message) {
		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
		}
	}

	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	private void dismissNoSleepDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Same replace-then-store rule as showToastDialog, but for the progress dialog in mDialog.
	 */
	private void showToastDialogNoSleep(String message) {
		if (!TextUtils.isEmpty(message)) {
			dismissNoSleepDialog();
			mDialog = MethodUtil.getInstance().showToastNoSleep(this, message);
		}
	}

	private void getDataFromServer() {
		showToastDialogNoSleep(getString(R.string.loading));
		new Thread(new Runnable() {

			@Override
			public void run() {
				mUserID = MXRDBManager.getInstance(
						FamousTeacherListActivity.this).getLoginUserID();
				// Assigned on the worker thread; DATA_GET is only sent once this is non-null.
				mCourseTeachePairs = ConnectServer.getInstance()
						.getCourseTeachePairs(
								MXRDBManager
										.getInstance(
												FamousTeacherListActivity.this)
										.getLoginUserID());
				// On a null result only the loading dialog is closed, so no adapter is built and
				// the list stays empty.
				if (mCourseTeachePairs != null) {
					mHandler.sendEmptyMessage(DATA_GET);
				} else {
					// Posted to the handler so the dialog is closed on the UI thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							dismissNoSleepDialog();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 刷新课程详情数据
	 */
	private void refreshData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mUserID = MXRDBManager.getInstance(
						FamousTeacherListActivity.this).getLoginUserID();
				// The refresh fills copies of the teacher lists here; REFRESH_DATA moves them into
				// the lists the adapter was built with, on the UI thread that reads them.
				List<CourseTeachePair> refreshed = null;
				// When no data has loaded yet, refreshed stays null and no REFRESH_DATA is sent.
				if (mCourseTeachePairs != null) {
					refreshed = new ArrayList<CourseTeachePair>();
					for (CourseTeachePair pair : mCourseTeachePairs) {
						// Each copy keeps the group's course and a new list holding the same
						// TeacherDetail objects, so the lists are separate but the items are
						// shared.
						refreshed.add(new CourseTeachePair(pair.getCourse(),
								new ArrayList<TeacherDetail>(pair.getmTeacherDetails())));
					}
				}
				// The refreshed teacher details are written into the passed list; nothing is
				// returned to use.
				ConnectServer
						.getInstance()
						.getTeacherDetails(
								MXRDBManager
										.getInstance(
												FamousTeacherListActivity.this)
										.getLoginUserID(), refreshed);

				if (mCourseTeachePairs != null) {
					mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA, refreshed));
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request code 100 sets mJoinFlag, and only once the adapter exists.
		if (resultCode == (Activity.RESULT_OK)) {
			switch (requestCode) {
			case 100:
				if (mRecFamTeacherAdapter != null) {
					mJoinFlag = true;
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are closed before the activity goes away so no dialog window outlives it.
		dismissDialog();
		dismissNoSleepDialog();
		super.onDestroy();
	}

	@Override
	public void onItemBtnClickListener(View view, int groupPosition,
			int childPosition) {

		// Group and child positions come from the adapter and index straight into
		// mCourseTeachePairs.
		mTeacherDetail = mCourseTeachePairs.get(groupPosition).getTeacherDetail(
				childPosition);
		String bookGuid = mCourseTeachePairs.get(groupPosition).getCourse()
				.getGUID();
		mTeacherDetailsList = mCourseTeachePairs.get(groupPosition)
				.getmTeacherDetails();
		if (view.getId() == R.id.btn_cancel_attention) {
			// The one button toggles: a flagged teacher is unfollowed, any other is followed.
			if (mTeacherDetail.isFlag()) {
				((FamousTeacherListActivity) mContext)
						.cancelAttention(mTeacherDetail);
			} else {
				((FamousTeacherListActivity) mContext)
						.payAttention(mTeacherDetail);
			}
		} else if (view.getId() == R.id.btn_join_class) {
			// The teacher's user ID and the course GUID go to JoinClassActivity as the extras
			// "teacherID" and "bookGuid".
			String teacherID = mCourseTeachePairs.get(groupPosition)
					.getTeacherDetails().get(childPosition).getmUserID();

			// Registered so JoinClassActivity can call changeClassNum, which refreshes the teacher
			// lists.
			JoinClassActivity.setRefreshListener(this);
			Intent intent = new Intent(mContext, JoinClassActivity.class);
			intent.putExtra("teacherID", teacherID);
			intent.putExtra("bookGuid", bookGuid);
			startActivity(intent);
		}
	}

	@Override
	public void onJoinClassClickListener(View view, int groupPosition,
			int childPosition) {

	}

	@Override
	public void changeClassNum() {// 加入班级数量变化时回调
		// Reloads the teacher lists so counts changed on the join-class screen show here.
		refreshData();
	}
}

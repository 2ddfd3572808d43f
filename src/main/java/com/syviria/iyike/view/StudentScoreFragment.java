/*
 * Shows one class's exam scores for a chapter section as a sortable list, and opens a per-student
 * detail screen on tap. onViewCreated reads the arguments set by getInstance, fills the header,
 * shows a loading dialog and asks ServerAssignmentManager for the scores, with this fragment as
 * listener. The listener callbacks store the result and post a message to MXRHandler, which routes
 * it to onMXRHandler. There the list is sorted by score, highest first, and bound to a
 * StudentScoreAdapter. Header taps then re-sort that same list in place and refresh the adapter,
 * and two flags track which direction the next tap sorts.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.AssignmentActivity;
import com.syviria.iyike.adapter.StudentScoreAdapter;
import com.syviria.iyike.model.StudentScore;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerAssignmentManager;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class StudentScoreFragment extends Fragment implements View.OnClickListener,
		ServerAssignmentManager.IGetExamUserInfoServerListener, AdapterView.OnItemClickListener {
	public static final String TAG = "FRAGMENT_TAG_STU_GRADE_FRAGMENT";

	/**
	 * Message codes posted by the server callbacks to mHandler and dispatched on in onMXRHandler.
	 */
	private final int HANDLE_GET_EXAM_SCORE_USER_INFO_COMPLEMENT = 1;

	private final int HANDLE_GET_EXAM_SCORE_USER_INFO_FAILED = -1;

	/**
	 * Created in onCreateView and nulled in onDestroyView, so callbacks that find it null post
	 * nothing.
	 */
	private MXRHandler mHandler;

	private Context mContext;

	private Dialog mDialog;

	private TextView mTxtTitle, mTxtClassName, mTxtCourseArea;

	private ListView mListView;

	private RelativeLayout mRLTitleScore, mRLTitleTime;

	private Button mBtnSortScore, mBtnSortTime;

	private StudentScoreAdapter mStudentGradeAdapter;

	/**
	 * Set by onGetExamUserInfoCompleted; the sorts in onClick rearrange this list in place and
	 * then call notifyDataSetChanged on the adapter built from it.
	 */
	private List<StudentScore> mStuScoreList;

	private String mUserID, mClassID, mClassName, mGUID, mBookName;

	private String mChapterID, mChapterName, mSectionID, mSectionName;

	/**
	 * For each header, 0 means the next tap sorts ascending and 1 means it sorts descending; the
	 * two flags toggle independently.
	 */
	private int mSortScoreType, mSortTimeType;

	/**
	 * The bundle should carry the string keys read in onViewCreated; any missing key leaves that
	 * field null.
	 */
	public static StudentScoreFragment getInstance(Bundle bundle) {
		StudentScoreFragment fragment = new StudentScoreFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public StudentScoreFragment() {
		mRLTitleScore = null;
		mRLTitleTime = null;
		mBtnSortScore = null;
		mBtnSortTime = null;

		mDialog = null;

		mStuScoreList = null;

		mContext = null;

		mUserID = null;
		mClassID = null;
		mClassName = null;
		mGUID = null;
		mBookName = null;

		mChapterID = null;
		mChapterName = null;
		mSectionID = null;
		mSectionName = null;

		mSortScoreType = 0;
		mSortTimeType = 0;

		mHandler = null;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast means this fragment can only be attached to an AssignmentActivity; any other
		// host throws ClassCastException here.
		mContext = (AssignmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The handler is created before onViewCreated sends the request, so the reply always has a
		// target.
		mHandler = new MXRHandler(this);
		View view = inflater.inflate(R.layout.fragment_stu_score, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Precondition: arguments were set, as getInstance does; otherwise bundle is null here.
		Bundle bundle = getArguments();
		mUserID = bundle.getString("userID");
		mClassID = bundle.getString("classID");
		mClassName = bundle.getString("className");
		mGUID = bundle.getString("guid");
		mBookName = bundle.getString("bookName");
		mChapterID = bundle.getString("chapterID");
		mChapterName = bundle.getString("chapterName");
		mSectionID = bundle.getString("sectionID");
		mSectionName = bundle.getString("sectionName");

		// The title drops the first space-separated token and joins the rest with no separator,
		// e.g. "Ch3 Fractions Basics" becomes "FractionsBasics"; a one-word name is shown
		// unchanged.
		if (mChapterName != null && !TextUtils.isEmpty(mChapterName)) {
			String[] chapterNames = mChapterName.split(" ");
			StringBuffer chapterName = new StringBuffer();
			if (chapterNames.length > 1) {
				for (int i = 1; i < chapterNames.length; i++) {
					chapterName.append(chapterNames[i]);
				}
			} else {
				chapterName.append(mChapterName);
			}
			mTxtTitle.setText(chapterName.toString());
		}

		if (mClassName != null) {
			mTxtClassName.setText(mClassName);
		}

		// With a multi-word chapter name, the first token is prefixed to the section, e.g. "Ch3
		// Fractions" with section "Review" gives "Ch3/Review"; otherwise only the section name is
		// shown.
		if (mChapterName != null && mSectionName != null) {
			// 科目/知识点
			String[] chapters = mChapterName.split(" ");
			String chapterScection = mSectionName;
			if (chapters != null && chapters.length > 1) {
				chapterScection = chapters[0] + "/" + mSectionName;
			}
			mTxtCourseArea.setText(chapterScection);
		}
		// This dialog stays up until onMXRHandler dismisses it on success, or showTipDialog
		// replaces it on failure.
		showLoading(R.string.loading_message);
		ServerAssignmentManager.getInstance().getExamUserInfo(mUserID, mClassID, mChapterID, mSectionID, this);
	}

	private void initView(View view) {
		mRLTitleScore = (RelativeLayout) view.findViewById(R.id.rl_title_score);
		mRLTitleTime = (RelativeLayout) view.findViewById(R.id.rl_title_time);

		mBtnSortScore = (Button) view.findViewById(R.id.btn_sort_score);
		mBtnSortTime = (Button) view.findViewById(R.id.btn_sort_time);
		Button btnWrongCollection = (Button) view.findViewById(R.id.btn_wrong_collection);
		Button btnBack = (Button) view.findViewById(R.id.btn_back);

		mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
		mTxtClassName = (TextView) view.findViewById(R.id.txt_cls_name);
		mTxtCourseArea = (TextView) view.findViewById(R.id.txt_course_area);

		mListView = (ListView) view.findViewById(R.id.lv_stu_grade);

		mRLTitleScore.setOnClickListener(this);
		mRLTitleTime.setOnClickListener(this);
		btnWrongCollection.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Posts to the UI thread because it is also reached from the failure path, and dismisses any
	 * tracked dialog first so mDialog refers to one dialog at a time.
	 */
	private void showTipDialog(final int resId) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToast(getActivity(), getString(resId));
			}
		});
	}

	private void showLoading(final int resId) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToastNoSleep(getActivity(), getString(resId));
			}
		});
	}

	/**
	 * Only the tracked dialog is dismissed; the field keeps its reference afterwards.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// Pending messages are removed and the handler nulled, so replies arriving after this
		// point fail the mHandler check in the callbacks and are dropped.
		dismissDialog();

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_expediting) {

		} else if (v.getId() == R.id.btn_back) {
			getFragmentManager().popBackStack();
		} else if (v.getId() == R.id.rl_title_score) {
			// A first tap sorts ascending with the up icon, the next descending with the down
			// icon. The ascending branch flips the flag only once an adapter exists, so a tap
			// before data loads changes nothing.
			if (mSortScoreType == 0) {
				if (mStuScoreList != null) {
					Collections.sort(mStuScoreList, new SortByScoreASC());
					if (mStudentGradeAdapter != null) {
						mStudentGradeAdapter.notifyDataSetChanged();
						mBtnSortScore.setBackgroundResource(R.drawable.icon_sort_up);
						mSortScoreType = 1;
					}
				}
			} else {
				if (mStuScoreList != null) {
					Collections.sort(mStuScoreList, new SortByScoreDESC());
					mStudentGradeAdapter.notifyDataSetChanged();
					mBtnSortScore.setBackgroundResource(R.drawable.icon_sort_down);
					mSortScoreType = 0;
				}
			}
		} else if (v.getId() == R.id.rl_title_time) {
			// Same toggle as the score header, applied to hand-in time with its own flag and icon.
			if (mSortTimeType == 0) {
				if (mStuScoreList != null) {
					Collections.sort(mStuScoreList, new SortByTimeASC());
					if (mStudentGradeAdapter != null) {
						mStudentGradeAdapter.notifyDataSetChanged();
						mBtnSortTime.setBackgroundResource(R.drawable.icon_sort_up);
						mSortTimeType = 1;
					}
				}
			} else {
				if (mStuScoreList != null) {
					Collections.sort(mStuScoreList, new SortByTimeDESC());
					mStudentGradeAdapter.notifyDataSetChanged();
					mBtnSortTime.setBackgroundResource(R.drawable.icon_sort_down);
					mSortTimeType = 0;
				}
			}
		} else if (v.getId() == R.id.btn_wrong_collection) {
			showTipDialog(R.string.to_be_continue);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check skips a click whose position no longer falls within the current list.
		if (mStuScoreList != null && position < mStuScoreList.size()) {
			StudentScore stuScore = mStuScoreList.get(position);

			String stuID = stuScore.getStuID();
			String stuName = stuScore.getStuName();

			// The detail fragment is added over this one and this one is hidden rather than
			// removed. The back stack entry lets popBackStack show this fragment again with its
			// loaded list and sort order.
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putString("userID", mUserID);
			bundle.putString("classID", mClassID);
			bundle.putString("className", mClassName);
			bundle.putString("guid", mGUID);
			bundle.putString("bookName", mBookName);
			bundle.putString("stuID", stuID);
			bundle.putString("stuName", stuName);
			StudentScoreDetailFragment detailFragment = StudentScoreDetailFragment.getInstance(bundle);

			ft.add(R.id.content, detailFragment, StudentScoreDetailFragment.TAG);
			ft.addToBackStack(null);
			ft.hide(this);
			ft.commit();
		}
	}

	/**
	 * Plain int subtraction of scores; e.g. 80 versus 95 gives -15, so 80 sorts first.
	 */
	private class SortByScoreASC implements Comparator<StudentScore> {
		@Override
		public int compare(StudentScore lhs, StudentScore rhs) {
			return lhs.getScore() - rhs.getScore();
		}
	}

	private class SortByScoreDESC implements Comparator<StudentScore> {
		@Override
		public int compare(StudentScore lhs, StudentScore rhs) {
			return rhs.getScore() - lhs.getScore();
		}
	}

	/**
	 * The hand-in time is parsed in "yyyy-MM-dd HH:mm" form on every comparison. Both calendars
	 * start at the current time, so a string that fails to parse leaves that calendar, and any not
	 * yet parsed, at the moment it was created.
	 */
	private class SortByTimeASC implements Comparator<StudentScore> {
		@Override
		public int compare(StudentScore lhs, StudentScore rhs) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			try {
				c1.setTime(df.parse(lhs.getHandInTime()));
				c2.setTime(df.parse(rhs.getHandInTime()));
			} catch (ParseException e) {
				System.err.println("格式不正确");
			}
			return c1.compareTo(c2);
		}
	}

	private class SortByTimeDESC implements Comparator<StudentScore> {
		@Override
		public int compare(StudentScore lhs, StudentScore rhs) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			try {
				c1.setTime(df.parse(lhs.getHandInTime()));
				c2.setTime(df.parse(rhs.getHandInTime()));
			} catch (ParseException e) {
				System.err.println("格式不正确");
			}
			// Negating the ascending result gives the latest hand-in first.
			return -c1.compareTo(c2);
		}
	}

	@Override
	public void onGetExamUserInfoCompleted(ArrayList<StudentScore> stuScoreList) {
		// The list is stored before the message is sent, so onMXRHandler reads it on the handler's
		// thread. The isAdded check drops replies after the fragment is detached.
		if (isAdded() && mHandler != null) {
			mStuScoreList = stuScoreList;
			mHandler.sendEmptyMessage(HANDLE_GET_EXAM_SCORE_USER_INFO_COMPLEMENT);
		}
	}

	@Override
	public void onGetExamUserInfoFailed(String errMsg) {
		if (isAdded() && mHandler != null) {
			mHandler.sendEmptyMessage(HANDLE_GET_EXAM_SCORE_USER_INFO_FAILED);
		}
	}

	/**
	 * Only a non-empty list builds a new adapter, sorted highest score first to match
	 * mSortScoreType 0. An empty or null list leaves the ListView as it was, but the loading
	 * dialog is still dismissed.
	 */
	private void onMXRHandler(Message msg) {
		if (msg.what == HANDLE_GET_EXAM_SCORE_USER_INFO_COMPLEMENT) {
			if (mStuScoreList != null && mStuScoreList.size() > 0) {
				Collections.sort(mStuScoreList, new SortByScoreDESC());
				mStudentGradeAdapter = new StudentScoreAdapter(mContext, mStuScoreList);
				mListView.setAdapter(mStudentGradeAdapter);
			}
			dismissDialog();
		} else if (msg.what == HANDLE_GET_EXAM_SCORE_USER_INFO_FAILED) {
			showTipDialog(R.string.loading_failed);
		}
	}

	/**
	 * Holds the fragment only through a SoftReference; if it has been cleared, handleMessage
	 * ignores the message. mStuScoreFrag just keeps the last dereferenced value.
	 */
	private static class MXRHandler extends Handler {
		private SoftReference<StudentScoreFragment> mStuScoreFragRef = null;
		private StudentScoreFragment mStuScoreFrag = null;

		public MXRHandler(StudentScoreFragment stuScoreFrag) {
			mStuScoreFragRef = new SoftReference<StudentScoreFragment>(stuScoreFrag);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mStuScoreFrag = mStuScoreFragRef.get();
			if (mStuScoreFrag != null) {
				mStuScoreFrag.onMXRHandler(msg);
			}
		}
	}
}

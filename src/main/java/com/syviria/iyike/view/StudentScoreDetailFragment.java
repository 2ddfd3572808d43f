/*
 * Shows one student's exam detail list: it reads the user, class, guid, student ID and name from
 * its arguments, shows a loading dialog and asks ServerAssignmentManager for the exam info,
 * passing itself as the listener. The listener callbacks store the result and post a message to
 * MXRHandler, which calls back into the fragment on the thread that built the view. There the
 * adapter is set and the handed-in and not-handed-in counts are shown. Clicking the score or time
 * header re-sorts the shared list in place and refreshes the adapter. mDialog holds the loading or
 * tip dialog, and destroying the view dismisses it and drops pending messages.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.AssignmentActivity;
import com.syviria.iyike.adapter.StudentScoreDetailAdapter;
import com.syviria.iyike.model.StudentScoreDetail;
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

public class StudentScoreDetailFragment extends Fragment implements View.OnClickListener,
		ServerAssignmentManager.IGetExamInfoServerListener
{

	public static final String TAG = "FRAGMENT_TAG_STU_SCORE_DETAIL_FRAGMENT";

	/**
	 * Message codes posted from the server callbacks and matched in onMXRHandler.
	 */
	private final int HANDLE_GET_EXAM_INFO_COMPLEMENT = 1;
	private final int HANDLE_GET_EXAM_INFO_FAILED = -1;

	private RelativeLayout mRLTitleScore = null;
	private RelativeLayout mRLTitleTime = null;

	private TextView mTxtStuAssignment = null;
	private TextView mTxtHandInNum = null;
	private TextView mTxtNoHandInNum = null;

	private Button mBtnSortScore = null;
	private Button mBtnSortTime = null;
	private ListView mListView = null;

	private Dialog mDialog = null;
	/**
	 * Set by onGetExamInfoCompleted and sorted in place by onClick, so the adapter always shows
	 * this same list object.
	 */
	private List<StudentScoreDetail> mStuScoreDetailList = null;
	private StudentScoreDetailAdapter mStudentScoreDetailAdapter = null;
	private Context mContext = null;

	private String mUserID = null;
	private String mClassID = null;
	private String mGUID = null;
	private String mStuID = null;
	private String mStuName = null;

	/**
	 * The flag starts at 0, so the first click on a header always sorts that column ascending.
	 */
	private int mSortScoreType = 0; // 0：降序（默认），1：升序
	private int mSortTimeType = 0; // 0：降序（默认），1：升序

	private MXRHandler mHandler = null;

	/**
	 * The bundle should carry the userID, classID, guid, stuID and stuName keys that onViewCreated
	 * reads.
	 */
	public static StudentScoreDetailFragment getInstance(Bundle bundle)
	{
		StudentScoreDetailFragment fragment = new StudentScoreDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		// The host must be an AssignmentActivity, or this cast throws ClassCastException.
		this.mContext = (AssignmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Handler() binds to the looper of the thread running onCreateView, so handleMessage runs
		// there; a new one is made for each view.
		this.mHandler = new MXRHandler(this);

		View rootView = inflater.inflate(R.layout.fragment_stu_score_detail, container, false);
		initView(rootView);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// 获取参数
		Bundle bundle = getArguments();
		// getArguments() is read without a null check, so the fragment needs arguments; a missing
		// key yields null, which is passed on to the request.
		this.mUserID = bundle.getString("userID");
		this.mClassID = bundle.getString("classID");
		this.mGUID = bundle.getString("guid");
		this.mStuID = bundle.getString("stuID");
		this.mStuName = bundle.getString("stuName");

		if (this.mStuName != null)
		{
			this.mTxtStuAssignment.setText(String.format(getString(R.string.who_assign_detail), mStuName));
		}

		// The loading dialog goes up before the request so it is showing while the fetch is
		// outstanding.
		showLoading(R.string.loading_message);
		// 请求数据
		ServerAssignmentManager.getInstance().getExamInfo(mUserID, mClassID, mGUID, mStuID, this);

		// Both counts show 0 until onMXRHandler fills in real values.
		this.mTxtHandInNum.setText(String.format(getString(R.string.hand_in_num), 0));
		this.mTxtNoHandInNum.setText(Html.fromHtml(String.format(getString(R.string.no_hand_in_num), 0)));
	}

	private void initView(View view)
	{
		Button btnBack = (Button) view.findViewById(R.id.btn_back);

		this.mRLTitleScore = (RelativeLayout) view.findViewById(R.id.rl_title_score_detail);
		this.mRLTitleTime = (RelativeLayout) view.findViewById(R.id.rl_title_time_detail);

		this.mBtnSortScore = (Button) view.findViewById(R.id.btn_sort_score_detail);
		this.mBtnSortTime = (Button) view.findViewById(R.id.btn_sort_time_detail);
		this.mListView = (ListView) view.findViewById(R.id.lv_stu_score_detail);
		this.mTxtStuAssignment = (TextView) view.findViewById(R.id.txt_stu_assignment);
		this.mTxtHandInNum = (TextView) view.findViewById(R.id.txt_hand_in_num);
		this.mTxtNoHandInNum = (TextView) view.findViewById(R.id.txt_no_hand_in_num);

		// Only the back button and the two header layouts get click listeners; the sort buttons
		// just display the direction icon.
		btnBack.setOnClickListener(this);

		this.mRLTitleScore.setOnClickListener(this);
		this.mRLTitleTime.setOnClickListener(this);
	}

	private void showTipDialog(final int messageResId)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Dismissing first keeps at most one dialog referenced by mDialog.
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToast(getActivity(), getString(messageResId));
			}
		});
	}

	private void showLoading(final int messageResId)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				dismissDialog();
				mDialog = MethodUtil.getInstance().showToastNoSleep(getActivity(), getString(messageResId));
			}
		});
	}

	private void dismissDialog()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView()
	{
		dismissDialog();
		if (this.mHandler != null)
		{
			// After this the handler is null, so callbacks that arrive later fail the null check
			// and post nothing.
			this.mHandler.removeCallbacksAndMessages(null);
			this.mHandler = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn_back)
		{
			getFragmentManager().popBackStack();
		}
		else if (view.getId() == R.id.rl_title_score_detail)
		{
			// The flag flips only when both list and adapter exist, so clicks before data arrive
			// leave the order and the icon unchanged.
			if (this.mSortScoreType == 0) // 当前为降序，设置为升序排列
			{
				if (this.mStuScoreDetailList != null && this.mStudentScoreDetailAdapter != null)
				{
					Collections.sort(this.mStuScoreDetailList, new SortByScoreASC());
					this.mStudentScoreDetailAdapter.notifyDataSetChanged();
					this.mBtnSortScore.setBackgroundResource(R.drawable.icon_sort_up);
					this.mSortScoreType = 1;
				}
			}
			else
			{ // 当前为升序，设置为降序排列
				if (this.mStuScoreDetailList != null && this.mStudentScoreDetailAdapter != null)
				{
					Collections.sort(this.mStuScoreDetailList, new SortByScoreDESC());
					this.mStudentScoreDetailAdapter.notifyDataSetChanged();
					this.mBtnSortScore.setBackgroundResource(R.drawable.icon_sort_down);
					this.mSortScoreType = 0;
				}
			}
		}
		else if (view.getId() == R.id.rl_title_time_detail)
		{
			if (this.mSortTimeType == 0) // 当前为降序，设置为升序排列
			{
				if (this.mStuScoreDetailList != null && this.mStudentScoreDetailAdapter != null)
				{
					Collections.sort(this.mStuScoreDetailList, new SortByTimeASC());
					this.mStudentScoreDetailAdapter.notifyDataSetChanged();
					this.mBtnSortTime.setBackgroundResource(R.drawable.icon_sort_up);
					this.mSortTimeType = 1;
				}
			}
			else
			{ // 当前为升序，设置为降序排列
				if (this.mStuScoreDetailList != null && this.mStudentScoreDetailAdapter != null)
				{
					Collections.sort(this.mStuScoreDetailList, new SortByTimeDESC());
					this.mStudentScoreDetailAdapter.notifyDataSetChanged();
					this.mBtnSortTime.setBackgroundResource(R.drawable.icon_sort_down);
					this.mSortTimeType = 0;
				}
			}
		}
	}

	@Override
	public void onGetExamInfoCompleted(ArrayList<StudentScoreDetail> stuScoreDetailList)
	{
		// The list is stored before the message is posted so that onMXRHandler can read it.
		this.mStuScoreDetailList = stuScoreDetailList;
		// isAdded() and the handler check drop results that come after the fragment is detached or
		// its view is destroyed.
		if (isAdded() && this.mHandler != null)
		{
			this.mHandler.sendEmptyMessage(HANDLE_GET_EXAM_INFO_COMPLEMENT);
		}
	}

	@Override
	public void onGetExamInfoFailed(String errMsg)
	{
		if (isAdded() && this.mHandler != null)
		{
			this.mHandler.sendEmptyMessage(HANDLE_GET_EXAM_INFO_FAILED);
		}
	}

	private static class MXRHandler extends Handler
	{

		private SoftReference<StudentScoreDetailFragment> mStuScoreDetailFragRef = null;
		private StudentScoreDetailFragment mStuScoreFrag = null;

		public MXRHandler(StudentScoreDetailFragment stuScoreFrag)
		{
			// A soft reference lets the fragment be collected even while messages are still
			// queued.
			this.mStuScoreDetailFragRef = new SoftReference<StudentScoreDetailFragment>(stuScoreFrag);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			mStuScoreFrag = this.mStuScoreDetailFragRef.get();
			// If the fragment has been collected, the message is ignored.
			if (mStuScoreFrag != null)
			{
				mStuScoreFrag.onMXRHandler(msg);
			}

		}
	}

	private void onMXRHandler(Message msg)
	{
		if (msg.what == HANDLE_GET_EXAM_INFO_COMPLEMENT)
		{
			// A null or empty list leaves the adapter unset and the counts at 0; the loading
			// dialog is still dismissed below.
			if (this.mStuScoreDetailList != null && this.mStuScoreDetailList.size() > 0)
			{
				this.mStudentScoreDetailAdapter = new StudentScoreDetailAdapter(mContext, this.mStuScoreDetailList);
				this.mListView.setAdapter(this.mStudentScoreDetailAdapter);

				if (this.mTxtHandInNum != null && this.mTxtNoHandInNum != null)
				{
					int noHandInNum = 0;
					for (StudentScoreDetail studentScoreDetail : this.mStuScoreDetailList)
					{
						// An entry whose hand-in time equals this exact string counts as not
						// handed in; for example, 5 entries with 2 such times show 3 handed in and
						// 2 not handed in.
						if ("1970-01-01 08:00".equals(studentScoreDetail.getHandInTime()))
						{
							noHandInNum++;
						}
					}

					int handInNum = this.mStuScoreDetailList.size() - noHandInNum;

					this.mTxtHandInNum.setText(String.format(getString(R.string.hand_in_num), handInNum));
					this.mTxtNoHandInNum.setText(Html.fromHtml(String.format(getString(R.string.no_hand_in_num),
							noHandInNum)));
				}
			}

			// Reached for both empty and non-empty results, so the loading dialog never outlives a
			// completed fetch.
			dismissDialog();
		}
		else if (msg.what == HANDLE_GET_EXAM_INFO_FAILED)
		{
			// showTipDialog dismisses the loading dialog before showing the failure message.
			showTipDialog(R.string.loading_failed);
		}
	}

	private class SortByScoreASC implements Comparator<StudentScoreDetail>
	{
		@Override
		public int compare(StudentScoreDetail lhs, StudentScoreDetail rhs)
		{
			// A negative result puts the lower score first; for scores 60 and 85 it returns -25,
			// so 60 sorts ahead.
			return lhs.getScore() - rhs.getScore();
		}
	}

	private class SortByScoreDESC implements Comparator<StudentScoreDetail>
	{
		@Override
		public int compare(StudentScoreDetail lhs, StudentScoreDetail rhs)
		{
			// Swapping the operands reverses the order, so 85 sorts ahead of 60.
			return rhs.getScore() - lhs.getScore();
		}
	}

	private class SortByTimeASC implements Comparator<StudentScoreDetail>
	{
		@Override
		public int compare(StudentScoreDetail lhs, StudentScoreDetail rhs)
		{
			// A new formatter is built on each comparison, and both times must match the pattern
			// yyyy-MM-dd HH:mm.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);// 定义日期输入字符串格式（如 2010-07-07 14:16）
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			try
			{
				c1.setTime(df.parse(lhs.getHandInTime()));
				c2.setTime(df.parse(rhs.getHandInTime()));
			}
			catch (ParseException e)
			{
				System.err.println("格式不正确");
			}
			return c1.compareTo(c2);
		}
	}

	private class SortByTimeDESC implements Comparator<StudentScoreDetail>
	{
		@Override
		public int compare(StudentScoreDetail lhs, StudentScoreDetail rhs)
		{
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);// 定义日期输入字符串格式（如 2010-07-07 14:16）
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			try
			{
				c1.setTime(df.parse(lhs.getHandInTime()));
				c2.setTime(df.parse(rhs.getHandInTime()));
			}
			catch (ParseException e)
			{
				System.err.println("格式不正确");
			}
			// Negating the ascending result puts the later hand-in time first.
			return -c1.compareTo(c2);
		}
	}

}

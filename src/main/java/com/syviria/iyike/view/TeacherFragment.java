/*
 * Builds the teacher home screen: the name and avatar from the local login record, a student count
 * and a likes/comments summary fetched from the server, and rows that open other activities.
 * initView reads the login user through MXRDBManager, then calls refreshData and getUpAndComments.
 * Each starts a thread that queries ConnectServer and posts a message to mHandler, whose
 * handleMessage writes the result into a TextView. The comment summary is passed through the
 * mCommentNum field, which is set before the message is sent. onResume calls getUpAndComments
 * again, so on first display the query runs twice.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.AccountEditActivity;
import com.syviria.iyike.activity.AssignmentActivity;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.activity.MyClassActivity;
import com.syviria.iyike.activity.TeacherReceivedMsgActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.CommentUpNum;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class TeacherFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message code for the comment summary; STUDENT_COUNT below is the code for the student count.
	 */
	private static final int COMMENTS_NUM = 0;
	private RoundAngleImageView mHeadImg = null;
	private TextView mTeacherName = null;
	private TextView mTMesg = null;
	private ImageView mMsg = null;
	private ImageView mHomework = null;
	private ImageView mlclass = null;
	private ImageView mWrongData = null;
	private MainManageActivity mContext = null;
	private Button mSendMsg = null;
	private Button mTeacherData = null;
	private long mCurrentTime = 0L;
	private TextView mTextViewNum;
	private TextView mStudentCountView;
	private FinalBitmap mFinalBitmap = null;
	private String mUserID;
	private List<CommentUpNum> mCList;
	private String mCommentNum;
	private LinearLayout mLMsg, mLHomeWork, mGoodStudents, mLWrongData,
			mLClass;

	@Override
	public void onAttach(Activity activity) {
		// The cast means only a MainManageActivity can host this fragment; mContext also supplies
		// the application, toasts and getStuNum.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teacher, container,
				false);
		// The FinalBitmap comes from the application, and the default head drawable is set as both
		// its loading and failure image.
		mFinalBitmap = ((MXRApplication) mContext.getApplication())
				.getFinalBitmap();
		mFinalBitmap.configLoadingImage(R.drawable.head);
		mFinalBitmap.configLoadfailImage(R.drawable.head);
		initView(view);
		setListener();
		return view;
	}

	@Override
	public void onResume() {
		getUpAndComments();
		super.onResume();
	}

	private void initView(View view) {
		LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
		parentLayout.setOnClickListener(this);

		mHeadImg = (RoundAngleImageView) view.findViewById(R.id.iv_avatar);
		mTeacherName = (TextView) view.findViewById(R.id.tv_stutea_name);
		mMsg = (ImageView) view.findViewById(R.id.iv_right_arrow_msg);
		mHomework = (ImageView) view
				.findViewById(R.id.iv_right_arrow_homework);
		mCList = new ArrayList<CommentUpNum>();
		mWrongData = (ImageView) view
				.findViewById(R.id.iv_right_arrow_data_wrong);
		mStudentCountView = (TextView) view.findViewById(R.id.tv_tea_lv);
		mlclass = (ImageView) view.findViewById(R.id.iv_right_arrow_class);
		mSendMsg = (Button) view.findViewById(R.id.btn_send_email);
		mTeacherData = (Button) view.findViewById(R.id.btn_teacher_data);
		mTextViewNum = (TextView) view.findViewById(R.id.tv_my_msg_num);

		mLMsg = (LinearLayout) view.findViewById(R.id.ll_myMessage);
		mLHomeWork = (LinearLayout) view.findViewById(R.id.ll_rec_teacher);
		mGoodStudents = (LinearLayout) view.findViewById(R.id.ll_good_student);
		mLWrongData = (LinearLayout) view.findViewById(R.id.ll_my_data);
		mLClass = (LinearLayout) view.findViewById(R.id.ll_my_class);

		mTeacherName.setText(MXRDBManager.getInstance(mContext)
				.getLoginUserName());
		// mUserID must be read before refreshData and getUpAndComments below, since both
		// background queries use it.
		mUserID = MXRDBManager.getInstance(mContext).getLoginUserID();

		mNum = mContext.getStuNum();
		changeUserAvatar();
		refreshData();
		getUpAndComments();
	}

	private void setListener() {
		mHeadImg.setOnClickListener(this);
		mMsg.setOnClickListener(this);
		mHomework.setOnClickListener(this);
		mWrongData.setOnClickListener(this);
		mlclass.setOnClickListener(this);
		mSendMsg.setOnClickListener(this);
		mTeacherData.setOnClickListener(this);
		mLMsg.setOnClickListener(this);
		mLHomeWork.setOnClickListener(this);
		mGoodStudents.setOnClickListener(this);
		mLWrongData.setOnClickListener(this);
		mLClass.setOnClickListener(this);
	}

	/**
	 * With a network, the cached image for the path is cleared and, 100 ms later, reloaded with
	 * the head drawable as placeholder and failure image, so a changed avatar at the same path is
	 * fetched again. With a network but no path, the image is left unchanged. Without a network,
	 * the path is displayed if present, otherwise the default head.
	 */
	public void changeUserAvatar() {
		final String imgPath = MXRDBManager.getInstance(mContext)
				.getLoginUsrAvatar();
		NetworkInfo network = ConnectServer.getInstance().checkNetwork(mContext);

		if (network != null) {
			if (!TextUtils.isEmpty(imgPath)) {
				mFinalBitmap.clearCache(imgPath);
				mHeadImg.postDelayed(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = BitmapFactory.decodeResource(
								mHeadImg.getResources(), R.drawable.head);
						mFinalBitmap.display(mHeadImg, imgPath, bitmap, bitmap);
					}
				}, 100);
			}
		} else {
			if (!TextUtils.isEmpty(imgPath)) {
				mFinalBitmap.display(mHeadImg, imgPath);
			} else {
				mHeadImg.setImageDrawable(getResources().getDrawable(
						R.drawable.head));
			}
		}
	}

	/**
	 * Decodes the avatar directly from the file at MXRConstant.AVATAR_PATH, bypassing FinalBitmap.
	 */
	public void refreshUserAvatar() {
		mHeadImg.setImageBitmap(BitmapFactory
				.decodeFile(MXRConstant.AVATAR_PATH));
	}

	// 异步获取总收到的评论和赞数
	private void getUpAndComments() {
		// Only the first list entry is read. Both counts non-zero gives comments then likes,
		// exactly one non-zero gives only that count, and both zero or a null list gives an empty
		// string, which clears the label. For example, 3 likes and 0 comments gives the likes-only
		// text with 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mCList = ConnectServer.getInstance().getCommentNum(mUserID);
				if (mCList != null) {
					String upNum = String.valueOf(mCList.get(0).getUpNum());
					String commentsNum = String.valueOf(mCList.get(0)
							.getCommentNum());

					if (!upNum.equals("0") && commentsNum.equals("0")) {
						mCommentNum = "共收到" + upNum + "个赞";
					} else if (upNum.equals("0") && !commentsNum.equals("0")) {
						mCommentNum = "共收到" + commentsNum + "个评论";
					} else if (!upNum.equals("0") && !commentsNum.equals("0")) {
						mCommentNum = "共收到" + commentsNum + "个评论" + upNum + "个赞";
					} else {
						mCommentNum = "";
					}
				} else {
					mCommentNum = "";
				}
				mHandler.sendEmptyMessage(COMMENTS_NUM);
			}
		}).start();
	}

	private final int STUDENT_COUNT = 1;
	private int mNum = 0;

	/**
	 * Created when the fragment is constructed and bound to that thread's Looper, so the setText
	 * calls run there rather than on the worker threads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COMMENTS_NUM:
				mTextViewNum.setText(mCommentNum);
				break;
			case STUDENT_COUNT:
				mStudentCountView.setText(String.valueOf(msg.arg1));
				break;
			}
		};
	};

	/**
	 * The count travels in arg1 of a pooled Message, so no shared field is needed for it.
	 */
	public void refreshData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int studentCount = ConnectServer.getInstance().getStudentCount(
						mUserID);
				Message message = Message.obtain();
				message.what = STUDENT_COUNT;
				message.arg1 = studentCount;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Each arrow and its row open the same activity. The three unfinished entries toast only
		// while the fragment is added, since getString needs an attached fragment. ll_parent has a
		// listener that does nothing, so taps on the background are consumed here.
		switch (v.getId()) {
		case R.id.iv_right_arrow_msg:
			Intent intent = new Intent(mContext,
					TeacherReceivedMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_myMessage:
			Intent intentMsgRow = new Intent(mContext,
					TeacherReceivedMsgActivity.class);
			startActivity(intentMsgRow);
			break;
		case R.id.iv_right_arrow_homework: // 收到的作业
			Intent intentAssignment = new Intent(mContext,
					AssignmentActivity.class);
			startActivity(intentAssignment);
			break;
		case R.id.ll_rec_teacher:
			Intent intentAssignmentRow = new Intent(mContext,
					AssignmentActivity.class);
			startActivity(intentAssignmentRow);
			break;
		case R.id.ll_good_student:
			if (isAdded()) {
				mContext.showToast(getString(R.string.to_be_continue));
			}
			break;
		case R.id.ll_my_data:
			if (isAdded()) {
				mContext.showToast(getString(R.string.to_be_continue));
			}
			break;
		case R.id.btn_send_email:
			if (isAdded()) {
				mContext.showToast(getString(R.string.to_be_continue));
			}
			break;
		case R.id.btn_teacher_data:
			Intent intentAccountEdit = new Intent(mContext,
					AccountEditActivity.class);
			startActivity(intentAccountEdit);
			break;
		case R.id.ll_my_class:
			Intent intentMyClsRow = new Intent(mContext, MyClassActivity.class);
			startActivity(intentMyClsRow);
			break;
		case R.id.iv_right_arrow_class:
			Intent intentMyCls = new Intent(mContext, MyClassActivity.class);
			startActivity(intentMyCls);
			break;
		case R.id.ll_parent:
			break;
		default:
			break;
		}
	}
}

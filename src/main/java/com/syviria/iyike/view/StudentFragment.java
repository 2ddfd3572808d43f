/*
 * Builds the student home screen: the logged-in user's name and avatar, an unread-message badge,
 * and rows or arrows that open messages, recommended teachers, profile editing and settings. The
 * host must be a MainManageActivity; the fragment reads and clears its new-message flags and uses
 * its toast. The unread state comes from the host flag when that is set, and otherwise from the
 * local database. The avatar is loaded through the application's shared FinalBitmap, which must be
 * configured before initView runs. Clicks less than 500 ms after the last accepted one are
 * ignored.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.syviria.iyike.activity.FamousTeacherListActivity;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.activity.MessagePushActivity;
import com.syviria.iyike.activity.SettingActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;

import net.tsz.afinal.FinalBitmap;

/**********************************************************************************
 * @Class: StudentFragment
 * @Description: (学生主页 fragment)
 ***********************************************************************************/
public class StudentFragment extends Fragment implements View.OnClickListener {

	// 设置按钮
	private Button mSetting = null;
	// 划线作业按钮
	private Button mBtnDoHomwork = null;
	// 头像
	private RoundAngleImageView mHeadImg = null;
	// 姓名
	private TextView mStudentName = null;
	// 我的消息
	private ImageView mMsg = null;
	// 我的老师
	private ImageView mTeacher = null;
	// 我的资料
	private ImageView mData = null;
	// Fragment Context
	private MainManageActivity mContext = null;
	// 点击按钮时间差
	private long mCurrentTime = 0x0000;
	// 我的信息按钮
	private LinearLayout mMessageLinearLayout = null;
	// 我的老师按钮
	private LinearLayout mRecTeaLinearLayout = null;
	// 我的资料按钮
	private LinearLayout mDataLinearLayout = null;

	// 网络图片加载模组
	private FinalBitmap mFinalBitmap = null;

	private TextView mNewMsgIcon = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity context) {
		// The cast fails with ClassCastException unless the host is a MainManageActivity.
		mContext = (MainManageActivity) context;
		super.onAttach(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View layout = null;
		// Without a container nothing is inflated, and mFinalBitmap stays unconfigured.
		if (null == container) {
			return layout;
		}

		layout = inflater.inflate(R.layout.fragment_student, container, false);

		// 配置图片
		mFinalBitmap = ((MXRApplication) mContext.getApplication())
				.getFinalBitmap();
		// Loading and failure placeholders are both the default head image; this is set before
		// initView, because initView loads the avatar at once.
		mFinalBitmap.configLoadingImage(R.drawable.head);
		mFinalBitmap.configLoadfailImage(R.drawable.head);

		initView(layout);
		setListener();
		return layout;
	}

	/**
	 * @Function: initView()
	 * @Function Description: (初始化view相关)
	 * @param view
	 */
	private void initView(View view) {

		// The parent layout's id matches no case in onClick, so a tap on it only updates the
		// throttle timestamp.
		LinearLayout linearLayoutParent = (LinearLayout) view.findViewById(R.id.ll_parent);
		linearLayoutParent.setOnClickListener(this);

		mSetting = (Button) view.findViewById(R.id.btn_student_setting);
		mBtnDoHomwork = (Button) view.findViewById(R.id.btn_do_homework);
		mHeadImg = (RoundAngleImageView) view.findViewById(R.id.iv_avatar);
		mStudentName = (TextView) view.findViewById(R.id.tv_stutea_name);
		mMsg = (ImageView) view.findViewById(R.id.iv_right_arrow_msg);
		mTeacher = (ImageView) view.findViewById(R.id.iv_right_arrow_teacher);
		mData = (ImageView) view.findViewById(R.id.iv_right_arrow_data);
		mNewMsgIcon = (TextView) view.findViewById(R.id.tv_my_msg_num);
		// Runs after mHeadImg is found and mFinalBitmap is configured, both of which
		// changeUserAvatar uses.
		changeUserAvatar();
		mMessageLinearLayout = (LinearLayout) view
				.findViewById(R.id.ll_myMessage);
		mRecTeaLinearLayout = (LinearLayout) view
				.findViewById(R.id.ll_rec_teacher);
		mDataLinearLayout = (LinearLayout) view.findViewById(R.id.ll_my_data);
		// The displayed name is read from the local database, not from the host.
		mStudentName.setText(MXRDBManager.getInstance(mContext)
				.getLoginUserName());

		// The host's new-message flag takes precedence; only when it is false is the database
		// checked for unread messages.
		if (mContext.hasNewMsg()) {
			displayNewMsgIcon();
		} else {
			getMsgNoRead();
		}
	}

	/**
	 * @Function: setListener()
	 * @Function Description: (设置相关事件)
	 */
	private void setListener() {
		mSetting.setOnClickListener(this);
		mBtnDoHomwork.setOnClickListener(this);
		mHeadImg.setOnClickListener(this);
		mMsg.setOnClickListener(this);
		mTeacher.setOnClickListener(this);
		mData.setOnClickListener(this);
		mMessageLinearLayout.setOnClickListener(this);
		mRecTeaLinearLayout.setOnClickListener(this);
		mDataLinearLayout.setOnClickListener(this);
	}

	/**
	 * 加载用户头像：有网络时清除缓存后重新加载，无网络时使用缓存或默认头像
	 */
	public void changeUserAvatar() {

		// The avatar path stored for the logged-in user; an empty path means no image has been
		// set.
		final String imgPath = MXRDBManager.getInstance(mContext)
				.getLoginUsrAvatar();

		// When online with a path, the cached entry is cleared and the image is reloaded; when
		// online with an empty path, nothing is changed. When offline, the cache is used if there
		// is a path, and the default head otherwise.
		if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
			if (!TextUtils.isEmpty(imgPath)) {
				mFinalBitmap.clearCache(imgPath);
				// The reload is deferred by 100 ms; the default head bitmap serves as both loading
				// and failure image.
				mHeadImg.postDelayed(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.head);
						mFinalBitmap.display(mHeadImg, imgPath, bitmap, bitmap);
					}
				}, 100);
			}

		} else {
			// With no network this relies on FinalBitmap's cache for the stored path.
			if (!TextUtils.isEmpty(imgPath)) {
				mFinalBitmap.display(mHeadImg, imgPath);
			} else {
				mHeadImg.setImageDrawable(getResources().getDrawable(
						R.drawable.head));
			}
		}

	}

	/**
	 * @Function: refreshUserAvatar()
	 * @Function Description: (刷新用户头像)
	 */
	public void refreshUserAvatar() {
		// Decodes the file at the fixed avatar path directly; if it is missing or cannot be
		// decoded, decodeFile returns null and the image is cleared.
		mHeadImg.setImageBitmap(BitmapFactory
				.decodeFile(MXRConstant.AVATAR_PATH));
	}

	/**
	 * @Function: refreshData()
	 * @Function Description: (刷新数据)
	 */
	public void refreshData() {
		// Unlike initView, when no flag is set this delegates to the host's getMsgNoRead rather
		// than this fragment's.
		if (mContext.hasNewMsg()) {
			displayNewMsgIcon();
		} else {
			mContext.getMsgNoRead();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Throttle: after a click accepted at t=1000 ms, a click at 1300 ms is dropped (300 <
		// 500), and one at 1600 ms is accepted. mCurrentTime starts at 0, so the first click
		// always passes.
		if (System.currentTimeMillis() - mCurrentTime < 500) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		// The timestamp is updated before this null check, so a null view still counts as a click
		// for throttling.
		if (null == v) {
			return;
		}

		switch (v.getId()) {
		// 我的消息右边的箭头
		case R.id.iv_right_arrow_msg:
			// Both message entry points clear the host's last-login and new-message flags before
			// opening the message list.
			mContext.setLastLoginStateFalse();
			mContext.setNoNewMsg();
			Intent intentMsgArrow = new Intent(mContext, MessagePushActivity.class);
			startActivity(intentMsgArrow);
			break;
		// 设置按钮
		case R.id.btn_student_setting:
			Intent intent = new Intent(mContext, SettingActivity.class);
			startActivity(intent);
			break;
		// 我的消息的触发按钮
		case R.id.ll_myMessage:
			mContext.setLastLoginStateFalse();
			mContext.setNoNewMsg();
			Intent intentMsgRow = new Intent(mContext, MessagePushActivity.class);
			startActivity(intentMsgRow);
			break;
		// 推荐老师（点击整个按钮）
		case R.id.ll_rec_teacher:
			Intent intentTeacherRow = new Intent(mContext, FamousTeacherListActivity.class);
			startActivity(intentTeacherRow);
			break;
		// 推荐老师右边的箭头
		case R.id.iv_right_arrow_teacher:
			Intent intentTeacherArrow = new Intent(mContext, FamousTeacherListActivity.class);
			startActivity(intentTeacherArrow);
			break;
		// 设置我的资料
		case R.id.ll_my_data:
			Intent intentDataRow = new Intent(mContext, AccountEditActivity.class);
			startActivity(intentDataRow);
			break;
		// 我的资料右边的箭头
		case R.id.iv_right_arrow_data:
			Intent intentDataArrow = new Intent(mContext, AccountEditActivity.class);
			startActivity(intentDataArrow);
			break;
		// 划线作业（暂未开放，仅提示）
		case R.id.btn_do_homework:
			// getString needs an attached fragment, so the toast is skipped once it is detached.
			if (isAdded()) {
				mContext.showToast(getString(R.string.to_be_continue));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * displayNewMsgIcon(显示未读消息提示)
	 */
	public void displayNewMsgIcon() {
		// The badge shows visibility only; no unread count is written here.
		mNewMsgIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * disappearNewMsgIcon(已读取消息，隐藏未读消息提示)
	 */
	public void disappearNewMsgIcon() {
		// INVISIBLE keeps the badge's layout space, so the row does not shift when it toggles.
		mNewMsgIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * @Function: getMsgNoRead()
	 * @Function Description: (查询当前用户是否有新消息)
	 */
	public void getMsgNoRead() {
		// The user ID is turned into a string for the database query; the result chooses between
		// showing and hiding the badge.
		boolean hasUnread = MXRDBManager.getInstance(mContext).checkNoRead(
				String.valueOf(mContext.getUserID()));
		if (hasUnread) {
			displayNewMsgIcon();
		} else {
			disappearNewMsgIcon();
		}
	}
}

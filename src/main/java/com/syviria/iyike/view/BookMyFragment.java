/*
 * Drives the "mine" page. It shows the stored user's name, avatar, level, progress and
 * reading-rank score, and opens related screens from its buttons. onCreateView binds the views,
 * then getUserData reads the user from MXRDBManager, caps points at 6000 and derives level and
 * progress. When there is a network it also starts a thread that fetches a rank ratio and posts
 * the score back to the UI thread. The avatar comes from a third-party login image through
 * FinalBitmap, else a local file, else a default drawable.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.activity.AboutActivity;
import com.syviria.iyike.activity.AccountEditActivity;
import com.syviria.iyike.activity.MainManageActivity;
import com.syviria.iyike.activity.MessagePushActivity;
import com.syviria.iyike.activity.VolumeGetActivity;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.io.File;

import net.tsz.afinal.FinalBitmap;

/**
 * 书城中我的Fragment
 *
 */
public class BookMyFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Set in onAttach and used for database lookups, host callbacks and the rank thread.
	 */
	private MainManageActivity mContext = null;
	/**
	 * Avatar bitmap from the local file or from changeAvatarImage; onDestroyView recycles it.
	 */
	private Bitmap mBitmap = null;
	
	private TextView mUserNameView = null; // 用户名控件
	private ImageView mAvatarView = null; // 头像控件
	private TextView mCurrentLevelView1 = null; // 当前等级控件1
	private TextView mCurrentLevelView2 = null; // 当前等级控件2
	private TextView mNextLevelView  = null; // 下个等级控件
	private TextView mVolumeView = null; // 阅历值控件
	private View mScoreParentView = null; // 阅读指数Parent控件
	private TextView mScoreView = null;  // 阅读指数控件
	
	private View mDefeatNobodyView = null; // 暂无排名控件
	
	private ProgressBar mProgressBar = null; // 进度条控件
	private Button mEditInfoView = null;
	
	/**
	 * Points last shown, already capped at 6000; refreshData compares against it to decide on a
	 * reload.
	 */
	private int mCurrentHotPoints = 0; 
	/**
	 * Time of the last accepted click, used by the 400 ms guard in onClick.
	 */
	private long mCurrentTime = 0;
	
	private ImageView mNewMsgIcon = null; // 新消息图标
	
	// 头像图片加载器
	private FinalBitmap mFinalBitmap = null;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the hosting activity is not a MainManageActivity.
		mContext = (MainManageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		// With no container the fragment returns no view, and none of the view fields get bound.
		if (container == null) {
			return rootView;
		}
		
		// The loader has to be set before initAvatarImage, which hands it the third-party avatar
		// path. initView also has to run before getUserData, which fills the views it binds.
		mFinalBitmap = ((MXRApplication) mContext.getApplication()).getFinalBitmap();
		rootView = inflater.inflate(R.layout.fragment_bookmine, container, false);
		initView(rootView);
		getUserData();
		initAvatarImage();
		
		return rootView;
	}

	private void initAvatarImage() {
		// 判断是否需要初始化第三方平台登陆后的头像
		if (!showThirdLoginAvatar()) {
			initAvatarImageByLocal();
		}
	}

	/**
	 * 本地读取头像图
	 */
	private void initAvatarImageByLocal() {
		// This is the file changeAvatarImage saves to, so a changed avatar is shown again when the
		// view is rebuilt.
		File file = new File(MXRConstant.AVATAR_PATH);
		// 如果本地有,则读取,否则设置默认图片
		if (file.exists()) {
			mBitmap = ARUtil.getInstance().createChangedImage(MXRConstant.AVATAR_PATH, false);
			// If decoding gives null, the avatar view keeps whatever background it had.
			if (mBitmap != null) {
				Drawable drawable = new BitmapDrawable(getResources(),
						mBitmap);
				mAvatarView.setBackgroundDrawable(drawable);
			}
		} else {
			mAvatarView.setBackgroundResource(R.drawable.avatar);
		}
	}

	/**
	 * 
	 * 　功能:　根据第三方登陆获取用户图片
	 * 		True: 已显示第三方头像
	 * 		False: 没有第三方头像
	 * 　返回: boolean类型
	 */
	private boolean showThirdLoginAvatar() {
		boolean shown = false;
		// A non-empty stored path means a third-party login avatar, which FinalBitmap loads into
		// the view.
		String imgPath = MXRDBManager.getInstance(mContext).getLoginUsrAvatar();
		if (!TextUtils.isEmpty(imgPath)) {
			mFinalBitmap.display(mAvatarView, imgPath);
			shown = true;
		}
		return shown;
	}
	
	/**
	 * 
	 * 　功能:　刷新等级和阅历值等数据
	 * 　返回:　void
	 */
	public void refreshData() {
		// 得到用户信息
		User user = MXRDBManager.getInstance(mContext).getUserIfExist();
		// mCurrentHotPoints holds the capped value of at most 6000. A raw count above 6000 would
		// never match it, so the count is capped before comparing to stop a reload on every refresh.
		if (user != null) {
			// 积分有变化时才刷新
			if (mCurrentHotPoints != Math.min(user.getHotPointCount(), 6000)) {
				getUserData(); // 得到新数据
			}
		}
		// If the host already knows of a new message the icon is shown; otherwise the host's own
		// getMsgNoRead is called.
		if (mContext.hasNewMsg()) {
			displayNewMsgIcon();
		} else {
			mContext.getMsgNoRead();
		}
	}

	private void initView(View rootView) {
		
		mCurrentLevelView2 = (TextView) rootView.findViewById(R.id.reading_level1);
		mNextLevelView = (TextView) rootView.findViewById(R.id.reading_level2);
		
		mVolumeView = (TextView) rootView.findViewById(R.id.tv_volume);
		mScoreView = (TextView) rootView.findViewById(R.id.tv_score);
		mAvatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_level_progress);
		
		TextView volumeGetView = (TextView) rootView.findViewById(R.id.tv_how_to_get_volume);
		volumeGetView.setOnClickListener(this);
		
		View aboutView = rootView.findViewById(R.id.iv_about);
		View messageCenterView = rootView.findViewById(R.id.iv_message_center);
		
		aboutView.setOnClickListener(this);
		messageCenterView.setOnClickListener(this);
		
		mEditInfoView = (Button) rootView.findViewById(R.id.btn_edit_info);
		mEditInfoView.setOnClickListener(this);
		mEditInfoView.setText(getString(R.string.edit_info_message));
		
		mUserNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
		mScoreParentView = rootView.findViewById(R.id.ll_your_score_parent);
		mCurrentLevelView1 = (TextView) rootView.findViewById(R.id.tv_level);
		
		mAvatarView.setOnClickListener(this);
		
		mDefeatNobodyView = (TextView) rootView.findViewById(R.id.tv_defeat_nobody);
		
		// 初始化新消息图标
		mNewMsgIcon = (ImageView) rootView.findViewById(R.id.iv_icon_news);
		
		// 如果已有新消息
		if (mContext.hasNewMsg()) {
			// 显示提示图标
			displayNewMsgIcon();
		} else {
			// 查询本地数据库中是否有未读消息
			getMsgNoRead();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Clicks within 400 ms of the last accepted one are dropped; for example, a tap at 1000 ms
		// after one at 700 ms is ignored. mCurrentTime starts at 0, so the first click always
		// passes.
		if (System.currentTimeMillis() - mCurrentTime < 400) {
			return;
		} else {
			mCurrentTime = System.currentTimeMillis();
		}
		
		if (view != null) {
			Intent intent = null;
			switch(view.getId()) {
			case R.id.tv_how_to_get_volume:
				intent = new Intent();
				intent.setClass(mContext, VolumeGetActivity.class);
				startActivity(intent);
				break;
				
			case R.id.iv_about:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
				
			case R.id.iv_message_center:
				intent = new Intent();
				intent.setClass(mContext, MessagePushActivity.class);
				// Before the message center opens, the host is told to clear its last-login flag
				// and its new-message flag.
				mContext.setLastLoginStateFalse();
				mContext.setNoNewMsg();
				startActivity(intent);
				break;
			
			case R.id.iv_avatar:
				mContext.showAddAvatarAppearAni();
				break;
			
			case R.id.btn_edit_info:
				intent = new Intent();
				intent.setClass(mContext, AccountEditActivity.class);
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	}
	
	public void changeAvatarImage(Bitmap bitmap) {
		// A null bitmap is ignored; otherwise it is shown and saved to AVATAR_PATH, which
		// initAvatarImageByLocal reads later.
		if (bitmap != null) {
			mBitmap = bitmap;
			Drawable drawable = new BitmapDrawable(getResources(), mBitmap);
			mAvatarView.setBackgroundDrawable(drawable);
			ARUtil.getInstance().savePicture(MXRConstant.AVATAR_PATH, mBitmap);
		}
	}
	
	/**
	 * 读取本地用户数据并显示,有网络时从服务器获取排名
	 */
	private void getUserData() {
		// 得到设备中的用户信息
		final User user = MXRDBManager.getInstance(mContext).getUserIfExist();
		// With no stored user, nothing on the page changes.
		if (user != null) {
			int hotPoints = user.getHotPointCount(); 
			// 积分不超过上限
			if (hotPoints > 6000) {
				hotPoints = 6000;
			}
			// 用户名
			mUserNameView.setText(user.getNickName());
			
			// Stored after capping, so it equals the Math.min value that refreshData compares
			// with.
			mCurrentHotPoints = hotPoints;
			
			// 总阅历值
			final int volumeNum = hotPoints / 10; 
			
			// 网络检测
			NetworkInfo networkInfo = ConnectServer.getInstance().checkNetwork(mContext);
			// Without a network no rank request is made and the score views keep their current
			// state.
			if (networkInfo != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread because ranking contacts the server; volumeNum is
						// final so this thread can read it.
						double rankRatio = ConnectServer.getInstance().ranking(MethodUtil.getInstance().getUUID(mContext), volumeNum);
						// The ratio becomes a whole percent, truncated: 0.256 gives 100 - 25 = 75.
						// A ratio of 1.0 gives 0, which setScoreView shows as the no-rank view.
						final int scoreValue = 100 - (int) (rankRatio * 100);
						if (mContext != null) {
							MXRDBManager.getInstance(mContext).updateUser(user);
							// The view update is posted back to the UI thread through the host
							// activity.
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setScoreView(scoreValue);
								}
							});
						}
					}
				}).start();
			}
			
			// 当前等级内的阅历值
			int currentAllLevel = volumeNum;
			// Progress within a level is the last two digits of volumeNum: 3456 points give
			// volumeNum 345 and progress 45.
			currentAllLevel %= 100;
			
			// Each 1000 points is one level. The 6000 cap gives level 6, which is shown as level 5
			// with a full bar of 100.
			int currentLevel = hotPoints / 1000;
			if (currentLevel >= 6) {
				currentLevel = 5;
				currentAllLevel = 100;
			}
			mVolumeView.setText(String.valueOf(currentAllLevel));
			// Progress is set only when it fits within the bar's maximum.
			if (currentAllLevel <= mProgressBar.getMax()) {
				mProgressBar.setProgress(currentAllLevel);
			}
			
			changeLevel(currentLevel);
		}
	}

	@Override
	public void onDestroyView() {
		// Only mBitmap is recycled here; an avatar shown through FinalBitmap is never stored in
		// it.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroyView();
	}
	
	private void setScoreView(int score) {
		if (mDefeatNobodyView != null) {
			// A score of 0 swaps in the no-rank view; any other value shows the percent text.
			if (score == 0) {
				mDefeatNobodyView.setVisibility(View.VISIBLE);
				mScoreParentView.setVisibility(View.GONE);
			} else {
				mDefeatNobodyView.setVisibility(View.GONE);
				mScoreParentView.setVisibility(View.VISIBLE);
				mScoreView.setText(score + "%");
			}
		}
	}
	
	/**
	 * Levels 0 to 4 show level_1 to level_5 with the following level as next. Any other value
	 * shows level_6 with level_7 as next.
	 */
	private void changeLevel(int level) {
		switch (level) {
		case 0:
			mCurrentLevelView1.setText(getString(R.string.level_1));
			mCurrentLevelView2.setText(getString(R.string.level_1));
			mNextLevelView.setText(getString(R.string.level_2));
			break;

		case 1:
			mCurrentLevelView1.setText(getString(R.string.level_2));
			mCurrentLevelView2.setText(getString(R.string.level_2));
			mNextLevelView.setText(getString(R.string.level_3));
			break;

		case 2:
			mCurrentLevelView1.setText(getString(R.string.level_3));
			mCurrentLevelView2.setText(getString(R.string.level_3));
			mNextLevelView.setText(getString(R.string.level_4));
			break;

		case 3:
			mCurrentLevelView1.setText(getString(R.string.level_4));
			mCurrentLevelView2.setText(getString(R.string.level_4));
			mNextLevelView.setText(getString(R.string.level_5));
			break;

		case 4:
			mCurrentLevelView1.setText(getString(R.string.level_5));
			mCurrentLevelView2.setText(getString(R.string.level_5));
			mNextLevelView.setText(getString(R.string.level_6));
			break;

		default:
			mCurrentLevelView1.setText(getString(R.string.level_6));
			mCurrentLevelView2.setText(getString(R.string.level_6));
			mNextLevelView.setText(getString(R.string.level_7));
			break;
		}
	}
	
	public void getMsgNoRead() {
		// Looks in the local database for unread messages of the host's current user id, then
		// shows or hides the icon.
		boolean hasUnread = MXRDBManager.getInstance(mContext).checkNoRead(String.valueOf(mContext.getUserID()));
		if (hasUnread) {
			displayNewMsgIcon();
		} else {
			disappearNewMsgIcon();
		}
	}
	
	public void displayNewMsgIcon() {
		mNewMsgIcon.setVisibility(View.VISIBLE);
	}
	
	public void disappearNewMsgIcon() {
		// INVISIBLE keeps the icon's space in the layout, so nothing around it shifts.
		mNewMsgIcon.setVisibility(View.INVISIBLE);
	}
	
}

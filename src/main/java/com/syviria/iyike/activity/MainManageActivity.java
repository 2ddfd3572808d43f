/*
 * Runs the main tabbed screen after login. mFragmentType picks the bookshelf, store, personal or
 * share tab, and setTabSelection shows that tab's fragment in one container, creating it on first
 * use. Avatar changes go from the picker panel to the camera or gallery, then the system crop
 * activity when one exists, and end in MyFragment. Push messages arrive through the MyReceiver
 * listener and drive an unread badge and a timed banner; the unread flag is also kept in the
 * "lastLogin" preferences. Worker threads fetch user details, check for a new version and upload
 * statistics, and at most one dialog is tracked in mCurrentDialog.
 */
package com.syviria.iyike.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.constant.MXRConstant.FRAGMENT_TYPE;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.IBookDeleteListener;
import com.syviria.iyike.model.IMessageListener;
import com.syviria.iyike.model.StoreBook;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.DataStatistics;
import com.syviria.iyike.util.ImageCache;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.ServerClassManager;
import com.syviria.iyike.util.ServerClassManager.IGetClassesByTchIDServerListener;
import com.syviria.iyike.util.downloader.MXRDownloadManager;
import com.syviria.iyike.view.BookDeleteDialog;
import com.syviria.iyike.view.BookMyFragment;
import com.syviria.iyike.view.BookShareFragment;
import com.syviria.iyike.view.BookShelfFragment;
import com.syviria.iyike.view.BookStoreFragment;
import com.syviria.iyike.view.DownloadAppDialog;
import com.syviria.iyike.view.ExitAppDialog;
import com.syviria.iyike.view.LogoutAccountDialog;
import com.syviria.iyike.view.MyFragment;
import com.syviria.iyike.view.StudentFragment;
import com.syviria.iyike.view.TeacherFragment;
import com.syviria.jpush.MyReceiver;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * ClassDescription 主Activity
 */
public class MainManageActivity extends FragmentActivity implements OnClickListener, IMessageListener, IGetClassesByTchIDServerListener {

	/** 标签按钮 **/
	private ImageView mBookShelfView = null;
	private ImageView mBookStoreView = null;
	private ImageView mBookMyView = null;
	private ImageView mBookShareView = null;
	/**
	 * Tab whose pressed image is showing; null until the first setXxxFragmentView call, then
	 * always the selected tab's button.
	 */
	private ImageView mCurrentFocusView = null;
	private ImageView mNewMsgIcon = null;
	/**
	 * Dimmed full-screen background shown behind the avatar picker panel.
	 */
	private ImageView mScreenBlack = null;
	private View mParentAvatarView = null;

	/** 四个fragment页面 **/
	private BookShelfFragment mBookShelfFragment = null;
	private BookStoreFragment mBookStoreFragment = null;
	private BookMyFragment mBookMyFragment = null;
	private BookShareFragment mBookShareFragment = null;
	private FragmentManager mFragmentManager = null;
	/**
	 * Starts as UN_KNOW and is set to BOOKSTORE in onCreate before the first setTabSelection, so
	 * the store tab is shown first.
	 */
	private FRAGMENT_TYPE mFragmentType = FRAGMENT_TYPE.UN_KNOW;
	private SharedPreferences mSharedPreferences;
	
	/** 防止快速连续点击多次 **/
	private long mCurrentTime = 0;

	/**
	 * The one dialog or toast this activity tracks; each show method dismisses the previous one
	 * before replacing it.
	 */
	private Dialog mCurrentDialog = null;

	/** 打开照相机请求码 **/
	private final int REQUEST_CODE_FOR_CAMERA = 1;
	/** 打开图库请求码 **/
	private final int REQUEST_CODE_FOR_GALLERY = 2;
	/** 裁切图片请求码 **/
	private final int REQUEST_CODE_FOR_CROP = 3;
	// 所有班级的学生总数
	private int mStudentCount = 0;
	/** 裁切图像后保存图像size **/
	private final int CROP_IMAGE_SIZE = 128;
	/** 拍照文件 **/
	private File mCurrentPhotoFile = null;

	/**
	 * Set only by registerMessageReceiver; stays non-null after unregisterMessageReceiver.
	 */
	private MyReceiver mReceiver = null;
	/**
	 * In-memory unread flag; set by onReceiveInfo and getLastLoginState, cleared only by
	 * setNoNewMsg.
	 */
	private boolean mReceiveNewMsg = false;

	private TextView mTextViewNewBook = null;

	// 用于判断activity是否已经被清空。
	private boolean mIsExist = false;

	private StudentFragment mFragmentStudent = null;
	private TeacherFragment mFragmentTeacher = null;
	private MyFragment mMyFragment = null;

	private final int HANDLE_CHECK_VERSION = 1;
	/**
	 * True between onStop and the next onResume; the version-check thread and mHandler drop their
	 * result while it is set.
	 */
	private boolean mIsStop = false;
	private String mUserId;
	/**
	 * A TreeSet, so adding the same user ID or token twice keeps one entry.
	 */
	private Set<String> mTags = new TreeSet<String>();
	/**
	 * 别名处理
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		// Does nothing, so the result code of every alias or tag call made with this callback is
		// ignored.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {

		}
	};

	public FRAGMENT_TYPE getFragmentType() {
		return mFragmentType;
	}

	public void setFragmentType(FRAGMENT_TYPE fragmentType) {
		this.mFragmentType = fragmentType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null instead of the saved state means no fragments are restored from a previous
		// instance, so all fragment fields start null and setTabSelection adds fresh ones.
		super.onCreate(null);
		setContentView(R.layout.activity_manage_layout);
		setResult(RESULT_OK);
		mFragmentManager = getSupportFragmentManager();
		mCurrentPhotoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
		// Order matters: initJpush sets mUserId before initView passes it to getClassesByTchID,
		// and the tab type is set before setTabSelection reads it.
		initData();
		initJpush();
		initView();
		goBookStoreFragmentIfNeed();
		setTabSelection();
		// User details are fetched for the logged-in ID only; getUserInfo returns at once when
		// there is no network.
		getUserInfo(new String[] { MXRDBManager.getInstance(this).getLoginUserID() });

		mIsExist = false;
		// A book handed over through the application object is queued for download here and again
		// in onNewIntent.
		checkExteranlBook();
		checkNewVersion();
		// 云测接入
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 检查外部书的问题
		checkExteranlBook();
	}

	/**
	 * @Description 初始化控件
	 */
	private void initView() {
		// The banner that shows a pushed message's text; see displayContent and onReceiveInfo.
		mTextViewNewBook = (TextView) findViewById(R.id.tv_new_book_notice);

		mBookStoreView = (ImageView) findViewById(R.id.iv_bookstore);
		mBookShelfView = (ImageView) findViewById(R.id.iv_bookshelf);
		mBookMyView = (ImageView) findViewById(R.id.iv_bookmy);
		mBookShareView = (ImageView) findViewById(R.id.iv_share);
		mBookShelfView.setOnClickListener(this);
		mBookStoreView.setOnClickListener(this);
		mBookMyView.setOnClickListener(this);
		mBookShareView.setOnClickListener(this);

		mScreenBlack = (ImageView) findViewById(R.id.iv_screen_bg);
		mScreenBlack.setOnClickListener(this);
		mNewMsgIcon = (ImageView) findViewById(R.id.iv_tab_news);
		mParentAvatarView = findViewById(R.id.ll_parent_avatar);
		View imageCameraView = findViewById(R.id.btn_camera_get);
		View imageGalleryView = findViewById(R.id.btn_gallery_get);
		View buttonCancel = findViewById(R.id.btn_cancel);
		imageCameraView.setOnClickListener(this);
		imageGalleryView.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		// 从服务器得到全体班级(用于获取学生数量)
		ServerClassManager.getInstance().getClassesByTchID(mUserId, this);
		
		// Shows the badge only if the flag was already set before the views were bound.
		if (mReceiveNewMsg) {
			displayNewMsgIcon();
		}
	}

	/**
	 * 初始化极光推送相关
	 */
	private void initJpush() {

		// Must run before initView and setJpushAli, which both read mUserId.
		mUserId = MXRDBManager.getInstance(this).getLoginUserID();

		// 注册监听器
		MyReceiver.registerMsgListener(MainManageActivity.class.getName(), this);

		setJpushAli();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getMemoryClass gives the per-app heap limit in megabytes; below MIN_HEAP_SIZE a warning
		// toast is shown, with 8000 passed as its duration.
		int memClass = activityManager.getMemoryClass();
		if (memClass < MXRConstant.MIN_HEAP_SIZE) {
			mCurrentDialog = MethodUtil.getInstance().showToast(this, getString(R.string.heap_size_error), 8000);
		}
	}

	/**
	 * @Description 默认显示书城fragment
	 */
	private void goBookStoreFragmentIfNeed() {
		mFragmentType = FRAGMENT_TYPE.BOOKSTORE;
	}

	@Override
	public void onClick(View v) {
		// Clicks closer than 400 ms to the last accepted one are ignored. mCurrentTime moves only
		// on accepted clicks: clicks at 1000, 1300 and 1500 ms accept the first and third, since
		// 1500 - 1000 = 500.
		if ((System.currentTimeMillis() - mCurrentTime) < 400) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		if (v != null) {
			switch (v.getId()) {
			// Each tab case switches only when a different tab is tapped; tapping the current tab
			// neither refreshes nor re-commits.
			case R.id.iv_bookshelf: {
				if (mFragmentType != FRAGMENT_TYPE.BOOKSHELF) {
					mFragmentType = FRAGMENT_TYPE.BOOKSHELF;
					setTabSelection();
				}
			}
				break;
			case R.id.iv_bookstore: {
				if (mFragmentType != FRAGMENT_TYPE.BOOKSTORE) {
					mFragmentType = FRAGMENT_TYPE.BOOKSTORE;
					setTabSelection();
				}
			}
				break;
			case R.id.iv_bookmy: {
				if (mFragmentType != FRAGMENT_TYPE.BOOKMY) {
					mFragmentType = FRAGMENT_TYPE.BOOKMY;
					setTabSelection();
				}
			}
				break;
			case R.id.iv_share: {
				if (mFragmentType != MXRConstant.FRAGMENT_TYPE.SHARE) {
					mFragmentType = MXRConstant.FRAGMENT_TYPE.SHARE;
					setTabSelection();
				}
				break;
			}
			case R.id.btn_camera_get: {
				// The picker panel is hidden before the external activity starts, for all three
				// picker buttons.
				showAddAvatarDisappearAni();
				try {
					Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full photo to mCurrentPhotoFile; onActivityResult
					// crops that file rather than relying on the returned thumbnail.
					intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intentCamera, REQUEST_CODE_FOR_CAMERA);
				} catch (ActivityNotFoundException e) {
					// With no camera app the failure is only logged and the panel stays hidden.
					Log.e("Iyike", "IMAGE_CAPTURE ActivityNotFoundException error");
				}
				break;
			}
			case R.id.btn_gallery_get: {
				showAddAvatarDisappearAni();
				try {
					Intent intentExplorer = new Intent(Intent.ACTION_GET_CONTENT);
					intentExplorer.setType("image/*");
					startActivityForResult(intentExplorer, REQUEST_CODE_FOR_GALLERY);
				} catch (ActivityNotFoundException e) {
					Log.e("Iyike", "Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
				}
				break;
			}
			case R.id.btn_cancel: {
				showAddAvatarDisappearAni();
				break;
			}
			}
		}
	}

	/**
	 * @Description 根据不同的状态，加载不同的fragment
	 */
	private void setTabSelection() {
		// 只要switch语句不执行那些函数，那些函数就不会执行，也就是说成员变量就不会去初始化。
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// Every created fragment is hidden first, so only the one added or shown below is visible
		// after the commit.
		hideFragments(fragmentTransaction);
		if (mBookShelfFragment != null) {
			// The shelf state is reset on every tab change, even when the shelf tab is the target.
			mBookShelfFragment.resetState();
		}

		switch (mFragmentType) {
		case BOOKSHELF: {
			setShelfFragmentView();
			if (mBookShelfFragment == null) {
				mBookShelfFragment = new BookShelfFragment();
				fragmentTransaction.add(R.id.content, mBookShelfFragment);
			} else {
				// The shelf and store fragments reload their data when shown again; MyFragment and
				// the share fragment are only shown.
				mBookShelfFragment.refreshDataAndView(true);
				fragmentTransaction.show(mBookShelfFragment);
			}
		}
			break;
		case BOOKSTORE: {
			setStoreFragmentView();
			if (mBookStoreFragment == null) {
				mBookStoreFragment = new BookStoreFragment();
				fragmentTransaction.add(R.id.content, mBookStoreFragment);
			} else {
				mBookStoreFragment.refreshData();
				fragmentTransaction.show(mBookStoreFragment);
			}
			// Opening the store tab clears the badge and banner.
			disappearNewMsgIcon();
		}
			break;
		case BOOKMY: {
			setMyFragmentView();
			if (mMyFragment == null) {
				mMyFragment = new MyFragment();
				fragmentTransaction.add(R.id.content, mMyFragment);
			} else {
				fragmentTransaction.show(mMyFragment);
			}
		}
			break;
		case SHARE: {
			setShareFragmentView();
			if (mBookShareFragment == null) {
				mBookShareFragment = new BookShareFragment();
				fragmentTransaction.add(R.id.content, mBookShareFragment);
			} else {
				fragmentTransaction.show(mBookShareFragment);
			}
			break;
		}
		default:{
			break;
		}
		}
		// commitAllowingStateLoss lets a tab switch commit after the state has been saved without
		// throwing, at the cost of that change not being kept in the saved state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有已创建的fragment
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (mBookShelfFragment != null) {
			fragmentTransaction.hide(mBookShelfFragment);
		}
		if (mBookStoreFragment != null) {
			fragmentTransaction.hide(mBookStoreFragment);
		}
		if (mBookMyFragment != null) {
			fragmentTransaction.hide(mBookMyFragment);
		}
		if (mFragmentStudent != null) {
			fragmentTransaction.hide(mFragmentStudent);
		}
		if (mFragmentTeacher != null) {
			fragmentTransaction.hide(mFragmentTeacher);
		}
		if (mBookShareFragment != null) {
			fragmentTransaction.hide(mBookShareFragment);
		}
		if (mMyFragment != null) {
			fragmentTransaction.hide(mMyFragment);
		}
	}

	public void showToast(String content) {
		// Empty or null text is ignored and leaves the current dialog open.
		if (!TextUtils.isEmpty(content)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(this, content);
		}
	}

	public void showDeleteBookDialog(Book book, int position) {
		// The current dialog is dismissed even when book is null and nothing new is shown.
		dismissDialog();
		if (book != null) {
			mCurrentDialog = new BookDeleteDialog(this, book, position);
			((BookDeleteDialog) mCurrentDialog).show();
		}
	}

	public void deleteBookByPosition(String guid, int position) {
		// Works only while the shelf tab is showing and its fragment exists; otherwise the call
		// does nothing.
		if (!TextUtils.isEmpty(guid) && mFragmentType == FRAGMENT_TYPE.BOOKSHELF && mBookShelfFragment != null) {
			// Removes the item from the download manager first, then from the shelf's list, then
			// tells every registered delete listener the GUID.
			MXRDownloadManager.getInstance(this).ctrlRemoveItem(guid, false);
			mBookShelfFragment.deleteBookByPosition(guid);
			// 通知所有删除监听器
			HashMap<String, IBookDeleteListener> listeners = MXRDownloadManager.getInstance(this).getBookDeleteListeners();
			if (listeners != null) {
				Iterator<IBookDeleteListener> iterator = listeners.values().iterator();
				while (iterator.hasNext()) {
					iterator.next().onDeleteCompleted(guid);
				}
			}
		}
	}

	public void showToastNoSleep(String content) {
		if (!TextUtils.isEmpty(content)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(this, content);
		}
	}

	private void setShelfFragmentView() {
		// Each setXxxFragmentView call restores the normal image of the previously focused tab,
		// then marks its own tab pressed; on the first call there is nothing to restore.
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookStoreView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookstore);
			} else if (mCurrentFocusView == mBookMyView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_personal);
			} else if (mCurrentFocusView == mBookShareView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookshare);
			}
		}
		mCurrentFocusView = mBookShelfView;
		mBookShelfView.setImageResource(R.drawable.btn_bookshelf_press);
	}

	private void setStoreFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookShelfView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookshelf);
			} else if (mCurrentFocusView == mBookMyView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_personal);
			} else if (mCurrentFocusView == mBookShareView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookshare);
			}
		}
		mCurrentFocusView = mBookStoreView;
		mBookStoreView.setImageResource(R.drawable.btn_bookstore_press);
	}

	private void setMyFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookShelfView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookshelf);
			} else if (mCurrentFocusView == mBookStoreView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookstore);
			} else if (mCurrentFocusView == mBookShareView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookshare);
			}
		}

		mCurrentFocusView = mBookMyView;
		mBookMyView.setImageResource(R.drawable.btn_personal_press);
	}

	private void setShareFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mBookShelfView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookshelf);
			} else if (mCurrentFocusView == mBookStoreView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_bookstore);
			} else if (mCurrentFocusView == mBookMyView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_personal);
			}
		}

		mCurrentFocusView = mBookShareView;
		mBookShareView.setImageResource(R.drawable.btn_bookshare_press);
	}

	private void saveLoad() {
		// Releases the download manager; called from onDestroy.
		MXRDownloadManager.getInstance(this).release();
	}

	public void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	public void getMsgNoRead() {
		// Reads the unread state from the database for the current user and shows or hides the
		// badge to match.
		boolean flag = MXRDBManager.getInstance(this).checkNoRead(String.valueOf(mUserId));
		// 判断是否有未读消息
		if (flag) {
			displayNewMsgIcon();
		} else {
			disappearNewMsgIcon();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back never finishes the activity directly; it opens the exit dialog and consumes the
		// event, while other keys go to the default handling.
		case KeyEvent.KEYCODE_BACK: {
			showExitAppDialog();
			result = true;
		}
			break;
		default: {
			result = super.onKeyDown(keyCode, event);
		}
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The logout flag is cleared before logoutAccount runs, so a stored logout request is
		// acted on once.
		if (((MXRApplication) getApplication()).isLogout()) {
			((MXRApplication) getApplication()).setIsLogout(false);
			logoutAccount();
		} else {
			if (((MXRApplication) getApplication()).isResetUserAvatar()) {
				((MXRApplication) getApplication()).setResetUserAvatar(false);
			}
			if (MXRDBManager.getInstance(this).checkAnyoneLogin()) {
				// The badge shows if the database has unread messages for this user or a push
				// arrived since the flag was last cleared.
				if (MXRDBManager.getInstance(this).checkNoRead(String.valueOf(mUserId)) || mReceiveNewMsg) {
					displayNewMsgIcon();
				} else {
					disappearNewMsgIcon();
				}
			}
			if (mMyFragment != null) {
				mMyFragment.refreshData();
			}
		}
	}

	private void resetUserAvatar() {
		if (MXRDBManager.getInstance(this).getLoginAccountType() == MXRConstant.ACCOUNT_TYPE_STUDENT) {
			if (mFragmentManager != null) {
				mFragmentStudent.refreshUserAvatar();
			}
		} else {
			if (mFragmentTeacher != null) {
				mFragmentTeacher.refreshUserAvatar();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsStop = false;
		// A set MXRConstant.exist makes this activity finish as soon as it returns to the
		// foreground; onDestroy clears it again.
		if (MXRConstant.exist) {
			finish();
		} else {
			// Analytics and push resume only when the activity stays; onPause calls their pause
			// methods unconditionally.
			MobclickAgent.onResume(this);
			JPushInterface.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIsStop = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog();
		// Statistics upload runs on its own thread and can outlive this activity.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ConnectServer.getInstance().uploadStatisticsAll(MainManageActivity.this);
			}
		}).start();
		ImageCache.getInstance().clearCache();
		// Cleared so a later instance is not finished at once by onResume.
		MXRConstant.exist = false;
		saveLoad();
		mIsExist = true;
	}

	/**
	 * 销毁别名推送
	 */
	private void unSetAlia() {
		JPushInterface.setAliasAndTags(getApplicationContext(), "", null, mAliasCallback);
	}

	public void registerMessageReceiver() {
		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// SYSTEM_HIGH_PRIORITY orders this receiver before lower-priority receivers of the same
		// ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		// 自定义接收的消息
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		registerReceiver(mReceiver, filter);
	}

	public void unregisterMessageReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_FOR_CAMERA: {
				DataStatistics.getInstance(this).changeUserHeadImage();
				// The cropped image arrives later under REQUEST_CODE_FOR_CROP; the camera's "data"
				// thumbnail is used only when no crop activity can be started.
				if (!startPhotoZoom(Uri.fromFile(mCurrentPhotoFile))) {
					if (data != null) {
						Bitmap photo = data.getParcelableExtra("data");
						if (photo != null) {
							changeAvatarImage(photo);
						}
					}
				}
				break;
			}
			case REQUEST_CODE_FOR_GALLERY: {
				DataStatistics.getInstance(this).changeUserHeadImage();
				if (data != null) {
					if (!startPhotoZoom(data.getData())) {
						// Without a crop activity the picked URI is turned into a file path and
						// only names ending in jpg or png are used.
						String headImgPath = ARUtil.getInstance().getRealPathFromURI(MainManageActivity.this, data.getData());
						if (!TextUtils.isEmpty(headImgPath)) {
							if (headImgPath.endsWith("jpg") || headImgPath.endsWith("png")) {
								File imgFile = new File(headImgPath);
								if (imgFile.exists()) {
									Bitmap photo = ARUtil.getInstance().createChangedImage(headImgPath);
									if (photo != null) {
										// The decoded image is rotated by its stored orientation;
										// angles other than 90, 180 and 270 leave it unchanged.
										int angle = ARUtil.getInstance().getImageOrientation(headImgPath);
										switch (angle) {
										case 90: {
											photo = ARUtil.getInstance().rotate(photo, 90);
											break;
										}
										case 180: {
											photo = ARUtil.getInstance().rotate(photo, 180);
											break;
										}
										case 270: {
											photo = ARUtil.getInstance().rotate(photo, 270);
											break;
										}
										}
									}
									changeAvatarImage(photo);
								}
							}
						}
					}
				}
				break;
			}
			case REQUEST_CODE_FOR_CROP: {
				if (data != null) {
					// The cropped bitmap comes back in the "data" extra because return-data was
					// requested.
					Bitmap photo = data.getParcelableExtra("data");
					if (photo != null) {
						changeAvatarImage(photo);
					}
				}
				break;
			}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean startPhotoZoom(Uri uri) {
		if (uri == null) {
			return false;
		}
		// Returns true once the crop activity is started, false for a null URI or when no crop
		// activity exists, which sends callers to their fallback.
		boolean result = true;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect with outputX and outputY of CROP_IMAGE_SIZE asks for a 128 by 128 square.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_IMAGE_SIZE);
		intent.putExtra("outputY", CROP_IMAGE_SIZE);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, REQUEST_CODE_FOR_CROP);
		} catch (ActivityNotFoundException e) {
			result = false;
		}
		return result;
	}

	private void changeAvatarImage(Bitmap photo) {
		// The new avatar is applied only while the personal tab is showing; in any other state the
		// bitmap is dropped.
		if (mFragmentType == FRAGMENT_TYPE.BOOKMY && mMyFragment != null) {
			mMyFragment.changeAvatarImage(photo);
		}
	}

	// 显示头像选择控件
	public void showAddAvatarAppearAni() {
		// The panel slides in from the bottom; showAddAvatarDisappearAni clears the animation and
		// hides the panel at once.
		mParentAvatarView.setVisibility(View.VISIBLE);
		mScreenBlack.setVisibility(View.VISIBLE);
		mParentAvatarView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
	}

	private void showAddAvatarDisappearAni() {
		mParentAvatarView.clearAnimation();
		mParentAvatarView.setVisibility(View.GONE);
		mScreenBlack.setVisibility(View.GONE);
	}

	// 有新消息时显示图标
	public void displayNewMsgIcon() {
		mNewMsgIcon.setVisibility(View.VISIBLE);
		if (mFragmentStudent != null) {
			mFragmentStudent.displayNewMsgIcon();
		}
	}

	public void displayContent() {
		mTextViewNewBook.setVisibility(View.VISIBLE);
		// 6000 ms total with 1000 ms ticks; only onFinish acts, hiding the banner after six
		// seconds.
		new TimeCount(6000, 1000).start();
	}

	public void disappearNewMsgIcon() {
		// The badge and banner go INVISIBLE here, keeping their space, while TimeCount uses GONE.
		mNewMsgIcon.setVisibility(View.INVISIBLE);
		mTextViewNewBook.setVisibility(View.INVISIBLE);
		if (mFragmentStudent != null) {
			mFragmentStudent.disappearNewMsgIcon();
		}
	}

	public String getCategoryIDByName(String categoryName) {
		// Outside the store tab, or before the store fragment exists, the answer is "0".
		if (mFragmentType == FRAGMENT_TYPE.BOOKSTORE && mBookStoreFragment != null) {
			return mBookStoreFragment.getCategoryIDByName(categoryName);
		}
		return "0";
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			// 参数（总时间，间隔时间）
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs on the thread that started the timer, the UI thread in displayContent, so
			// touching the view is allowed.
			mTextViewNewBook.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	public void goBookDetailActivity(StoreBook storeBook, boolean isPay) {
		if (storeBook != null) {
			ARUtil.getInstance().goBookDetailActivity(this, storeBook, isPay);
		}
	}

	/**
	 * 得到用户信息
	 * 
	 * @param userIds
	 *            用户ID
	 */
	private void getUserInfo(final String[] userIds) {
		// No network means no thread is started and the stored user details stay as they were.
		if (ConnectServer.getInstance().checkNetwork(this) == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				User user = ConnectServer.getInstance().getUserDetailInfo(userIds);
				MXRDBManager mDbManager = MXRDBManager.getInstance(MainManageActivity.this);
				if (user != null) {
					// The server's user ID is replaced with the login ID, and the record is
					// inserted if missing or updated if present.
					if (!mDbManager.isUserExist(mDbManager.getLoginUserID())) {
						user.setUserID(mDbManager.getLoginUserID());
						mDbManager.addUserDetailInfo(user);
					} else {
						user.setUserID(mDbManager.getLoginUserID());
						mDbManager.updateDetailInfo(user);
					}
				}
			}
		}).start();
	}

	public boolean isExist() {
		return mIsExist;
	}

	private void showExitAppDialog() {
		dismissDialog();
		mCurrentDialog = new ExitAppDialog(this);
		mCurrentDialog.show();
	}

	public void showLogoutAccountDialog() {
		dismissDialog();
		mCurrentDialog = new LogoutAccountDialog(this);
		mCurrentDialog.show();
	}

	public void logoutEcnuAccount() {
		JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(0), null, mAliasCallback);
	}

	public boolean hasNewMsg() {
		return mReceiveNewMsg;
	}

	public void logoutAccount() {
		// Order: clear the login in the database, hide the badge, reset the push alias, open the
		// login screen and finish, then clear the alias and tags.
		MXRDBManager.getInstance(MainManageActivity.this).logout();
		disappearNewMsgIcon();
		logoutEcnuAccount();
		goLoginActivity();
		unSetAlia();
	}

	private void goLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void setNoNewMsg() {
		mReceiveNewMsg = false;
	}

	public String getUserID() {
		return mUserId;
	}

	public void setLastLoginState() {
		mSharedPreferences = getSharedPreferences("lastLogin", Context.MODE_PRIVATE);

		Editor editor = mSharedPreferences.edit();
		// Writes the user ID to standard output.
		System.out.println("set" + mUserId);
		// Stores which user the unread flag belongs to, so getLastLoginState applies it only to
		// that same user; commit writes synchronously.
		editor.putString("lastUserID", String.valueOf(mUserId));
		editor.putBoolean("NewMsg", true);
		editor.commit();
	}

	public void setLastLoginStateFalse() {
		mSharedPreferences = getSharedPreferences("lastLogin", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		// Clears only the flag and keeps the stored user ID.
		editor.putBoolean("NewMsg", false);
		editor.commit();
	}

	public void getLastLoginState() {
		SharedPreferences share = getSharedPreferences("lastLogin", Context.MODE_PRIVATE);
		String lastUserId = share.getString("lastUserID", "");
		boolean lastNewMsg = share.getBoolean("NewMsg", false);
		// Sets the in-memory flag only when the stored user matches the current one and the flag
		// is true; it never clears it.
		if (lastUserId.equals(String.valueOf(mUserId)) && lastNewMsg) {
			mReceiveNewMsg = true;
		}
	}

	private void refreshDataByNotify() {
		if (mBookStoreFragment != null) {
			mBookStoreFragment.refreshDataByNotify();
		}
	}

	// 接收信息
	@Override
	public void onReceiveInfo(String msg) {
		// The store tab already clears the badge, so the badge is shown only when another tab is
		// open.
		if (!(mFragmentType == FRAGMENT_TYPE.BOOKSTORE)) {
			displayNewMsgIcon();
		}
		displayContent();
		mTextViewNewBook.setText(msg);
		mReceiveNewMsg = true;
		// Persists the unread flag so a later start for the same user can restore it through
		// getLastLoginState.
		setLastLoginState();
		refreshDataByNotify();
	}

	private void setJpushAli() {
		// Tags are a fixed app tag, the user ID and the login token; an alias of null is passed.
		mTags.add("aiyikeInAppPush");
		mTags.add(mUserId);
		mTags.add(MXRDBManager.getInstance(this).getLoginUserToken());
		JPushInterface.setAliasAndTags(getApplicationContext(), null, mTags, mAliasCallback);
	}

	private void checkExteranlBook() {
		// The application holds at most one pending external book; nothing happens when it is
		// null.
		Book book = ((MXRApplication) getApplicationContext()).getExternalBook();
		if (book != null) {
			downloadExternalBook(book);
		}
	}

	private void downloadExternalBook(Book book) {
		// A book whose GUID is already stored is skipped and left pending, so each later check
		// logs again.
		if (!MXRDBManager.getInstance(this).isBookExist(book.getGUID())) {
			Book externalBook = copyBook(book);
			// With the shelf created the copy joins the live download flow; otherwise the flow is
			// closed and the copy is saved to the database with a start state.
			if (BookShelfFragment.sIsCreated) {
				MXRDownloadManager.getInstance(this).ctrlAddItemToFlow(externalBook, false);
			} else {
				MXRDownloadManager.getInstance(this).closeDownloadFlow();
				List<Book> downloadingBooks = MXRDBManager.getInstance(this).getDownloadingBooks();
				// Any non-null list, even an empty one, marks the copy as waiting; only null marks
				// it as loading.
				if (downloadingBooks != null) {
					externalBook.setLoadState(MXRConstant.LOADSTATE_WAIT);
				} else {
					externalBook.setLoadState(MXRConstant.LOADSTATE_LOADING);
				}
				MXRDBManager.getInstance(this).saveBook(externalBook);
			}
			((MXRApplication) getApplicationContext()).setExternalBook(null);
		} else {
			Log.i("mxr", "已在书架中");
		}
	}

	private Book copyBook(Book book) {
		// Builds a new Book from the sixteen values set below; any field not listed keeps its
		// default in the copy.
		Book externalBook = new Book();
		externalBook.setBookID(book.getBookID());
		externalBook.setBookName(book.getBookName());
		externalBook.setCoverImagePath(book.getCoverImagePath());
		externalBook.setDownloadPercent(book.getDownloadPercent());
		externalBook.setGUID(book.getGUID());
		externalBook.setHotPoints(book.getHotPoints());
		externalBook.setID(book.getID());
		externalBook.setISBN(book.getISBN());
		externalBook.setLastReadIndex(book.getLastReadIndex());
		externalBook.setLoadState(book.getLoadState());
		externalBook.setReadedHotPoints(book.getReadedHotPoints());
		externalBook.setReadTime(book.getReadTime());
		externalBook.setSeries(book.getSeries());
		externalBook.setSeriesID(book.getSeriesID());
		externalBook.setSplashImagePath(book.getSplashImagePath());
		externalBook.setTotalSize(book.getTotalSize());
		return externalBook;
	}

	@Override
	public void onGetClsByTchIDCompleted(ArrayList<ClassInfo> tchClsList) {
		// A null or empty list leaves the total unchanged. mStudentCount is never reset here, so each
		// completed call adds to it: classes of 30 and 25 give 55, and a repeat of the same call
		// gives 110.
		if (tchClsList == null || tchClsList.size() == 0) {
			return;
		}
		for (int i = 0; i < tchClsList.size(); i++) {
			mStudentCount += tchClsList.get(i).getClassMemberNum();
		}

	}

	/**
	 * Sum of member counts from every completed class request; 0 until the first reply.
	 */
	public int getStuNum() {
		return mStudentCount;
	}

	@Override
	public void onGetGlsByTchIDFailed(String errMsg) {

	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may show
	 * dialogs; messages are dropped while the activity is stopped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mIsStop || msg == null) {
				return;
			}
			switch (msg.what) {
			case HANDLE_CHECK_VERSION: {
				if (msg.obj != null) {
					String appUrl = msg.obj.toString();
					if (!TextUtils.isEmpty(appUrl)) {
						// The update dialog is skipped when an update is already in progress, and
						// also for a null or empty URL.
						boolean isUpdate = ARUtil.getInstance().getIsUpdating(MainManageActivity.this);
						if (!isUpdate) {
							showDownloadAppDialog(appUrl);
						}
					}
				}
				break;
			}
			}
		}
	};

	private void checkNewVersion() {
		if (MethodUtil.getInstance().checkNetwork(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String appUrl = ConnectServer.getInstance().getNewVersion();
					// Checked on the worker thread before posting; mHandler checks mIsStop again
					// because the activity can stop after the message is queued.
					if (!mIsStop) {
						Message msg = new Message();
						msg.what = HANDLE_CHECK_VERSION;
						msg.obj = appUrl;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	public void showDownloadAppDialog(String appUrl) {
		dismissDialog();
		// The current dialog is dismissed even when the URL is empty and no new dialog is shown.
		if (!TextUtils.isEmpty(appUrl)) {
			mCurrentDialog = new DownloadAppDialog(this, appUrl);
			mCurrentDialog.show();
		}
	}
}

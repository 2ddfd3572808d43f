/*
 * Runs the reading screen for one stored book. A background thread loads the book's markers,
 * pages, events and resources through XMLParse, and the screen then hosts three fragments (online
 * AR, offline page view, test bank), switching among them by mReadType. Loading results reach the
 * UI thread as messages on mHandler; LOADING_COMPLETED sets up the page pickers and opens the
 * online tab. Events are fired through ARUtil with this activity passed in, and are recorded in
 * mCurrentEventIDs so resetState can close them together with any playing audio. Dialogs share the
 * single mCurrentDialog slot, and most Msg* methods either run work on the UI thread via
 * runOnUiThread or forward a message to the Unity object "Game".
 */
package com.syviria.iyike.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.syviria.iyike.MXRApplication;
import com.syviria.iyike.R;
import com.syviria.iyike.adapter.PageShowAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.ARInterface;
import com.syviria.iyike.model.Audio;
import com.syviria.iyike.model.BaseEvent;
import com.syviria.iyike.model.Book;
import com.syviria.iyike.model.Button3D;
import com.syviria.iyike.model.CustomBitmap;
import com.syviria.iyike.model.Environment;
import com.syviria.iyike.model.Image2D;
import com.syviria.iyike.model.Marker;
import com.syviria.iyike.model.Model3D;
import com.syviria.iyike.model.Size;
import com.syviria.iyike.model.Vector3D;
import com.syviria.iyike.model.Video2D;
import com.syviria.iyike.model.Website;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.DataStatistics;
import com.syviria.iyike.util.FileOperator;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.util.XMLParse;
import com.syviria.iyike.view.ARDialog;
import com.syviria.iyike.view.AudioCaptureDialog;
import com.syviria.iyike.view.ImageViewDialog;
import com.syviria.iyike.view.ModelLoadingDialog;
import com.syviria.iyike.view.OffLineReadFragment;
import com.syviria.iyike.view.OnLineReadFragment;
import com.syviria.iyike.view.TestBankFragment;
import com.syviria.iyike.view.VideoViewDialog;
import com.syviria.iyike.view.WebsiteCaptureDialog;
import com.syviria.iyike.view.WebsiteViewDialog;
import com.syviria.mcl.mclCamera;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The ARInterface methods are where content for a fired event is shown or played. The
 * string-argument overloads of playAudio, showImage, showVideo and showWebsite serve custom
 * buttons and Unity button clicks. The Image2D, Video2D, Website and Audio overloads look the
 * content up by ID in mResources.
 */
public class MXRARActivity extends FragmentActivity implements View.OnClickListener, ARInterface {

	// 加载完毕通知
	private static final int LOADING_COMPLETED = 1;

	// 加载完毕显示TTS
	public static final int TTS_APPEAR = 2;

	// 下载失败
	private static final int DOWNLOAD_ERROR = 3;

	// 刷新扫描点
	public static final int SHOW_SCAN_DOT = 4;

	// Explore,Read,Second阅读标识
	private MXRConstant.READ_TYPE mReadType = MXRConstant.READ_TYPE.OFFLINE;

	/**
	 * Slide-out page chooser holding the two number pickers and the go button. It is hidden for
	 * the test-bank tab, and Unity opens it through MsgShowOfflinePickerView.
	 */
	private SlidingDrawer mDrawer;

	// Fragment对象
	private OnLineReadFragment mOnLineReadFragment = null;
	/**
	 * Created lazily the first time their tab is chosen in setTabSelection. After that they are
	 * only hidden and shown, never removed, so their state survives tab switches.
	 */
	private OffLineReadFragment mOffLineReadFragment = null;
	private TestBankFragment mTestBankFragment = null;

	// 管理Fragment
	private FragmentManager mFragmentManager = null;

	// 当前识别到的Event事件
	private ArrayList<String> mCurrentEventIDs = null;

	// 全书内容
	private List<CustomBitmap> mPhotos = null;

	// 真实页码的索引列表
	private ArrayList<Integer> mPageIndexs = null;

	// 全局识别图列表
	private ArrayList<Marker> mMarkers = null;

	// 内容识别图列表
	private ArrayList<Marker> mTempMarkers = null;

	// 未验证的页码的索引列表
	private ArrayList<Integer> mTempPageIndexs = null;

	// 最大页码
	private int mMaxPageIndex = 0;

	// 当前页码
	private int mCurrentPageIndex = 0;

	// 本书路径
	private String mBookPath = null;

	// 本书自定义按钮路径
	private String mCustomBtnPath = null;

	// Book对象
	private Book mBook = null;

	// Event事件的集合
	private HashMap<String, BaseEvent> mEvents = null;

	// 文件的资源
	private HashMap<String, String> mResources = null;

	// 默认按钮的音频播放器
	private MediaPlayer mMediaPlayer = null;

	// 资源音频的播放器
	private MediaPlayer mResourceMediaPlayer = null;

	// 当前显示页面
	private int mCurrentMarkerIndex = 0;

	// 是否正在播放音频
	private boolean mIsPlayingAudio = false;

	// 当前Dialog
	private Dialog mCurrentDialog = null;

	// 按钮的点击时间
	private long mClickTime = 0;

	// 屏幕的黑色背影
	private View mScreenBlack = null;

	// Video覆盖层
	private View mParentVideoView = null;
	/**
	 * Buttons of the bottom sheet for adding a video. Local opens the system picker, actual
	 * launches VideoCaptureActivity, and cancel only hides the sheet.
	 */
	private View mVideoLocalView = null;
	private View mVideoActualView = null;
	private View mVideoCancelView = null;

	// Image覆盖层
	private View mParentImageView = null;
	/**
	 * Same three-button sheet for adding a picture: gallery pick, capture through
	 * ImageCaptureActivity, or cancel.
	 */
	private View mImageLocalView = null;
	private View mImageActualView = null;
	private View mImageCancelView = null;

	// 分享图片
	private Bitmap mShareBitmap = null;

	// 跟布局
	private View mRootView = null;

	// 当前点击的View
	private ImageView mCurrentFocusView = null;
	// Explore,Read,Second 点击按钮
	private ImageView mOnlineReadView = null;
	// Explore,Read,Second 点击按钮
	private ImageView mOfflineReadView = null;
	// Explore,Read,Second 点击按钮
	private ImageView mTestBankView = null;

	// 本地视频
	private final int LOCAL_MIDEA = 0;
	// 本地图片
	private final int LOCAL_PICTURE = 1;

	// 当前音频播放的View
	private ImageView mCurrentAudioView = null;

	// 默认时的间距
	private int mImagePadding = 0;

	// 进入时间
	private long mIntoTime = 0;

	// 支持图片的扩展名
	private String[] EXTENSION_SUFFIX = { "jpg", "png", "jpeg", "gif", "bmp" };

	// 音频类型
	private MXRConstant.AUDIO_TYPE mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;

	// 按钮大小
	private int mDefaultButtonSize = 0;

	// 缩放因子
	private float mScaleFactor = 0;

	/**
	 * Multiplier used by getButtonSizeForNewBook. A computed side larger than mDefaultButtonSize *
	 * 2 is clamped to a square of that size.
	 */
	private final int MAX_SCALE = 2;

	/**
	 * Updated from the parsed environment the first time showLoadingDialog builds its view. It
	 * stays OLD_BOOK when no environment is found.
	 */
	private MXRConstant.BOOK_MODE_TYPE mBookModeType = MXRConstant.BOOK_MODE_TYPE.OLD_BOOK;

	/**
	 * ID of the clip loaded in mMediaPlayer. The playAudio overloads compare the clicked ID with
	 * it to decide whether to stop the current clip before toggling. stopAudio clears it.
	 */
	private String mAudioID = null;

	private MediaRecorder mMediaRecord = null;

	/**
	 * Set in onStop and cleared in onStart. While it is true, mHandler drops messages, and onStart
	 * uses it to restart the camera only after a real stop.
	 */
	private boolean mIsStop = false;

	/**
	 * Holds LOADING_COMPLETED or DOWNLOAD_ERROR that arrived while stopped, for onStart to resend.
	 * 0 means nothing is pending, so the message codes must stay nonzero.
	 */
	private int mPendingLoadResult = 0;

	/**
	 * Set when the online fragment is first created, so later tab switches know Unity has been
	 * started and may need the leave-online message.
	 */
	private boolean mIsUnityCall = false;

	/**
	 * Becomes true once WhenSwitchOnLineToOffline has been sent, and is reset each time the online
	 * tab is shown. Moving between offline and test bank therefore sends that message only once
	 * per stay away from online.
	 */
	private boolean mSwitchOnlineToOther = false;

	private PopupWindow mPopupWindow = null;

	/**
	 * Last marker index Unity reported through MsgSetCurMarkerIndex. -1 means none yet, so the
	 * first tracked marker always updates navigation and plays the cue sound. A repeat of the same
	 * index only refreshes the tracked state.
	 */
	private int mOnLineMarkerIndex = -1;

	private SensorManager mSensorManager = null;

	/**
	 * Latest z-axis accelerometer value in m/s², starting at 2 before any sensor event arrives.
	 * MsgGetUserAcceleration divides it by mGravity.
	 */
	private double mZvertical = 2f;

	/**
	 * Negated standard gravity, so MsgGetUserAcceleration returns the z reading as a fraction of g
	 * with the sign flipped.
	 */
	private final double mGravity = -9.80665;

	/**
	 * Background loop that requests camera autofocus about every five seconds. It is started
	 * through enableCameraAutoFocus(true) and stopped in onDestroy.
	 */
	private AutoFocusCameraTask mAutoFocusCameraTask;

	/**
	 * Shows the page number currently dialled in the pickers. It is orange when the number is a
	 * real page in mPageIndexs and black otherwise.
	 */
	private TextView mPageView = null;

	/** 小数点左边 */
	private NumberPicker mHundredsPicker = null;

	/** 小数点右边 */
	private NumberPicker mBelowHundredPicker = null;

	/**
	 * Drawer handle icon, swapped by the open and close listeners set in initView.
	 */
	private ImageView mSwitchView = null;

	/**
	 * Tapping this strip closes the page drawer through onClick.
	 */
	private View mDownView = null;

	/**
	 * Looks the book up in the database by the "guid" extra and finishes at once when the extra is
	 * empty or no book is found. Otherwise it prepares the book folders, shows the loading dialog,
	 * binds views, and starts LoadingDataThread; the load result arrives later on mHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_layout);

		mIsPlayingAudio = false;
		Intent intent = getIntent();
		if (intent != null) {
			String guid = intent.getStringExtra("guid");
			if (!TextUtils.isEmpty(guid)) {
				mBook = MXRDBManager.getInstance(MXRARActivity.this).getBook(
						guid);
			}
		}

		if (mBook == null) {
			finish();
		} else {
			// Built here because both initUserAcceleration and onResume register this same
			// listener. It keeps only values[2], the z axis.
			mAccelerometerListener = new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent sensorEvent) {
					if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
						mZvertical = sensorEvent.values[2];
					}
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int i) {
				}
			};

			mReadType = MXRConstant.READ_TYPE.OFFLINE;

			mBookPath = ARUtil.getInstance().getBookAbsolutePath(
					mBook.getGUID());
			// Custom buttons are saved as one JSON file per page in a customBtn folder inside the
			// book folder (see getJSONPath). The folder is created up front.
			mCustomBtnPath = mBookPath + File.separator
					+ "customBtn" + File.separator;
			FileOperator.newFolder(mCustomBtnPath);
			// showLoadingDialog also parses the environment from the book XML, so mBookPath must
			// be set before this call.
			showLoadingDialog();
			mFragmentManager = getSupportFragmentManager();
			mPhotos = new ArrayList<CustomBitmap>();
			initView();
			mImagePadding = (int) getResources().getDimension(
					R.dimen.image_padding);
			mDefaultButtonSize = (int) getResources().getDimension(
					R.dimen.model_3d_normal);
			// Daemon thread, so it does not hold the process open. It fills mEvents, mMarkers and
			// the other lists, and the UI thread learns they are ready only through the message it
			// posts to mHandler.
			LoadingDataThread threadLoad = new LoadingDataThread();
			threadLoad.setDaemon(true);
			threadLoad.start();
			initUserAcceleration();
		}
	}

	/**
	 * Registers at SENSOR_DELAY_NORMAL. onPause unregisters the listener and onResume registers it
	 * again.
	 */
	private void initUserAcceleration() {
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(mAccelerometerListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Linear scan of the global page list. Returns false while the list has not been loaded.
	 */
	private boolean isInPageIndex(int pageIndex) {
		if (mPageIndexs != null) {
			for (int index : mPageIndexs) {
				if (index == pageIndex) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Accepts a file when the text after its last dot is a supported image extension, in any case.
	 * "a.b.PNG" passes; a name with no dot is tested whole, so "readme" fails.
	 */
	private class FileNameSelector implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			String[] fileNames = filename.split("\\.");
			if (fileNames != null && fileNames.length > 0) {
				String suffixName = fileNames[fileNames.length - 1];
				return isPicSupport(suffixName);
			} else {
				return false;
			}
		}

	}

	/**
	 * Load order: parse the main XML; stop with DOWNLOAD_ERROR if it has no markers; parse the
	 * second XML; fall back to the main lists when its lists are empty; take the max page; then
	 * loadPhotos, which posts the final message.
	 */
	private class LoadingDataThread extends Thread {

		@Override
		public void run() {
			XMLParse.getInstance().parse(
					mBook.getGUID(),
					mBookPath,
					mBookPath + MXRConstant.XML_PATH);
			mEvents = XMLParse.getInstance().getEvents();
			mPageIndexs = XMLParse.getInstance().getPageIndexs();
			mMarkers = XMLParse.getInstance().getMarkers();
			if (mMarkers == null || mMarkers.size() == 0) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			mResources = XMLParse.getInstance().getResources();
			XMLParse.getInstance().parseTemp(
					mBook.getGUID(),
					mBookPath + MXRConstant.XML2_PATH);
			mTempMarkers = XMLParse.getInstance().getTempMarkers();
			mTempPageIndexs = XMLParse.getInstance().getTempPageIndexs();
			// With no content markers of its own, the content list becomes the very same list
			// object as mMarkers, so marker indexes in both lists then agree.
			if (!(mTempMarkers != null && mTempMarkers.size() != 0)) {
				mTempMarkers = mMarkers;
			}
			if (!(mTempPageIndexs != null && mTempPageIndexs.size() != 0)) {
				mTempPageIndexs = mPageIndexs;
			}
			// The maximum page is read from the last entry, so it is the true maximum only when
			// XMLParse returns page indexes in ascending order.
			if (mTempPageIndexs != null && mTempPageIndexs.size() > 0) {
				mMaxPageIndex = mTempPageIndexs.get(mTempPageIndexs.size() - 1);
			}
			loadPhotos();
		}

	}

	/**
	 * Hides every fragment created so far, so the caller can then show or add exactly one in the
	 * same transaction.
	 */
	private void hideFragments(FragmentTransaction trans) {
		if (mOnLineReadFragment != null) {
			trans.hide(mOnLineReadFragment);
		}
		if (mOffLineReadFragment != null) {
			trans.hide(mOffLineReadFragment);
		}
		if (mTestBankFragment != null) {
			trans.hide(mTestBankFragment);
		}
	}

	/**
	 * Binds every view and listener once from onCreate. Later code assumes these fields are
	 * non-null once a book was found.
	 */
	private void initView() {
		mRootView = findViewById(R.id.fl_rootview);
		mParentVideoView = findViewById(R.id.rl_parent_video);
		mVideoLocalView = (Button) findViewById(R.id.btn_video_local);
		mVideoActualView = (Button) findViewById(R.id.btn_video_actual);
		mVideoCancelView = (Button) findViewById(R.id.btn_video_cancel);
		mVideoLocalView.setOnClickListener(this);
		mVideoActualView.setOnClickListener(this);
		mVideoCancelView.setOnClickListener(this);

		mParentImageView = findViewById(R.id.rl_parent_image);
		mImageLocalView = (Button) findViewById(R.id.btn_image_local);
		mImageActualView = (Button) findViewById(R.id.btn_image_actual);
		mImageCancelView = (Button) findViewById(R.id.btn_image_cancel);
		mImageLocalView.setOnClickListener(this);
		mImageActualView.setOnClickListener(this);
		mImageCancelView.setOnClickListener(this);

		mScreenBlack = findViewById(R.id.iv_screen_bg);
		mScreenBlack.setOnClickListener(this);

		mOnlineReadView = (ImageView) findViewById(R.id.iv_online_read);
		mOfflineReadView = (ImageView) findViewById(R.id.iv_offline_read);
		mTestBankView = (ImageView) findViewById(R.id.iv_test_bank);

		mOnlineReadView.setOnClickListener(this);
		mOfflineReadView.setOnClickListener(this);
		mTestBankView.setOnClickListener(this);

		mDrawer = (SlidingDrawer) findViewById(R.id.sd_page);
		mSwitchView = (ImageView) findViewById(R.id.iv_switch);
		mDownView = findViewById(R.id.ll_down);
		mDownView.setOnClickListener(this);
		mPageView = (TextView) findViewById(R.id.tv_num);

		// The picker's inner text field is made non-editable and unfocusable, so pages can only be
		// chosen by scrolling the wheels.
		mHundredsPicker = (NumberPicker) findViewById(R.id.np_page1);
		EditText hundredsInput = findInput(mHundredsPicker);
		if (hundredsInput != null) {
			hundredsInput.setInputType(InputType.TYPE_NULL);
			hundredsInput.setFocusable(false);
		}
		mBelowHundredPicker = (NumberPicker) findViewById(R.id.np_page2);
		EditText belowHundredInput = findInput(mBelowHundredPicker);
		if (belowHundredInput != null) {
			belowHundredInput.setInputType(InputType.TYPE_NULL);
			belowHundredInput.setFocusable(false);
		}

		mHundredsPicker.setOnValueChangedListener(mValueChangeListener);
		mBelowHundredPicker.setOnValueChangedListener(mValueChangeListener);

		// Pads values below 10 with a leading zero. For example, page 107 shows as "1" on the
		// hundreds wheel and "07" on this one.
		mBelowHundredPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				String tmpStr = String.valueOf(value);
				if (value < 10) {
					tmpStr = "0" + tmpStr;
				}
				return tmpStr;
			}
		});

		View goView = findViewById(R.id.iv_go);
		goView.setOnClickListener(this);

		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				mSwitchView.setImageResource(R.drawable.alpha);
			}
		});

		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				mSwitchView.setImageResource(R.drawable.btn_dropup);
			}
		});
	}
	
	/**
	 * Returns the first EditText found among np's direct children, or null when there is none;
	 * both callers check for null before using it.
	 */
	private EditText findInput(ViewGroup np) {
		int count = np.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = np.getChildAt(i);
			if (child instanceof ViewGroup) {
				findInput((ViewGroup) child);
			} else if (child instanceof EditText) {
				return (EditText) child;
			}
		}
		return null;
	}

	/**
	 * 回收并清除全书的图片
	 */
	private void clearPhotos() {
		// Recycles each bitmap that is not already recycled, then drops the list. mPhotos is null
		// afterwards, so getPhotos returns null once onDestroy has run.
		if (mPhotos != null) {
			for (CustomBitmap custom : mPhotos) {
				if (custom != null) {
					Bitmap bitmap = custom.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			mPhotos.clear();
			mPhotos = null;
		}

		// 清除分享图片的引用
		mShareBitmap = null;
	}

	/**
	 * 切换Fragment
	 */
	private void setTabSelection() {
		// 先清除状态
		resetState();
		animateClose();
		// Builds one transaction that hides every fragment, then adds the fragment for mReadType
		// on first use or shows it again. Callers must set mReadType before calling.
		final FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		hideFragments(transaction);
		switch (mReadType) {
		case ONLINE:
			setSliderDrawerVisible(true);
			if (mOnLineReadFragment == null) {
				// First visit to the online tab: the loading dialog is shown and the root view
				// hidden while the new OnLineReadFragment and its Unity player start up.
				mIsUnityCall = true;
				showLoadingDialog();
				mRootView.setVisibility(View.INVISIBLE);
				mOnLineReadFragment = new OnLineReadFragment();
				transaction.add(R.id.content, mOnLineReadFragment);
			} else {
				// Returning to an existing online fragment tells Unity the offline view is being
				// left before the fragment is shown again.
				MsgWhenSwitchOfflineToOnLine();
				transaction.show(mOnLineReadFragment);
			}
			mSwitchOnlineToOther = false;
			break;
		case OFFLINE:
			setSliderDrawerVisible(true);
			if (mOffLineReadFragment == null) {
				showLoadingDialog();
				mOffLineReadFragment = new OffLineReadFragment(
						mCurrentMarkerIndex);
				transaction.add(R.id.content, mOffLineReadFragment);
			} else {
				mOffLineReadFragment.setShowContent(mCurrentMarkerIndex);
				transaction.show(mOffLineReadFragment);
			}
			// The leave-online message goes out only when Unity was started and has not been told
			// since the online tab was last shown.
			if (mIsUnityCall && !mSwitchOnlineToOther) {
				mSwitchOnlineToOther = true;
				MsgWhenSwitchOnLineToOffline();
			}
			// 如果在线点读存在，则停止暂停在线音频动画
			if (mOnLineReadFragment != null) {
				stopAudio(true);
			}
			break;
		case TEST_BANK:
			setSliderDrawerVisible(false);
			if (mTestBankFragment == null) {
				mTestBankFragment = new TestBankFragment();
				transaction.add(R.id.content, mTestBankFragment);
			} else {
				transaction.show(mTestBankFragment);
			}
			if (mIsUnityCall && !mSwitchOnlineToOther) {
				mSwitchOnlineToOther = true;
				MsgWhenSwitchOnLineToOffline();
			}
			break;
		}
		// Commits even after instance state has been saved instead of throwing. The change may
		// then be lost if the activity is later restored from saved state.
		transaction.commitAllowingStateLoss();
	}

	public View getRootView() {
		return mRootView;
	}

	/**
	 * 重写Activity重启时候的方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mIntoTime = System.currentTimeMillis();
		if (mIsPlayingAudio) {
			restartAudio();
		}
		mSensorManager.registerListener(mAccelerometerListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * The view is built, and the book mode read, only when no dialog is held. A held dialog that
	 * is already showing is left alone; otherwise the held dialog is shown as non-cancelable.
	 */
	@SuppressLint("InflateParams")
	public void showLoadingDialog() {
		if (mCurrentDialog == null) {
			mCurrentDialog = new ARDialog(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_book_loading_layout, null);
			View loadingView = view.findViewById(R.id.iv_loading);
			ARUtil.getInstance().startAnimDrawable(loadingView);
			Environment environment = XMLParse.getInstance()
					.parseEnvironmentForLoad(mBookPath,
							mBookPath + MXRConstant.XML_PATH);
			if (environment != null) {
				mBookModeType = environment.getBookModeType();
			}
			mCurrentDialog.setContentView(view);
		} else if (mCurrentDialog.isShowing()) {
			return;
		}
		mCurrentDialog.setCancelable(false);
		mCurrentDialog.setCanceledOnTouchOutside(false);
		mCurrentDialog.show();
	}

	/**
	 * Dismisses whatever dialog is current first, so mCurrentDialog keeps pointing at the one
	 * dialog on screen.
	 */
	public void showModelLoadingDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new ModelLoadingDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * Clears the slot even when the dialog was not showing, so the next showLoadingDialog or
	 * showHelpDialog builds a fresh view.
	 */
	public void dismissCurrentDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		mCurrentDialog = null;
	}

	public void showWebsiteCaptureDialog() {
		dismissCurrentDialog();
		mCurrentDialog = new WebsiteCaptureDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * With an empty path, the current dialog is dismissed and nothing new is shown.
	 */
	public void showAudioCaptureDialog(String audioPathName) {
		dismissCurrentDialog();
		if (!TextUtils.isEmpty(audioPathName)) {
			mCurrentDialog = new AudioCaptureDialog(this, audioPathName);
			mCurrentDialog.show();
		}
	}

	/**
	 * Pauses the button player but keeps mIsPlayingAudio set so onResume can resume it. The
	 * accelerometer is unregistered while the screen is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mIsPlayingAudio) {
			pauseAudio();
		}
		mSensorManager.unregisterListener(mAccelerometerListener);
	}

	/**
	 * Releases the camera only once Unity has reported initialization. onStart restarts it under
	 * the same condition.
	 */
	@Override
	protected void onStop() {
		mIsStop = true;
		MXRApplication application = (MXRApplication) getApplication();
		if (application.getIsUnityInit()) {
			mclCamera.getInstance(this).Release();
		}
		super.onStop();
	}

	/**
	 * The hardware menu key triggers one manual camera autofocus; the key is still passed on to
	 * the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mclCamera.getInstance(this).autoFocus();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 关闭所有识别到的events
	 */
	private void noResponseEvents() {
		// Walks the list backwards because noResponseEvent removes each key from mCurrentEventIDs
		// during the loop. A forward index would skip the entry after each removal.
		if (mCurrentEventIDs != null && mCurrentEventIDs.size() > 0) {
			for (int i = mCurrentEventIDs.size() - 1; i >= 0; i--) {
				String eventKey = mCurrentEventIDs.get(i);
				if (!TextUtils.isEmpty(eventKey)) {
					noResponseEvent(eventKey);
				}
			}
		}
	}

	/**
	 * 关闭识别到的event
	 * 
	 * @param eventKeyID
	 */
	public void noResponseEvent(String eventKeyID) {
		// ARUtil closes the event using the full event map; the key is then forgotten so
		// resetState will not close it again.
		if (TextUtils.isEmpty(eventKeyID)) {
			return;
		}
		ARUtil.getInstance().noResponseEvent(eventKeyID, mEvents);
		if (mCurrentEventIDs != null) {
			mCurrentEventIDs.remove(eventKeyID);
		}
	}

	/**
	 * 触发event事件
	 * 
	 * @param eventKeyID
	 */
	public void responseEvent(String eventKeyID, HashMap<String, BaseEvent> events) {
		// Fires the event through ARUtil and then records its key, without duplicates, so
		// resetState can close it later.
		if (TextUtils.isEmpty(eventKeyID) || events == null) {
			return;
		}
		ARUtil.getInstance().responseEvent(MXRARActivity.this, eventKeyID, events);
		addCurrentEvent(eventKeyID);
	}

	/**
	 * 弹出事件，比如点击按钮事件，单个页面里只能有一个按钮被点击
	 * 
	 * @param eventKey
	 * @return 返回弹出的集合
	 */
	public ArrayList<String> popEvents(String eventKey) {
		// Returns the recorded keys other than eventKey, leaving out any key that contains
		// DE_EVENT_TRACKED. It returns null when eventKey is empty or nothing was ever recorded.
		// For example, recorded [x, y] with key y gives [x]. The list itself is not changed;
		// callers close the returned keys.
		ArrayList<String> tmpIDs = null;
		if (TextUtils.isEmpty(eventKey) || mCurrentEventIDs == null) {
			return tmpIDs;
		}
		tmpIDs = new ArrayList<String>();
		for (String eventID : mCurrentEventIDs) {
			if (!eventID.contains(MXRConstant.DE_EVENT_TRACKED)) {
				if (!eventKey.equals(eventID)) {
					tmpIDs.add(eventID);
				}
			}
		}
		return tmpIDs;
	}

	/**
	 * 根据识别图index拿到事件，触发event事件
	 * 
	 * @param markerIndex
	 */
	public void responseTrackedEventByIndex(int markerIndex) {
		// The key has the form "<DE_EVENT_TRACKED>+<markerID>". It is fired directly through
		// ARUtil and not recorded, so resetState does not close it.
		Marker marker = getMarkerByIndex(markerIndex);
		if (marker != null) {
			String eventKey = MXRConstant.EVENT_TYPE.DE_EVENT_TRACKED + "+" + marker.getMarkerID();
			ARUtil.getInstance()
					.responseEvent(MXRARActivity.this, eventKey, mEvents);
		}
	}

	/**
	 * 扫描图
	 */
	private void setScanDotsView(boolean isFirst) {
		if (mOnLineReadFragment != null) {
			mOnLineReadFragment.setScanDotsView(isFirst);
		}
	}

	/**
	 * 扫描图刷新
	 */
	private void refreshScanDotsView() {
		if (mOnLineReadFragment != null) {
			mOnLineReadFragment.refreshScanDotsView();
		}
	}

	/**
	 * 返回指定位置的Marker
	 * 
	 * @param index
	 * @return
	 */
	public Marker getMarkerByIndex(int index) {
		// Looks up the content (temp) list. It returns null when the list is empty or the index is
		// at or past its end.
		if (mTempMarkers != null && mTempMarkers.size() > 0) {
			if (index < mTempMarkers.size()) {
				return mTempMarkers.get(index);
			}
		}
		return null;
	}

	/**
	 * OnLine即Explore
	 */
	public void responseExploreClick() {
		// The tab icon and mReadType are updated before setTabSelection, because setTabSelection
		// chooses the fragment from mReadType.
		setOnlineReadFragmentView();
		mReadType = MXRConstant.READ_TYPE.ONLINE;
		setTabSelection();
	}

	/**
	 * 乐读点击事件
	 */
	private void responseReadThroughClick() {
		// Course ID maps to a resource ID through getCourses, and that maps to a file path through
		// getResources. The "path" extra is left out when the resource ID is empty, but
		// "read_name" is sent whenever the page has a course ID.
		DataStatistics.getInstance(this).pressReadThrough();
		Marker marker = getMarkerByIndex(mCurrentMarkerIndex);
		if (marker != null && marker.getPage() != null) {
			resetState();
			Intent intent = new Intent();
			intent.setClass(this, ReadThroughActivity.class);
			String courseID = marker.getPage().getCourseID();
			if (!TextUtils.isEmpty(courseID)) {
				String resourceID = XMLParse.getInstance().getCourses()
						.get(courseID);
				if (!TextUtils.isEmpty(resourceID)) {
					String path = XMLParse.getInstance().getResources()
							.get(resourceID);
					intent.putExtra("path", path);
				}
				intent.putExtra("read_name", courseID);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onClick(final View view) {

		if (view == null) {
			return;
		}

		// This 400 ms debounce shares mClickTime with the 3D button listener, so a tap on either
		// kind within 400 ms of the last accepted one is ignored.
		if (System.currentTimeMillis() - mClickTime < 400) {
			return;
		}

		mClickTime = System.currentTimeMillis();

		switch (view.getId()) {
		case R.id.iv_online_read: // Click Read
			// Re-selecting the active tab does nothing.
			if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
				return;
			}
			if (mOffLineReadFragment != null) {
				mOffLineReadFragment.resetData();
			}
			responseExploreClick();
			break;
		case R.id.iv_offline_read: // Click OffLine
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				return;
			}
			dismissCurrentDialog();
			setOfflineReadFragmentView();
			mReadType = MXRConstant.READ_TYPE.OFFLINE;
			setTabSelection();
			break;
		case R.id.iv_test_bank:// Click Second
			if (mReadType == MXRConstant.READ_TYPE.TEST_BANK) {
				return;
			}
			if (mOffLineReadFragment != null) {
				mOffLineReadFragment.resetData();
			}
			setTestBankFragmentView();
			mReadType = MXRConstant.READ_TYPE.TEST_BANK;
			setTabSelection();
			break;
		case R.id.iv_back: // Click Back
			finishActivity();
			break;
		case R.id.iv_show_page: // Click show page index
			if (mOffLineReadFragment != null) {
				mOffLineReadFragment.resetCustomButtonIfNeeded();
			}
			resetState();
			if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
				if (mOffLineReadFragment != null) {
					showPageIndex(mOffLineReadFragment.getPageShowView());
				}
			} else if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
				if (mOnLineReadFragment != null) {
					showPageIndex(mOnLineReadFragment.getPageShowView());
				}
			}
			break;
		case R.id.iv_tts:
			responseReadThroughClick();
			break;
		case R.id.btn_image_actual:
			// The capture activity writes into the marker folder, built as book path plus marker
			// ID, which is created first. Its result goes to the offline fragment, because that
			// fragment starts it.
			if (mOffLineReadFragment != null) {
				if (mclCamera.isCameraWorking()) {
					mclCamera.getInstance(this).Release();
				}
				String imagePath = getMarkerPathByIndex(mOffLineReadFragment
						.getOffLineMarkerIndex());
				if (!TextUtils.isEmpty(imagePath)) {
					FileOperator.newFolder(imagePath);
					Intent intent = new Intent();
					intent.setClass(MXRARActivity.this,
							ImageCaptureActivity.class);
					intent.putExtra("path", imagePath);
					mOffLineReadFragment.startActivityForResult(intent,
							LOCAL_PICTURE);
				}
			}
			showAddImageDisappearAni();
			break;
		// The system picker's result returns to this activity's onActivityResult under
		// LOCAL_PICTURE; the sheet is hidden whether or not a picker was found.
		case R.id.btn_image_local:
			Intent pickImageIntent = null;
			try {
				pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickImageIntent.setType("image/*");
				startActivityForResult(pickImageIntent, LOCAL_PICTURE);
			} catch (ActivityNotFoundException e) {
				Log.e("Iyike",
						"Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}
			showAddImageDisappearAni();
			break;
		case R.id.btn_image_cancel:
			showAddImageDisappearAni();
			break;
		case R.id.btn_video_actual:// Shot
			if (mOffLineReadFragment != null) {
				if (mclCamera.isCameraWorking()) {
					mclCamera.getInstance(this).Release();
				}
				String videoPath = getMarkerPathByIndex(mOffLineReadFragment
						.getOffLineMarkerIndex());
				if (!TextUtils.isEmpty(videoPath)) {
					FileOperator.newFolder(videoPath);
					Intent intent = new Intent();
					intent.setClass(MXRARActivity.this,
							VideoCaptureActivity.class);
					intent.putExtra("path", videoPath);
					mOffLineReadFragment.startActivityForResult(intent, MXRConstant.REQUEST_CODE_FOR_VIDEO);
				}
			}
			showAddVideoDisappearAni();
			break;
		case R.id.btn_video_local:
			Intent selectIntent = null;
			try {
				selectIntent = new Intent(Intent.ACTION_GET_CONTENT);
				selectIntent.setType("video/*");
				startActivityForResult(selectIntent, LOCAL_MIDEA);
			} catch (ActivityNotFoundException e) {
				Log.e("Iyike",
						"Intent.ACTION_GET_CONTENT ActivityNotFoundException error");
			}
			showAddVideoDisappearAni();
			break;
		case R.id.btn_video_cancel:
			showAddVideoDisappearAni();
			break;
		case R.id.ll_down:
			mDrawer.animateClose();
			break;
		// Going is allowed only when the dialled number is a known page (see canGoPage); otherwise
		// a not-found toast replaces the current dialog.
		case R.id.iv_go:
			if (canGoPage()) {
				goOffLinePage();
			} else {
				showToastDialog(getString(R.string.not_find_page));
			}
			break;
		case R.id.fl_ugc_help1:
		case R.id.fl_ugc_help2:
		case R.id.fl_ugc_help3:
			// 点击UGC帮助
			dismissCurrentDialog();
			break;
		}
	}

	private void goOffLinePage() {
		// The marker index is resolved before the switch. When no marker has the page it is 0, the
		// first marker. On the test-bank tab only the index changes and no view is updated.
		mCurrentMarkerIndex = getMarkerIndexByPageIndex();
		switch (mReadType) {
		case ONLINE:
			setOfflineReadFragmentView();
			mReadType = MXRConstant.READ_TYPE.OFFLINE;
			animateClose();
			setTabSelection();
			break;
		case OFFLINE:
			animateClose();
			if (mOffLineReadFragment != null) {
				mOffLineReadFragment.setShowContent(mCurrentMarkerIndex);
			}
			break;
		}
	}

	/**
	 * Returns the position in mTempMarkers of the first marker whose page matches
	 * mCurrentPageIndex, or 0 when none matches or the list is empty.
	 */
	private int getMarkerIndexByPageIndex() {
		int index = 0;
		if (mTempMarkers != null && mTempMarkers.size() > 0) {
			int tmpIndex = -1;
			for (Marker marker : mTempMarkers) {
				tmpIndex++;
				if (marker != null && marker.getPage() != null) {
					if (marker.getPage().getPageIndex() == mCurrentPageIndex) {
						return tmpIndex;
					}
				}
			}
		}
		return index;
	}

	/**
	 * After loading, mTempPageIndexs already holds the global list whenever its own list was
	 * empty, so the mPageIndexs fallback matters only before loading finishes.
	 */
	private boolean canGoPage() {
		if (mTempPageIndexs != null && mTempPageIndexs.size() > 0) {
			for (int tmpIndex : mTempPageIndexs) {
				if (tmpIndex == mCurrentPageIndex) {
					return true;
				}
			}
		} else if (mPageIndexs != null && mPageIndexs.size() > 0) {
			for (int tmpIndex : mPageIndexs) {
				if (tmpIndex == mCurrentPageIndex) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Safe to call from the loading thread. mHandler was created on the UI thread when the
	 * activity was constructed, so handleMessage runs there.
	 */
	public void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		mHandler.sendMessage(message);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages arriving between onStop and the next onStart are dropped, not queued. A
			// LOADING_COMPLETED or DOWNLOAD_ERROR posted while stopped is sent again from onStart.
			if (mIsStop || msg == null) {
				if (msg != null && (msg.what == LOADING_COMPLETED || msg.what == DOWNLOAD_ERROR)) {
					mPendingLoadResult = msg.what;
				}
				return;
			}
			switch (msg.what) {
			case LOADING_COMPLETED:
				mRootView.setVisibility(View.VISIBLE);
				// The page number is split into a hundreds wheel and a 0–99 wheel. A maximum of
				// 235 gives hundreds 0..2 and lower 0..99. A maximum of 48 hides the hundreds
				// wheel at 0 and limits the lower wheel to 1..48.
				if (mMaxPageIndex >= 100) {
					if (mHundredsPicker != null) {
						mHundredsPicker.setMinValue(0);
						mHundredsPicker.setMaxValue(mMaxPageIndex / 100);
						mBelowHundredPicker.setMinValue(0);
						mBelowHundredPicker.setMaxValue(99);
					}
				} else {
					if (mHundredsPicker != null) {
						mHundredsPicker.setMinValue(0);
						mHundredsPicker.setMaxValue(0);
						mHundredsPicker.setVisibility(View.GONE);
						mBelowHundredPicker.setMinValue(1);
						// Here the maximum is below 100, so the remainder is the maximum itself.
						mBelowHundredPicker.setMaxValue(mMaxPageIndex % 100);
					}
				}
				// The page popup can only be built now, because its adapter needs mPageIndexs;
				// this must happen before any showPageIndex call.
				initPageIndexData();
				// A completed load always opens on the online tab.
				responseExploreClick();
				break;
			case TTS_APPEAR:
				if (mReadType == MXRConstant.READ_TYPE.ONLINE
						&& mOnLineReadFragment != null && mEvents != null) {
					mOnLineReadFragment.startTTSAnimDrawable();
				}
				break;
			case SHOW_SCAN_DOT:
				if (mReadType == MXRConstant.READ_TYPE.ONLINE) {
					refreshScanDotsView();
				}
				break;
			case DOWNLOAD_ERROR:
				dismissCurrentDialog();
				// The error toast stays for 5000 ms, and the activity finishes 6000 ms after the
				// message arrives.
				mCurrentDialog = MethodUtil.getInstance().showToast(
						MXRARActivity.this,
						getString(R.string.download_error), 5000);
				mRootView.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 6000);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Teardown order: stop autofocus, record reading time, stop the online timer, close popup
		// and dialog, stop recording, close events and audio, clear parsed data and bitmaps, and
		// quit the Unity player last before super.
		enableCameraAutoFocus(false);
		// mIntoTime is set in onResume, so 0 means the screen was never resumed and no reading
		// time is recorded.
		if (mIntoTime != 0) {
			DataStatistics.getInstance(this).statisticsRead(mBook.getGUID(),
					mIntoTime);
			mIntoTime = 0;
		}
		if (mOnLineReadFragment != null) {
			mOnLineReadFragment.stopTimer();
		}
		dismissPopupWindow();
		dismissCurrentDialog();
		releaseUGCRecord();
		resetState();
		clearArrays();
		clearPhotos();
		mIsPlayingAudio = false;
		if (mOnLineReadFragment != null
				&& mOnLineReadFragment.getUnityPlayer() != null) {
			mOnLineReadFragment.getUnityPlayer().quit();
		}
		super.onDestroy();
	}

	/**
	 * 清除所有的数据
	 */
	private void clearArrays() {
		// Empties the maps and the page list in place, then asks XMLParse to clear its own data.
		if (mResources != null) {
			mResources.clear();
		}
		if (mEvents != null) {
			mEvents.clear();
		}
		if (mPageIndexs != null) {
			mPageIndexs.clear();
		}
		XMLParse.getInstance().clearAll();
	}

	/**
	 * 添加当前被触发的事件，用来一次性关闭所有事件
	 * 
	 * @param eventKeyID
	 */
	private void addCurrentEvent(String eventKeyID) {
		// Keeps each key once, so noResponseEvents closes each event a single time.
		if (mCurrentEventIDs == null) {
			mCurrentEventIDs = new ArrayList<String>();
		}
		if (!mCurrentEventIDs.contains(eventKeyID)) {
			mCurrentEventIDs.add(eventKeyID);
		}
	}

	public void finishActivity() {
		// Custom button state in the offline fragment is reset before events and audio are closed
		// and the activity finishes.
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.resetCustomButtonIfNeeded();
		}
		resetState();
		finish();
	}

	/**
	 * 根据识别图index刷新显示
	 * isOnLineView代表是否来自Online的识别
	 * 
	 * @param markerIndex
	 */
	public void setPageNavByMarkerIndex(int markerIndex, boolean isOnLineView) {
		// Online indexes refer to mMarkers and are turned into a position in mTempMarkers by
		// marker ID, which is 0 when the ID is missing. Offline indexes are already content
		// positions. For example, Unity reports 5 for a marker at content position 2, so
		// mCurrentMarkerIndex becomes 2. A marker without a page passes page -1.
		if (mMarkers == null) {
			mMarkers = XMLParse.getInstance().getMarkers();
		}
		if (mTempMarkers == null) {
			mTempMarkers = XMLParse.getInstance().getTempMarkers();
		}
		ArrayList<Marker> tempMarker = null;
		if (isOnLineView) {
			tempMarker = mMarkers;
		} else {
			tempMarker = mTempMarkers;
		}
		Marker marker = tempMarker.get(markerIndex);
		if (isOnLineView && marker != null) {
			mCurrentMarkerIndex = getMarkerIndexByID(marker.getMarkerID());
		} else {
			mCurrentMarkerIndex = markerIndex;
		}
		if (marker.getPage() != null) {
			setPageNavByPageIndex(marker.getPage().getPageIndex(), isOnLineView);
		} else {
			setPageNavByPageIndex(-1, isOnLineView);
		}
	}

	/**
	 * 根据页面的index刷新页面
	 * 
	 * @param pageIndex
	 */
	private void setPageNavByPageIndex(int pageIndex, boolean isOnLineView) {
		// Also called before loading has stored the lists, so they are fetched from XMLParse on
		// demand.
		if (mPageIndexs == null) {
			mPageIndexs = XMLParse.getInstance().getPageIndexs();
		}
		if (mTempPageIndexs == null) {
			mTempPageIndexs = XMLParse.getInstance().getTempPageIndexs();
		}
		// The pickers follow the page, e.g. 134 sets hundreds to 1 and the lower wheel to 34.
		mHundredsPicker.setValue(pageIndex / 100);
		mBelowHundredPicker.setValue(pageIndex % 100);
		mCurrentPageIndex = pageIndex;
		setSlidingPage();
		ArrayList<Integer> tempPageIndexs = null;
		if (isOnLineView) {
			tempPageIndexs = mPageIndexs;
		} else {
			tempPageIndexs = mTempPageIndexs;
		}
		// An unknown page (-1) or an empty list resets both fragments to their default navigation.
		if (tempPageIndexs == null || tempPageIndexs.size() <= 0
				|| pageIndex < 0) {
			if (mOffLineReadFragment != null) {
				mOffLineReadFragment.setDefaultPageNav();
			}
			if (mOnLineReadFragment != null) {
				mOnLineReadFragment.setDefaultPageNav();
			}
			return;
		}
		boolean isInList = false;
		int index = -1;
		for (Integer tmpPageIndex : tempPageIndexs) {
			index++;
			if (tmpPageIndex != null && tmpPageIndex == pageIndex) {
				isInList = true;
				break;
			}
		}
		// next keeps the position found in the chosen list, which for online navigation is the
		// global list given to the online fragment.
		int next = index;
		boolean isInTempList = isInList;
		// Online navigation also searches the content list so the offline fragment gets a content
		// position. For example, page 12 at global position 5 and content position 3 gives the
		// online fragment 5 and the offline fragment 3.
		if (isOnLineView) {
			index = -1;
			isInTempList = false;
			for (Integer tmpPageIndex : mTempPageIndexs) {
				index++;
				if (tmpPageIndex != null && tmpPageIndex == pageIndex) {
					isInList = true;
					isInTempList = true;
					break;
				}
			}
		}
		if (isInList) {
			if (mOffLineReadFragment != null) {
				// The offline fragment gets a temp-list position when the page is in that list,
				// else the default nav. The online fragment gets
				// the global-list position and is only updated for online-originated navigation.
				if (isInTempList) {
					mOffLineReadFragment.setPageNav(index, mTempPageIndexs);
				} else {
					mOffLineReadFragment.setDefaultPageNav();
				}
			}
			if (mOnLineReadFragment != null && isOnLineView) {
				mOnLineReadFragment.setPageNav(next, mPageIndexs);
			}
			return;
		}
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.setDefaultPageNav();
		}
		if (mOnLineReadFragment != null) {
			mOnLineReadFragment.setDefaultPageNav();
		}
	}

	/**
	 * Orange marks a number that is a real page in the global list; any other number is black.
	 */
	private void setSlidingPage() {
		if (isInPageIndex(mCurrentPageIndex)) {
			mPageView.setTextColor(getResources().getColor(R.color.orange));
		} else {
			mPageView.setTextColor(getResources().getColor(R.color.black));
		}
		mPageView.setText(String.valueOf(mCurrentPageIndex));
	}

	public void setViewInTracked() {
		setView4TrackedRelation(true);
	}

	public void setViewInUnTracked() {
		setView4TrackedRelation(false);
	}

	/**
	 * Only the online fragment reacts to tracking changes; in the other modes this does nothing.
	 */
	private void setView4TrackedRelation(boolean trackedState) {
		switch (mReadType) {
		case ONLINE:
			if (mOnLineReadFragment != null) {
				mOnLineReadFragment.setTrackState(trackedState);
			}
			break;
		case OFFLINE:
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In offline mode, touches also go to the offline fragment's gesture detector; the event
		// is still passed to the default handling afterwards.
		if (mOffLineReadFragment != null
				&& mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			mOffLineReadFragment.getGestureDetector().onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 添加按钮，需要判断添加的按钮是自定义还是预定义<br>
	 * 预定义的按钮需要根据ActionType设置背景<br>
	 * 自定义的按钮则不通过ActionType
	 * 
	 * @param button3D
	 */
	@Override
	public void addView(final Button3D button3D) {

		if (button3D == null) {
			return;
		}

		// The Button3D is stored as the view's tag, and resetCurrentAudioView and
		// playCurrentViewAnim read it back. Non-custom buttons show their image from mResources,
		// or an action-type icon when it is missing. Custom buttons get a background by action
		// type. Every button gets the default square size.
		final ImageView buttonImage = new ImageView(this);
		buttonImage.setTag(button3D);
		Size size = new Size(mDefaultButtonSize, mDefaultButtonSize);
		if (!button3D.isCustom() && mResources != null) {
			String imagePath = mResources.get(button3D.getImageID());
			if (!TextUtils.isEmpty(imagePath)) {
				Bitmap bitmap = ARUtil.getInstance().createUnchangedImage(
						imagePath);
				if (bitmap != null) {
					buttonImage.setImageBitmap(bitmap);
				} else {
					setUnknowImage(buttonImage, button3D);
				}
			} else {
				setUnknowImage(buttonImage, button3D);
			}
			buttonImage.setPadding(mImagePadding, mImagePadding, mImagePadding,
					mImagePadding);
			buttonImage.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (button3D.isCustom()) {
			switch (button3D.getActionType()) {
			case DE_ACTION_WEBSITE:
				buttonImage.setBackgroundResource(R.drawable.select_btn_custom_link);
				break;
			case DE_ACTION_AUDIO:
				buttonImage.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			case DE_ACTION_2D_VIDEO:
				buttonImage.setBackgroundResource(R.drawable.select_btn_custom_video);
				break;
			case DE_ACTION_2D_IMAGE:
				buttonImage.setBackgroundResource(R.drawable.select_btn_custom_image);
				break;
			case DE_ACTION_3D_MODEL:
			case DE_ACTION_3D_BUTTON:
			case UN_KNOW:
				// Custom 3D and unknown action types reuse the custom audio icon.
				buttonImage.setBackgroundResource(R.drawable.select_btn_custom_audio);
				break;
			}
		} else {
			// Reached only for a non-custom button while mResources is still null.
			buttonImage.setBackgroundResource(R.drawable.select_btn_default_audio);
		}

		buttonImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Same 400 ms debounce and shared mClickTime as the activity's onClick.
				if (System.currentTimeMillis() - mClickTime < 400) {
					return;
				}

				mClickTime = System.currentTimeMillis();

				if (button3D.isCustom()) {
					clickCustomButton3D(button3D, view);
				} else {
					clickDefaultButton3D(button3D, view);
				}
			}
		});

		// The view is handed over only in offline mode with the fragment present; otherwise it is
		// dropped.
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE
				&& mOffLineReadFragment != null) {
			mOffLineReadFragment.addView(button3D, buttonImage, size);
		}
	}

	/**
	 * The previous audio button's icon is reset first. For audio, this view is marked for the
	 * playing animation and the kind is set to CUSTOM so responseClick can stop it. 3D and unknown
	 * types do nothing here.
	 */
	public void clickCustomButton3D(Button3D button3D, View view) {
		if (button3D == null || view == null) {
			return;
		}
		resetCurrentAudioView();
		switch (button3D.getActionType()) {
		case DE_ACTION_WEBSITE:
			showWebsite(button3D.getUrl());
			break;
		case DE_ACTION_AUDIO:
			setCurrentAudioView((ImageView) view);
			setAudioType(MXRConstant.AUDIO_TYPE.CUSTOM);
			playAudio(button3D.getUrl(), button3D.getID());
			break;
		case DE_ACTION_2D_VIDEO:
			showVideo(button3D.getUrl());
			break;
		case DE_ACTION_2D_IMAGE:
			showImage(button3D.getUrl());
			break;
		}
	}

	/**
	 * Side = image size × scale × mScaleFactor, using x for width and z for height. With a default
	 * of 100, a width of 250 gives 200×200, a width of 40 gives 50×50, and 120×80 is kept as is.
	 * The larger-side clamp is checked first, so 250×30 gives 200×200. A zero side gives the
	 * default, and null input gives null.
	 */
	private Size getButtonSizeForNewBook(Size imageSize, Vector3D scaleV3) {
		Size size = null;
		if (imageSize != null && scaleV3 != null) {
			int width = (int) (imageSize.getWidth() * scaleV3.getX() * mScaleFactor);
			int height = (int) (imageSize.getHeight() * scaleV3.getZ() * mScaleFactor);
			size = new Size();
			if (width != 0 && height != 0) {
				// 不然就太大了
				if ((width > mDefaultButtonSize && width > mDefaultButtonSize
						* MAX_SCALE)
						|| (height > mDefaultButtonSize && height > mDefaultButtonSize
								* MAX_SCALE)) {
					size.setWidth(mDefaultButtonSize * MAX_SCALE);
					size.setHeight(mDefaultButtonSize * MAX_SCALE);
				} else if ((width < mDefaultButtonSize && width < mDefaultButtonSize / 2)
						|| (height < mDefaultButtonSize && height < mDefaultButtonSize / 2)) {
					size.setWidth(mDefaultButtonSize / 2);
					size.setHeight(mDefaultButtonSize / 2);
				} else {
					size.setWidth(width);
					size.setHeight(height);
				}
			} else {
				size.setWidth(mDefaultButtonSize);
				size.setHeight(mDefaultButtonSize);
			}
		}
		return size;
	}

	/**
	 * 3D-button and unknown action types leave the image unset.
	 */
	private void setUnknowImage(ImageView imageView, Button3D button3D) {
		if (imageView == null || button3D == null) {
			return;
		}

		switch (button3D.getActionType()) {
		case DE_ACTION_WEBSITE:
			imageView.setImageResource(R.drawable.select_btn_default_link);
			break;
		case DE_ACTION_AUDIO:
			imageView.setImageResource(R.drawable.select_btn_default_audio);
			break;
		case DE_ACTION_2D_VIDEO:
			imageView.setImageResource(R.drawable.select_btn_default_video);
			break;
		case DE_ACTION_2D_IMAGE:
			imageView.setImageResource(R.drawable.select_btn_default_image);
			break;
		case DE_ACTION_3D_MODEL:
			imageView.setImageResource(R.drawable.select_btn_default_model);
			break;
		}

	}

	/**
	 * A custom button keeps its reference and gets its static icon back. A default button loses
	 * its background, gets its padding restored, and is forgotten.
	 */
	public void resetCurrentAudioView() {
		if (mCurrentAudioView == null || mCurrentAudioView.getTag() == null
				|| !(mCurrentAudioView.getTag() instanceof Button3D)) {
			return;
		}
		Button3D button3d = (Button3D) mCurrentAudioView.getTag();
		if (button3d.isCustom()) {
			mCurrentAudioView.setBackgroundResource(R.drawable.select_btn_custom_audio);
		} else {
			mCurrentAudioView.setBackgroundResource(R.drawable.alpha);
			mCurrentAudioView.setPadding(mImagePadding, mImagePadding,
					mImagePadding, mImagePadding);
			mCurrentAudioView = null;
		}
	}

	public void setCurrentAudioView(ImageView currentView) {
		mCurrentAudioView = currentView;
	}

	public View getCurrentAudioView() {
		return mCurrentAudioView;
	}

	/**
	 * Swaps in the custom or default animation drawable, matching the tagged Button3D, and starts
	 * it.
	 */
	public void playCurrentViewAnim() {
		if (mCurrentAudioView == null || mCurrentAudioView.getTag() == null
				|| !(mCurrentAudioView.getTag() instanceof Button3D)) {
			return;
		}
		Button3D button3d = (Button3D) mCurrentAudioView.getTag();
		if (button3d.isCustom()) {
			mCurrentAudioView.setBackgroundResource(R.drawable.animation_custom_audio);
		} else {
			mCurrentAudioView.setBackgroundResource(R.drawable.animation_default_audio);
		}
		ARUtil.getInstance().startAnimDrawable(mCurrentAudioView);
	}

	/**
	 * 播放预定义音频
	 */
	@Override
	public void playAudio(Audio audio) {
		// Works as a toggle. A different clip ID first stops and releases the current one. Then a
		// missing player is created, prepared and started; a playing player is paused; a paused
		// player resumes. Tapping the same clip twice therefore pauses and then resumes it.
		if (!TextUtils.isEmpty(mAudioID) && !mAudioID.equals(audio.getAudioID())) {
			stopAudio(false);
		}

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							stopAudio(true);
						}
					});
			try {
				// The file path comes from the resource map by audio ID. prepare() runs
				// synchronously on the UI thread.
				mMediaPlayer.setDataSource(mResources.get(audio.getAudioID()));
				if (audio.isLoop()) {
					mMediaPlayer.setLooping(true);
				} else {
					mMediaPlayer.setLooping(false);
				}
				mMediaPlayer.setVolume(0.8f, 0.8f);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mIsPlayingAudio = true;
				// mAudioID is only recorded once playback has started. A failed prepare leaves it
				// cleared.
				mAudioID = audio.getAudioID();
				playCurrentViewAnim();
			} catch (Exception e) {
				// Any failure in setup releases the half-built player through stopAudio, so the
				// next tap starts from scratch.
				stopAudio(true);
			}
		} else if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mIsPlayingAudio = false;
			stopAllAudioAnimation();
		} else {
			mMediaPlayer.start();
			playCurrentViewAnim();
			mIsPlayingAudio = true;
		}
	}

	/**
	 * 自定义播放音频
	 * 
	 * @param url
	 * @param audioID
	 */
	public void playAudio(String url, String audioID) {
		// Same toggle as the Audio overload, but it plays the URL directly and never loops.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(audioID)) {
			return;
		}
		// 当前播放的音频和当前点击的音频不是同一个
		if (!TextUtils.isEmpty(mAudioID) && !mAudioID.equals(audioID)) {
			stopAudio(false);
		}

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							stopAudio(true);
						}
					});
			try {
				mMediaPlayer.setDataSource(url);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setVolume(0.8f, 0.8f);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mIsPlayingAudio = true;
				mAudioID = audioID;
				playCurrentViewAnim();
			} catch (Exception e) {
				stopAudio(true);
			}
		} else if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mIsPlayingAudio = false;
			stopAllAudioAnimation();
		} else {
			mMediaPlayer.start();
			playCurrentViewAnim();
			mIsPlayingAudio = true;
		}
	}

	/**
	 * 资源音频播放，不需要刷新动画界面
	 * 
	 * @param resID
	 */
	public void playAudio(int resID) {
		// Always restarts the sound from the beginning on its own player, so short cues such as
		// the tracking sound do not disturb button audio in mMediaPlayer.
		stopResourceAudio();
		if (mResourceMediaPlayer == null) {
			mResourceMediaPlayer = MediaPlayer.create(this, resID);
			mResourceMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							stopResourceAudio();
						}
					});
			try {
				mResourceMediaPlayer.setLooping(false);
				mResourceMediaPlayer.setVolume(1f, 1f);
				mResourceMediaPlayer.start();
			} catch (IllegalArgumentException e) {
			} catch (SecurityException e) {
			} catch (IllegalStateException e) {
			} catch (Exception e) {
				stopResourceAudio();
			}
		}
	}

	@Override
	public void stopAudio(boolean isReset) {
		// In offline mode the button icon is reset only when isReset is true; in other modes Unity
		// is told to stop its audio animations if the online fragment exists. Both players are
		// then released.
		mIsPlayingAudio = false;
		mAudioID = null;
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			if (isReset) {
				resetCurrentAudioView();
			}
		} else {
			if (mOnLineReadFragment != null) {
				MsgStopAllAudioAnimation();
			}
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		stopResourceAudio();
	}

	private void stopResourceAudio() {
		if (mResourceMediaPlayer != null) {
			mResourceMediaPlayer.pause();
			mResourceMediaPlayer.stop();
			mResourceMediaPlayer.release();
			mResourceMediaPlayer = null;
		}
	}

	/**
	 * 停止所有动画
	 */
	private void stopAllAudioAnimation() {
		// Only in online mode is Unity told to stop its audio animations, and the message is
		// posted 300 ms after the pause.
		if (mReadType == MXRConstant.READ_TYPE.ONLINE
				&& mOnLineReadFragment != null) {
			mRootView.postDelayed(new Runnable() {

				@Override
				public void run() {
					MsgStopAllAudioAnimation();
				}
			}, 300);
		}
	}

	public boolean isPlayingAudio() {
		return mIsPlayingAudio;
	}

	@Override
	public void showImage(Image2D image2D) {
		// Unity is paused before the viewer opens; the image path comes from the resource map by
		// image ID.
		dismissCurrentDialog();
		pauseUnity();
		mCurrentDialog = new ImageViewDialog(this,
				mResources.get(image2D.getImageID()));
		mCurrentDialog.show();
	}

	/**
	 * Unlike the Image2D overload, this one also closes events and audio through resetState before
	 * showing the image.
	 */
	public void showImage(String imagePath) {
		if (!TextUtils.isEmpty(imagePath)) {
			pauseUnity();
			resetState();
			dismissCurrentDialog();
			mCurrentDialog = new ImageViewDialog(this, imagePath);
			mCurrentDialog.show();
		}
	}

	@Override
	public void hideImage(Image2D image2D) {
	}

	@Override
	public void showVideo(Video2D video2D) {
		dismissCurrentDialog();
		pauseUnity();
		mCurrentDialog = new VideoViewDialog(this,
				mResources.get(video2D.getVideoID()));
		mCurrentDialog.show();
	}

	public void showVideo(String videoPath) {
		if (!TextUtils.isEmpty(videoPath)) {
			pauseUnity();
			resetState();
			dismissCurrentDialog();
			mCurrentDialog = new VideoViewDialog(this, videoPath);
			mCurrentDialog.show();
		}
	}

	@Override
	public void hideVideo(Video2D video2D) {
	}

	@Override
	public void showModel(Model3D model3D) {
	}

	@Override
	public void hideModel(Model3D model3D) {
	}

	@Override
	public boolean isShowModel() {
		return false;
	}

	@Override
	public Model3D getModel3D() {
		return null;
	}

	@Override
	public void showWebsite(Website website) {
		String webPath = website.getLink();
		if (!TextUtils.isEmpty(webPath)) {
			pauseUnity();
			if (webPath.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(
						MXRARActivity.this, getString(R.string.url_error));
			} else {
				dismissCurrentDialog();
				if (!webPath.startsWith("http")) {
					webPath = "http://" + webPath;
				}
				mCurrentDialog = new WebsiteViewDialog(this, webPath);
				mCurrentDialog.show();
			}
		}
	}

	public void showWebsite(String webPath) {
		if (!TextUtils.isEmpty(webPath)) {
			pauseUnity();
			resetState();
			if (webPath.indexOf(".") == -1) {
				mCurrentDialog = MethodUtil.getInstance().showToast(
						MXRARActivity.this, getString(R.string.url_error));
			} else {
				dismissCurrentDialog();
				if (!webPath.startsWith("http")) {
					webPath = "http://" + webPath;
				}
				mCurrentDialog = new WebsiteViewDialog(this, webPath);
				mCurrentDialog.show();
			}
		}
	}

	@Override
	public void hideWebsite(Website website) {
	}

	@Override
	public void pauseAudio() {
		// Leaves mIsPlayingAudio unchanged so onResume knows whether to resume.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public void restartAudio() {
		// Resumes the existing button player and restarts the button animation; it does nothing
		// when no player exists.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			playCurrentViewAnim();
		}
	}

	public List<CustomBitmap> getPhotos() {
		return mPhotos;
	}

	/**
	 * 在调用Event事件之前调用，以保证在触发OnLine转Offline或Offline转OnLine事件
	 * 而UI需要恢复时
	 */
	public void resetState() {
		// Events are closed before audio stops; stopAudio(true) also resets the audio button icon
		// in offline mode.
		noResponseEvents();
		stopAudio(true);
	}

	@SuppressLint("UseValueOf")
	private void loadPhotos() {
		// Runs on the loading thread. Image files in the markers folder become CustomBitmap
		// entries with null bitmaps, keyed by the name before the first dot ("m3.v2.png" gives
		// "m3"). They are sorted by content index, and LOADING_COMPLETED is posted. An empty or
		// missing folder posts DOWNLOAD_ERROR instead.
		String pathName = mBookPath + MXRConstant.MARKERS_NAME;
		if (!TextUtils.isEmpty(pathName)) {
			File file = new File(pathName);
			if (file != null) {
				File[] fileList = file.listFiles(new FileNameSelector());
				if (fileList == null || fileList.length <= 0) {
					sendMessage(DOWNLOAD_ERROR);
					return;
				}
				for (File tmpFile : fileList) {
					if (tmpFile != null) {
						String[] fileName = tmpFile.getName().split("\\.");
						if (fileName != null && fileName.length > 0) {
							String markerID = fileName[0];
							// An ID missing from the content list maps to 0, so its photo sorts
							// together with the first marker.
							int markerIndex = getMarkerIndexByID(markerID);
							mPhotos.add(new CustomBitmap(markerIndex, markerID,
									null));
						}
					}
				}
				// Sorts by ascending marker index. Collections.sort is stable, so entries with
				// equal indexes keep their file-listing order.
				Collections.sort(mPhotos, new Comparator<Object>() {
					@Override
					public int compare(Object first, Object second) {
						int diff = 0;
						if (first instanceof CustomBitmap) {
							int firstIndex = ((CustomBitmap) first)
									.getMarkerIndex();
							int secondIndex = ((CustomBitmap) second)
									.getMarkerIndex();
							diff = new Integer(firstIndex).compareTo(new Integer(
									secondIndex));
						}
						return diff;
					}
				});
			}
		}
		sendMessage(LOADING_COMPLETED);
	}

	/**
	 * 获取本地MarkerIndex
	 * 
	 * @param markerID
	 * @return
	 */
	private int getMarkerIndexByID(String markerID) {
		// Returns the position of the first marker with this ID, or 0 when it is missing, which
		// cannot be told apart from the first marker.
		int markerIndex = 0;
		if (mTempMarkers == null || TextUtils.isEmpty(markerID)) {
			return markerIndex;
		}
		if (mTempMarkers.size() > 0) {
			int tmpIndex = 0;
			for (Marker tmpMarker : mTempMarkers) {
				if (tmpMarker != null
						&& markerID.equals(tmpMarker.getMarkerID())) {
					return tmpIndex;
				}
				tmpIndex++;
			}
		}
		return markerIndex;
	}

	/**
	 * Returns -1 when there is no marker at that position or the marker has no page.
	 */
	public int getMarkerPageIndexByIndex(int markerIndex) {
		Marker marker = getMarkerByIndex(markerIndex);
		if (marker != null && marker.getPage() != null) {
			return marker.getPage().getPageIndex();
		}
		return -1;
	}

	/**
	 * Lowercases with Locale.US so "JPG" matches "jpg" whatever the device locale is.
	 */
	private boolean isPicSupport(String suffixName) {
		if (TextUtils.isEmpty(suffixName) || EXTENSION_SUFFIX == null
				|| EXTENSION_SUFFIX.length <= 0) {
			return false;
		}

		for (String tmp : EXTENSION_SUFFIX) {
			if (!TextUtils.isEmpty(tmp)) {
				if (suffixName.toLowerCase(Locale.US).equals(tmp)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		// The camera restarts only after a real stop and after Unity has initialized. mIsStop is
		// cleared before a pending load result is resent, so mHandler accepts it.
		MXRApplication application = (MXRApplication) getApplication();
		if (application.getIsUnityInit() && mIsStop) {
			mclCamera.getInstance(this).Start();
		}
		mIsStop = false;
		if (mPendingLoadResult != 0) {
			sendMessage(mPendingLoadResult);
			mPendingLoadResult = 0;
		}
		super.onStart();
	}

	/**
	 * Shows the sheet over a black backdrop with a slide-in animation; the matching disappear
	 * method hides both immediately.
	 */
	public void showAddVideoAppearAni() {
		mParentVideoView.setVisibility(View.VISIBLE);
		mScreenBlack.setVisibility(View.VISIBLE);
		mParentVideoView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in));
	}

	private void showAddVideoDisappearAni() {
		mParentVideoView.clearAnimation();
		mParentVideoView.setVisibility(View.GONE);
		mScreenBlack.setVisibility(View.GONE);
	}

	public void showAddImageAppearAni() {
		mParentImageView.setVisibility(View.VISIBLE);
		mScreenBlack.setVisibility(View.VISIBLE);
		mParentImageView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in));
	}

	private void showAddImageDisappearAni() {
		mParentImageView.clearAnimation();
		mParentImageView.setVisibility(View.GONE);
		mScreenBlack.setVisibility(View.GONE);
	}

	/**
	 * The trailing separator lets callers append a file name directly. The result is null when
	 * there is no marker at that position.
	 */
	public String getMarkerPathByIndex(int markerIndex) {
		Marker marker = getMarkerByIndex(markerIndex);
		if (marker != null) {
			return mBookPath + File.separator
					+ marker.getMarkerID() + File.separator;
		}
		return null;
	}

	/**
	 * Keyed by page number, e.g. page 12 maps to 12.json in the customBtn folder. The result is
	 * null when the marker has no page.
	 */
	public String getJSONPath(int markerIndex) {
		int pageIndex = getMarkerPageIndexByIndex(markerIndex);
		if (pageIndex != -1) {
			return mCustomBtnPath + pageIndex + ".json";
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only RESULT_OK, and only while the offline fragment exists. Files go to the
		// folder of the offline fragment's current marker, which is created if missing. super is
		// always called at the end.
		if (resultCode == RESULT_OK) {
			if (mOffLineReadFragment == null) {
				return;
			}
			final String localPath = getMarkerPathByIndex(mOffLineReadFragment
					.getOffLineMarkerIndex());
			if (TextUtils.isEmpty(localPath)) {
				return;
			}
			File file = new File(localPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			Uri uri = null;
			switch (requestCode) {
			case LOCAL_MIDEA: {
				uri = data.getData();
				final String srcPath = ARUtil.getInstance()
						.getRealPathFromURI(MXRARActivity.this, data.getData());
				// Only MP4 files by suffix are accepted. Clips up to five minutes are copied under
				// a millisecond timestamp name and added as action type 1.
				if (srcPath.endsWith("mp4") || srcPath.endsWith("MP4")) {
					MediaPlayer medaPlayer = null;
					try {
						medaPlayer = new MediaPlayer();
						medaPlayer.setDataSource(MXRARActivity.this, uri);
						medaPlayer.prepare();
						medaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

									@Override
									public void onPrepared(MediaPlayer mp) {
										// 超过5分钟的视频不能添加
										if (mp.getDuration() > 5 * 60 * 1000) {
											showToastDialog("视频过长，无法添加");
										} else {
											try {
												String destPath = localPath
														+ System
																.currentTimeMillis()
														+ ".mp4";
												FileOperator.copyFile(srcPath,
														destPath);
												addCustomButton(destPath, 1);
											} catch (Exception e) {
												Log.e("Iyike",
														"onActivityResult Exception1 error.");
											}
										}
										mp.release();
									}
								});
					} catch (Exception e) {
						Log.e("Iyike",
								"onActivityResult Exception2 error.");
						if (medaPlayer != null) {
							medaPlayer.release();
						}
					}
				} else {
					showToastDialog("请选择MP4格式视频");
				}
			}
				break;
			case LOCAL_PICTURE: {
				String srcPath = ARUtil.getInstance().getRealPathFromURI(
						MXRARActivity.this, data.getData());
				// The suffix check is case-sensitive on "jpg" and "png". For example, photo.jpg is
				// copied to the marker folder as <millis>.jpg and added as action type 5.
				if (srcPath.endsWith("jpg") || srcPath.endsWith("png")) {
					String destPath = localPath + System.currentTimeMillis()
							+ (srcPath.endsWith("jpg") ? ".jpg" : ".png");
					try {
						FileOperator.copyFile(srcPath, destPath);
						addCustomButton(destPath, 5);
					} catch (Exception e) {
						Log.e("Iyike",
								"onActivityResult Exception3 error.");
					}
				} else {
					showToastDialog("请选择图片");
				}
			}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing when the offline fragment has not been created.
	 */
	public void addCustomButton(String path, int actionType) {
		if (mOffLineReadFragment != null) {
			mOffLineReadFragment.addCustomButton(path, actionType);
		}
	}

	/**
	 * Returns null outside offline mode or before the offline fragment exists.
	 */
	public String getOfflineMarkerID() {
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE
				&& mOffLineReadFragment != null) {
			return mOffLineReadFragment.getCurrentMarkerID();
		}
		return null;
	}

	public String getGUID() {
		if (mBook != null) {
			return mBook.getGUID();
		}
		return null;
	}

	public String getBookID() {
		if (mBook != null) {
			return mBook.getBookID();
		}
		return null;
	}

	public String getBookPath() {
		return mBookPath;
	}

	@SuppressLint("InflateParams")
	public void showHelpDialog(MXRConstant.HELP_TYPE helpType) {
		// Like showLoadingDialog, the view is chosen only when no dialog is held. Help dialogs can
		// be cancelled, and a tap on their root closes them through onClick.
		if (mCurrentDialog == null) {
			mCurrentDialog = new ARDialog(this);
			View view = null;
			switch (helpType) {
			case HELP_01: {
				view = LayoutInflater.from(this).inflate(
						R.layout.ugc_help1, null);
				View root = view.findViewById(R.id.fl_ugc_help1);
				root.setOnClickListener(this);
			}
				break;
			case HELP_02: {
				view = LayoutInflater.from(this).inflate(
						R.layout.ugc_help2, null);
				View root = view.findViewById(R.id.fl_ugc_help2);
				root.setOnClickListener(this);
			}
				break;
			case HELP_03: {
				view = LayoutInflater.from(this).inflate(
						R.layout.ugc_help3, null);
				View root = view.findViewById(R.id.fl_ugc_help3);
				root.setOnClickListener(this);
			}
				break;
			}
			mCurrentDialog.setContentView(view);
		} else if (mCurrentDialog.isShowing()) {
			return;
		}
		mCurrentDialog.setCancelable(true);
		mCurrentDialog.setCanceledOnTouchOutside(true);
		mCurrentDialog.show();
	}

	/**
	 * Replaces the current dialog with a toast; an empty message changes nothing.
	 */
	public void showToastDialog(String message) {
		if (!TextUtils.isEmpty(message)) {
			dismissCurrentDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(
					MXRARActivity.this, message);
		}
	}

	public void setAudioType(MXRConstant.AUDIO_TYPE audioType) {
		mAudioType = audioType;
	}

	/**
	 * Stops everything only when audio of the same kind is playing. For example, while a custom
	 * clip plays, a custom click resets state but a default click does not.
	 */
	public void responseClick(boolean isCustom) {
		if (mIsPlayingAudio) {
			if (isCustom) {
				if (mAudioType == MXRConstant.AUDIO_TYPE.CUSTOM) {
					resetState();
				}
			} else {
				if (mAudioType == MXRConstant.AUDIO_TYPE.DEFAULT) {
					resetState();
				}
			}
		}
	}

	/**
	 * Acts only in online mode with a Unity player present; resumeUnity has the same guard.
	 */
	public void pauseUnity() {
		if (mReadType == MXRConstant.READ_TYPE.ONLINE
				&& mOnLineReadFragment != null
				&& mOnLineReadFragment.getUnityPlayer() != null) {
			mOnLineReadFragment.getUnityPlayer().pause();
		}
	}

	public void resumeUnity() {
		if (mReadType == MXRConstant.READ_TYPE.ONLINE
				&& mOnLineReadFragment != null
				&& mOnLineReadFragment.getUnityPlayer() != null) {
			mOnLineReadFragment.getUnityPlayer().resume();
		}
	}

	/**
	 * true starts a new loop on every call; false stops the latest loop, which ends after its
	 * current sleep.
	 */
	public void enableCameraAutoFocus(boolean enableAutoFocus) {
		if (enableAutoFocus) {
			mAutoFocusCameraTask = new AutoFocusCameraTask();
			mAutoFocusCameraTask.execute();
		} else {
			if (mAutoFocusCameraTask != null && mAutoFocusCameraTask.isAutoFocus()) {
				mAutoFocusCameraTask.stopAutoFocus();
			}
		}
	}

	/**
	 * Read by getButtonSizeForNewBook. It stays 0 until set, and a zero factor gives the default
	 * button size.
	 */
	public void setScaleFactor(float scaleFactor) {
		mScaleFactor = scaleFactor;
	}

	public float getScaleFactor() {
		return mScaleFactor;
	}

	private void clickDefaultButton3D(Button3D button3D, View view) {
		if (button3D == null || view == null) {
			return;
		}

		// Event key format is "<DE_EVENT_TOUCH_BUTTON>+<buttonID>".
		String eventKey = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+"
				+ button3D.getID();

		// Other recorded events are closed before this one fires, so a page shows one button's
		// content at a time; events containing DE_EVENT_TRACKED stay open.
		ArrayList<String> poppedEvents = popEvents(eventKey);
		if (poppedEvents != null && poppedEvents.size() > 0) {
			for (String eventID : poppedEvents) {
				noResponseEvent(eventID);
			}
		}
		resetCurrentAudioView();
		if (mReadType == MXRConstant.READ_TYPE.OFFLINE) {
			// In offline mode, a button whose events include a 3D model switches to the online tab
			// instead of firing its event.
			boolean isEnterModel = ARUtil.getInstance()
					.hasModel3DAction(mEvents, button3D.getID());
			if (isEnterModel) {
				responseExploreClick();
				return;
			}
		}
		boolean hasAudio = ARUtil.getInstance().hasAudioAction(mEvents,
				button3D.getID());
		if (hasAudio) {
			setCurrentAudioView((ImageView) view);
			mAudioType = MXRConstant.AUDIO_TYPE.DEFAULT;
		} else {
			mAudioType = MXRConstant.AUDIO_TYPE.UN_KNOW;
		}
		responseEvent(eventKey, mEvents);
	}

	private void clickDefaultButton3DOnline(String btnID) {
		if (TextUtils.isEmpty(btnID)) {
			return;
		}
		String eventKey = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_BUTTON + "+"
				+ btnID;
		responseEvent(eventKey, mEvents);
	}

	private void clickModel3DOnline(String colliderID, String plyName) {
		if (TextUtils.isEmpty(colliderID) || TextUtils.isEmpty(plyName)) {
			return;
		}
		// Event key format is "<DE_EVENT_TOUCH_MODEL>+<colliderID>+<plyName>".
		String eventKey = MXRConstant.EVENT_TYPE.DE_EVENT_TOUCH_MODEL + "+"
				+ colliderID + "+" + plyName;
		responseEvent(eventKey, mEvents);
	}

	public Bitmap getShareBitmap() {
		// Built from the cover image on first request and cached until clearPhotos drops the
		// reference.
		if (mShareBitmap == null) {
			mShareBitmap = ARUtil.getInstance().createChangedImage(
					MXRConstant.COVER_IMAGE_PATH);
		}
		return mShareBitmap;
	}

	public boolean startUGCRecord(String audioPathName) {
		boolean isStartUGCRecord = true;
		if (TextUtils.isEmpty(audioPathName)) {
			isStartUGCRecord = false;
		} else {
			mMediaRecord = new MediaRecorder();
			// MediaRecorder needs its audio source before the output format, and the format before
			// the encoder, so these setters must keep this order. The bit rate is 44100 bits per
			// second. An empty path returns false without creating a recorder.
			mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecord
					.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mMediaRecord.setAudioEncodingBitRate(44100);
			mMediaRecord.setOutputFile(audioPathName);
			mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			try {
				mMediaRecord.prepare();
			} catch (IllegalStateException e) {
				isStartUGCRecord = false;
				Log.e("Iyike",
						"startUGCRecord IllegalStateException error");
			} catch (IOException e) {
				isStartUGCRecord = false;
				Log.e("Iyike",
						"startUGCRecord IOException error");
			}
			if (isStartUGCRecord) {
				mMediaRecord.start();
			} else {
				// 准备失败时不能启动录音，直接释放
				mMediaRecord.release();
				mMediaRecord = null;
			}
		}
		return isStartUGCRecord;
	}

	/**
	 * Returns false when no recording is active.
	 */
	public boolean stopUGCRecord() {
		boolean isStopSucceed = true;
		if (mMediaRecord != null) {
			mMediaRecord.stop();
			mMediaRecord.release();
			mMediaRecord = null;
		} else {
			isStopSucceed = false;
		}
		return isStopSucceed;
	}

	public void releaseUGCRecord() {
		if (mMediaRecord != null) {
			mMediaRecord.stop();
			mMediaRecord.release();
			mMediaRecord = null;
		}
	}

	private void setOnlineReadFragmentView() {
		// Each tab's focus method restores the previously highlighted tab icon to normal and then
		// marks its own icon as pressed.
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mOfflineReadView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_offline);
			} else if (mCurrentFocusView == mTestBankView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_test);
			}
		}
		mCurrentFocusView = mOnlineReadView;
		mOnlineReadView.setImageResource(R.drawable.btn_online_press);
	}

	private void setOfflineReadFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mOnlineReadView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_online);
			} else if (mCurrentFocusView == mTestBankView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_test);
			}
		}
		mCurrentFocusView = mOfflineReadView;
		mOfflineReadView.setImageResource(R.drawable.btn_offline_press);
	}

	private void setTestBankFragmentView() {
		if (mCurrentFocusView != null) {
			if (mCurrentFocusView == mOnlineReadView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_online);
			} else if (mCurrentFocusView == mOfflineReadView) {
				mCurrentFocusView.setImageResource(R.drawable.btn_offline);
			}
		}
		mCurrentFocusView = mTestBankView;
		mTestBankView.setImageResource(R.drawable.btn_test_press);
	}

	private void showPageIndex(View view) {
		// Dismissing first means the check below always sees the popup closed, so it is shown
		// again anchored under the given view.
		dismissPopupWindow();
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(view);
		}
	}

	@SuppressLint("InflateParams")
	private void initPageIndexData() {
		// The popup lists the global pages. Being focusable and outside-touchable with a
		// background set lets a tap outside dismiss it.
		View view = LayoutInflater.from(this).inflate(R.layout.page_show_view,
				null);
		GridView gridView = (GridView) view.findViewById(R.id.gv_content);
		PageShowAdapter adapter = new PageShowAdapter(this, mPageIndexs);
		gridView.setAdapter(adapter);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.alpha));
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void dismissPopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * ************************************************* Unity调用Java的方法
	 * 
	 */
	public void MsgRemoveGameLoadingView() {
		// Records application-wide that Unity has initialized; onStop, onStart and MsgShowScanView
		// check this flag.
		if (getApplication() instanceof MXRApplication) {
			((MXRApplication) getApplication()).setIsUnityInit();
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mOnLineReadFragment != null) {
					mOnLineReadFragment.initUnitySucceed();
				}
			}
		});
	}

	public void MsgShowModelLoadingView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showModelLoadingDialog();
			}
		});
	}

	public void MsgRemoveModelLoadingView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissCurrentDialog();
			}
		});
	}

	public void MsgRemoveScanView() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setScanDotsView(false);
			}
		});
	}

	public void MsgShowScanView() {
		// The scan view is shown only once Unity initialization is recorded, or when the
		// application object is not an MXRApplication.
		if (!(getApplication() instanceof MXRApplication)
				|| ((MXRApplication) getApplication()).getIsUnityInit()) {

			runOnUiThread(new Runnable() {

				public void run() {
					// 将视图显示置为初始状态
					resetState();
					setScanDotsView(true);
				}
			});
		}
	}

	public void MsgSetCurMarkerIndex(final int index) {
		// A non-negative index means a marker is tracked; a negative index means tracking was
		// lost. Only a new index updates navigation, and it plays the cue sound 100 ms later.
		if (index >= 0) {
			runOnUiThread(new Runnable() {

				public void run() {
					setViewInTracked();
					animateClose();
					dismissPopupWindow();
					if (mOnLineMarkerIndex != index) {
						mOnLineMarkerIndex = index;
						setPageNavByMarkerIndex(index, true);
						mRootView.postDelayed(new Runnable() {
							@Override
							public void run() {
								playAudio(R.raw.artip);
							}
						}, 100);
					}
				}
			});
		} else {
			runOnUiThread(new Runnable() {

				public void run() {
					setViewInUnTracked();
				}
			});
		}
	}

	public void MsgBtnClick(final int actionType, final String btnID, final String path, final float posx, final float posy) {
		// With a path, action 0 shows a video, 1 plays audio, 3 opens a website and 4 shows an
		// image; every path except the website is relative to the book folder, and other codes are
		// ignored. Without a path, the button ID fires its default touch event.
		if (!TextUtils.isEmpty(path)) {
			runOnUiThread(new Runnable() {
				public void run() {
					switch (actionType) {
					case 0:
						showVideo(mBookPath + path);
						break;
					case 1:
						playAudio(mBookPath + path, btnID);
						break;
					case 3:
						showWebsite(path);
						break;
					case 4:
						showImage(mBookPath + path);
						break;
					default:
						break;
					}
				}
			});
		} else if (!TextUtils.isEmpty(btnID)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clickDefaultButton3DOnline(btnID);
				}
			});
		}
	}

	public void MsgModelColliderTouchEvent(final String colliderID, final String plyName) {
		// Both the collider ID and the name must be non-empty, or nothing is fired.
		if (!TextUtils.isEmpty(colliderID) && !TextUtils.isEmpty(plyName)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					clickModel3DOnline(colliderID, plyName);
				}
			});
		}
	}

	/**
	 * ************************************************* Java调用Unity的方法
	 * 
	 **/

	/**
	 * 通知Unity加载本书的识别图
	 * 
	 * @param guid
	 */
	public void MsgOnLineAndLoadBookMarker(String guid) {
		// Sends the book's GUID to the "Game" object's LoadBookMarker method; the other
		// Java-to-Unity methods below use the same object.
		UnityPlayer.UnitySendMessage("Game", "LoadBookMarker", guid);
	}

	public void MsgLeaveOnLineGame() {
		UnityPlayer.UnitySendMessage("Game", "LeaveOnLineGame", "");
	}

	/**
	 * 停止attachment声音动画
	 */
	public void MsgStopAllAudioAnimation() {
		UnityPlayer.UnitySendMessage("Game", "StopAllAudioAnimation", "");
	}

	/**
	 * 取消或显示ShowAndHideOnLineButtons
	 * 
	 * @param isHide
	 *            0 代表显示，1 代表隐藏
	 */
	public void MsgShowAndHideOnLineButtons(int isHide) {
		// The flag travels as its decimal string, "0" or "1".
		UnityPlayer.UnitySendMessage("Game", "ShowAndHideOnLineButtons",
				String.valueOf(isHide));
	}

	/**
	 * 0 代表显示，1 代表隐藏
	 * 
	 * @param isHide
	 */
	public void MsgShowAndHideCustomButtons(int isHide) {
		UnityPlayer.UnitySendMessage("Game", "ShowAndHideCustomButtons",
				String.valueOf(isHide));
	}

	/**
	 * 当从OnLine转离时调用Unity内的函数
	 */
	public void MsgWhenSwitchOnLineToOffline() {
		UnityPlayer.UnitySendMessage("Game", "WhenSwitchOnLineToOffline", "");
	}

	/**
	 * 当从OffLine转离时调用Unity内的函数
	 */
	public void MsgWhenSwitchOfflineToOnLine() {
		UnityPlayer.UnitySendMessage("Game", "WhenSwitchOfflineToOnLine", "");
	}

	public void MsgStopAllAudio() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 关闭所有音频
				resetState();
			}
		});
	}

	public double MsgGetUserAcceleration() {
		// For example, a device lying flat with a z reading of 9.80665 returns -1.0; before any
		// sensor event it returns 2 / -9.80665, about -0.204.
		return mZvertical / mGravity;
	}

	/**
	 * 显示离线模式下的图片选择，来决定显示离线那一页
	 */
	public void MsgShowOfflinePickerView() {
		// The drawer is opened only while the online tab is active and its fragment exists.
		if (mReadType == MXRConstant.READ_TYPE.ONLINE && mOnLineReadFragment != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mDrawer != null) {
						mDrawer.animateOpen();
					}
				}
			});
		}
	}

	/**
	 * 关闭图片选择
	 */
	public void animateClose() {
		// Animates the drawer closed only if it is open; otherwise it does nothing.
		if (mDrawer != null && mDrawer.isOpened()) {
			mDrawer.animateClose();
		}
	}

	/**
	 * 设置视图是否可用
	 * @param isVisible
	 */
	private void setSliderDrawerVisible(boolean isVisible) {
		// The drawer is hidden only for the test-bank tab.
		if (mDrawer != null) {
			if (isVisible) {
				mDrawer.setVisibility(View.VISIBLE);
			} else {
				mDrawer.setVisibility(View.GONE);
			}
		}
	}
	
	// ----------------------------------------------------以下是数字点击器用的监听器-----------------------//-----
	private SensorEventListener mAccelerometerListener;

	/**
	 * Rebuilds the page number from both wheels, e.g. 2 and 07 give 207, and recolours the label.
	 * Navigation waits until the go button is tapped.
	 */
	private NumberPicker.OnValueChangeListener mValueChangeListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			mCurrentPageIndex = mHundredsPicker.getValue() * 100 + mBelowHundredPicker.getValue();
			setSlidingPage();
		}
	};
	
	/**
	 * Loop: sleep 3 s, request autofocus on the UI thread if still enabled, sleep 2 s, giving one
	 * request about every 5 s. The flag is volatile because the UI thread clears it. While the
	 * loop runs it occupies AsyncTask's default serial executor, so other tasks started with
	 * execute() wait behind it.
	 */
	private class AutoFocusCameraTask extends AsyncTask<Void, Void, Void> {
		
		private volatile boolean isAutoFocus = true;
		
		public void stopAutoFocus() {
			isAutoFocus = false;
		}
		
		public void autoFocusCamera() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mclCamera.getInstance(MXRARActivity.this).autoFocus();
				}
			});
		}
		
		public boolean isAutoFocus() {
			return isAutoFocus;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			while (isAutoFocus) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isAutoFocus) {
					autoFocusCamera();
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}

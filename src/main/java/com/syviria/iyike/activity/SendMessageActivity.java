/*
 * Lets a teacher write a message with optional pictures and send it either to every class they own
 * ("公开") or only to the classes checked in a grid, then close on success. onCreate builds the
 * views, starts a background fetch of the teacher's classes into mClassList, and wires one shared
 * click handler plus radio and grid listeners. Pictures arrive through onActivityResult from the
 * camera screen, the gallery list and the picture viewer, and are kept in mPickedPics, where new
 * paths go in at index 0 so the placeholder "0" stays last. Sending runs on a worker thread that
 * compresses the pictures, joins class IDs with commas and calls the server, then posts
 * SEND_MSG_SUC or SEND_MSG_FAIL to mHandler so the UI reacts on the main thread. Dialogs share
 * mCurrentDialog, and each new one first dismisses the previous one.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.SendImgPickedAdapter;
import com.syviria.iyike.adapter.TeacherChoseClassAdapter;
import com.syviria.iyike.constant.MXRConstant;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;
import com.syviria.iyike.view.CancelDeleteDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SendMessageActivity extends Activity implements View.OnClickListener {

	private Button mBtnBack;
	private EditText mEditText;

	private static final int CHOSE_CLASS = 0;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButtonOpen;
	private RadioButton mRadioButtonClass;
	private ImageView mRightArraw;
	/**
	 * Shared by the ll_chose_student and iv_right_arrow_msg handlers, so a tap on either one flips
	 * the same open/closed state.
	 */
	private boolean mRecipientPanelOpen = false;
	private GridView mGridView;
	private TeacherChoseClassAdapter mTeacherChoseClassAdapter;
	/**
	 * Class IDs joined by getClassIDs for class-mode sends. It is replaced by the adapter's
	 * checked list when the class grid is built or send is tapped, and the public button appends
	 * every fetched ID to it.
	 */
	private List<String> mSelectedClassIds = new ArrayList<String>();
	private Button mSendmsg;
	private ImageView mDividerLine;
	private View mPicParentView;
	private GridView mPGridView;
	private Button mTakePicButton;
	private Button mSelectPicButton;
	private Button mCancelButton;
	private SendImgPickedAdapter mImgPickedAdapter;
	/**
	 * Set only by the public radio button's listener. onClick reads it to choose between the
	 * send-to-all and send-to-selected paths.
	 */
	private boolean mIsPublic = true;
	private ImageView mAddPic;
	private File mCurrentPhotoFile = null;

	/**
	 * Message codes that the send threads post to mHandler.
	 */
	private static final int SEND_MSG_SUC = 2005;
	private static final int SEND_MSG_FAIL = 2006;

	/**
	 * Written by the fetch thread and read on the main thread and by the send threads, so it is
	 * volatile. It stays null until the fetch finishes.
	 */
	private volatile List<ClassInfo> mClassList = null;
	/**
	 * Holds the server's answer, written on the send worker thread.
	 */
	private boolean mSent = false;

	/**
	 * Picture paths, newest first, with the placeholder "0" as the last entry, so size 1 means no
	 * picture is picked. With two pictures the size is 3 and the grid uses 4 columns.
	 */
	private List<String> mPickedPics = new ArrayList<String>();

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int GET_PIC_CODE = 2001;
	private static final int REQUEST_CODE_FOR_CAMERA = 2002;
	private static final int WATCH_PHOTO = 2004;

	/**
	 * Last list of paths returned by the gallery screen.
	 */
	private ArrayList<String> mPicfile;
	/**
	 * Read by the fetch thread that getDataFromServer starts, so it is set before that call in
	 * initView.
	 */
	private String mUserID = null;

	private LinearLayout mLinearLayout;
	private TextView mImgSendObj = null;
	private TextView mImgSendTips = null;

	private ImageView mScreenBlack = null;

	private View rootView;

	/**
	 * Fetched lazily on the first picture-panel tap and reused afterwards.
	 */
	private InputMethodManager mImm;

	private TextView mAddPicTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before setListener because the listeners are attached to views looked
		// up there.
		setContentView(R.layout.activity_send_msg_layout);
		initView();
		setListener();
	}

	private void initView() {

		mBtnBack = (Button) findViewById(R.id.btn_editpassword_back);
		mEditText = (EditText)findViewById(R.id.et_sending_msg);

		mAddPic = (ImageView) findViewById(R.id.iv_add_pic);
		mAddPicTv = (TextView) findViewById(R.id.tv_add_pic);
		mRightArraw = (ImageView) findViewById(R.id.iv_right_arrow_msg);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_send_msg_people);
		mRadioButtonOpen = (RadioButton) findViewById(R.id.rb_open);
		mRadioButtonClass = (RadioButton) findViewById(R.id.rb_chose_class);
		mGridView = (GridView) findViewById(R.id.gv_class_list);
		mSendmsg = (Button) findViewById(R.id.btn_message_center);
		mDividerLine = (ImageView) findViewById(R.id.line_need_hide);

		mPicParentView = findViewById(R.id.ll_parent_avatar);
		mPGridView = (GridView) findViewById(R.id.gv_picked_pic);
		mTakePicButton = (Button) findViewById(R.id.btn_camera_get);
		mSelectPicButton = (Button)findViewById(R.id.btn_gallery_get);
		mCancelButton = (Button)findViewById(R.id.btn_cancel);

		mCurrentPhotoFile = new File(MXRConstant.PHOTO_TAKE_NAME);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_chose_student);
		mImgSendObj = (TextView) findViewById(R.id.tv_send_obj);
		mImgSendTips = (TextView) findViewById(R.id.tv_send_obj_tips);
		mScreenBlack = (ImageView) findViewById(R.id.iv_screen_background);

		// Seeds the list with the placeholder so it is never empty. Every "size == 1" test below
		// means only the placeholder is present.
		mPickedPics.add(0, "0");
		mImgPickedAdapter = new SendImgPickedAdapter(this, mPickedPics);
		mPGridView.setAdapter(mImgPickedAdapter);
		// With only the placeholder, the grid is hidden and the large add-picture icon and label
		// are shown. Otherwise a 4-column grid replaces them. The same branch is repeated after
		// every change to mPickedPics.
		if (mPickedPics.size() == 1) {
			mPGridView.setNumColumns(2);
			mPGridView.setVisibility(View.GONE);
			mAddPic.setVisibility(View.VISIBLE);
			mAddPicTv.setVisibility(View.VISIBLE);
		} else {
			mPGridView.setNumColumns(4);
			mAddPic.setVisibility(View.GONE);
			mAddPicTv.setVisibility(View.GONE);
			mPGridView.setVisibility(View.VISIBLE);
		}

		rootView = findViewById(R.id.fl_rootview);
		// 获取当前登录用户的id
		mUserID = MXRDBManager.getInstance(this).getLoginUserID();
		// The fetch runs asynchronously, so mClassList may still be null for the rest of this
		// method and for early taps. Every reader checks for null.
		getDataFromServer();
		// Public is the starting mode, matching mIsPublic's initial true.
		mRadioButtonOpen.setChecked(true);
		mRadioButtonClass.setChecked(false);
		// Focus on the text field is also what gives getCurrentFocus() a view when the keyboard is
		// hidden later.
		mEditText.requestFocus();

		//初始化mAList
		if ((mClassList!=null)) {
			// Runs only if the background fetch has already finished. Otherwise mSelectedClassIds
			// is left empty here.
			for (int i = 0; i < mClassList.size(); i++) {
				mSelectedClassIds.add(mClassList.get(i).getClassID());
			}
		}

	}

	private void setListener() {

		mBtnBack.setOnClickListener(this);
		mSendmsg.setOnClickListener(this);
		mRightArraw.setOnClickListener(this);
		mTakePicButton.setOnClickListener(this);
		mSelectPicButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mAddPic.setOnClickListener(this);
		mLinearLayout.setOnClickListener(this);
		mScreenBlack.setOnClickListener(this);
		rootView.setOnClickListener(this);
		mAddPicTv.setOnClickListener(this);

		mRadioButtonClass
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// On check, the label changes and the list of fetched classes decides the
						// next step. An empty or missing list shows a warning: a null from
						// checkNetwork is read as no network, and anything else as no classes
						// created. A non-empty list posts CHOSE_CLASS so mHandler builds the class
						// grid.
						if (isChecked) {
							displaySendPeople("选择班级中...");
							if (mClassList == null || mClassList.size() == 0) {
								if(ConnectServer.getInstance().checkNetwork(SendMessageActivity.this) == null){
									showToastDialog("网络异常");
								}else{
									showToastDialog("你还未创建任何班级，赶快去创建吧");
								}		
							} else {
								// The grid adapter and mSelectedClassIds are set in mHandler's
								// CHOSE_CLASS case, not here.
								mHandler.sendEmptyMessage(CHOSE_CLASS);
								mGridView.setVisibility(View.VISIBLE);
							}
						} else {
							mGridView.setVisibility(View.INVISIBLE);
						}

					}
				});

		mRadioButtonOpen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both buttons sit in one RadioGroup, so checking the class button
						// triggers this listener with isChecked false. That clears mIsPublic.
						if (isChecked) {
							mIsPublic = true;

							// Appends every fetched class ID to mSelectedClassIds.
							if (mClassList!=null) {
								for (int i = 0; i < mClassList.size(); i++) {
									mSelectedClassIds.add(mClassList.get(i).getClassID());
								}
							}

							//增加中间的文字
							mImgSendObj.setText("公开");
							// Restores the tip line that displaySendPeople hides when class mode
							// is chosen.
							mImgSendTips.setVisibility(View.VISIBLE);
							mImgSendTips.setText("(所有学生可见)");
						} else {
							mIsPublic = false;
						}
					}
				});

		//短按图片gridview图片进行点击时，提供查看图片的功能
		mPGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

					// Taps at position 9 do nothing.
					if (position != 9) {

						// The column count is refreshed before acting, using the same
						// one-versus-many rule as initView.
						if (mPickedPics.size() == 1) {
							mPGridView.setNumColumns(2);
						} else {
							mPGridView.setNumColumns(4);
						}
						

						// With no pictures, or a tap on the last cell (the placeholder), the
						// picture-source panel opens and the keyboard is hidden. Any other cell
						// opens the viewer. With two pictures (size 3), position 2 opens the panel
						// and positions 0 or 1 open the viewer.
						if (mPickedPics.size() == 1) {
							picButtonAppear();

							if (mImm == null) {
								mImm = ((InputMethodManager) getSystemService(
										INPUT_METHOD_SERVICE));
							}

							// getCurrentFocus() returns null when no view has focus, so this
							// relies on a focused view such as the text field.
							mImm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

						} else if (position == mPickedPics.size() - 1) {
							picButtonAppear();
							if (mImm == null) {
								mImm = ((InputMethodManager) getSystemService(
										INPUT_METHOD_SERVICE));
							}

							mImm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

						} else {
							String picAddress = mPickedPics.get(position);
							String picPosition = String.valueOf(position);
							// The count excludes the placeholder: a size of 3 sends "2". All three
							// extras travel as strings.
							String allCount = String.valueOf(mPickedPics.size()
									- 1);

							Intent intent = new Intent();
							intent.setClass(SendMessageActivity.this,
									PicViewActivity.class);
							intent.putExtra("picAddress", picAddress);
							intent.putExtra("picPosition", picPosition);
							intent.putExtra("allCount", allCount);
							// The viewer's answer comes back under WATCH_PHOTO, where a delete is
							// applied.
							startActivityForResult(intent, WATCH_PHOTO);
						}

					}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Accepts RESULT_OK (-1) or 1. Any other code, such as a cancel, skips every case and the
		// super call.
		if (resultCode == RESULT_OK || resultCode == 1) {
			switch (requestCode) {
				case GET_PIC_CODE :

					// Expects a "files" string list in the extras. data is used without a null
					// check in this case.
					mPicfile = data.getExtras().getStringArrayList("files");

					for (int i = 0; i < mPicfile.size(); i++) {
						String pic = mPicfile.get(i);
						// Each path is inserted at the front, so the placeholder stays last and
						// the last file in the list ends up first. Files [a, b] give [b, a, "0"].
						mPickedPics.add(0, pic);

						if (mPickedPics.size() == 1) {
							mPGridView.setNumColumns(2);
							mPGridView.setVisibility(View.GONE);
							mAddPic.setVisibility(View.VISIBLE);
							mAddPicTv.setVisibility(View.VISIBLE);
						} else {
							mPGridView.setNumColumns(4);
							mPGridView.setVisibility(View.VISIBLE);
							mAddPic.setVisibility(View.GONE);
							mAddPicTv.setVisibility(View.GONE);
						}
					}

					// The adapter is rebuilt only when at least one picture was added, which
					// refreshes the grid with the new list.
					if(mPickedPics.size()!=1){
						mImgPickedAdapter = new SendImgPickedAdapter(
								SendMessageActivity.this, mPickedPics);
						mPGridView.setAdapter(mImgPickedAdapter);						
					}

					break;

				case REQUEST_CODE_FOR_CAMERA :

					//照相完全部是单张图片，直接显示在左上角
					String picPha = data.getStringExtra("name");
					// The camera screen returns a single path under "name", which is inserted at
					// the front like gallery picks.
					mPickedPics.add(0, picPha);

					if (mPickedPics.size() == 1) {
						mPGridView.setNumColumns(2);
						mPGridView.setVisibility(View.GONE);
						mAddPic.setVisibility(View.VISIBLE);
						mAddPicTv.setVisibility(View.VISIBLE);
					} else {
						mPGridView.setNumColumns(4);
						mPGridView.setVisibility(View.VISIBLE);
						mAddPic.setVisibility(View.GONE);
						mAddPicTv.setVisibility(View.GONE);
					}

					// A fresh adapter is set so the grid redraws with the new list.
					mImgPickedAdapter = new SendImgPickedAdapter(
							SendMessageActivity.this, mPickedPics);
					mPGridView.setAdapter(mImgPickedAdapter);
					break;
				case WATCH_PHOTO :

					// The viewer can return without data. In that case nothing changes.
					if (data != null) {
						isOver();

						//传递过来的值是true   就代表点击删除了
						boolean flag = data.getBooleanExtra("flag", false);

						if (flag) {
							// 刷新数据
							String position = data.getStringExtra("position");
							// The position is the string index sent as picPosition when the viewer
							// was opened. It is parsed back and removed, which shifts later
							// pictures down by one.
							int index = Integer.parseInt(position);
							mPickedPics.remove(index);

							if (mPickedPics.size() == 1) {
								mPGridView.setNumColumns(2);
								mPGridView.setVisibility(View.GONE);
								mAddPic.setVisibility(View.VISIBLE);
								mAddPicTv.setVisibility(View.VISIBLE);
							} else {
								mPGridView.setNumColumns(4);
								mPGridView.setVisibility(View.VISIBLE);
								mAddPic.setVisibility(View.GONE);
								mAddPicTv.setVisibility(View.GONE);
							}

							mImgPickedAdapter = new SendImgPickedAdapter(
									SendMessageActivity.this, mPickedPics);
							mPGridView.setAdapter(mImgPickedAdapter);

						}
					}

					break;

			}
			// Reached only for the accepted result codes above.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void displaySendPeople(String classname) {
		// Replaces the recipient label and hides the "(所有学生可见)" tip line.
		mImgSendObj.setText(classname);
		mImgSendTips.setVisibility(View.GONE);
	}

	public void displaySendPeopleforMany(String classname) {
		// Same as displaySendPeople but appends "..." to the name.
		mImgSendObj.setText(classname + "..." );
		mImgSendTips.setVisibility(View.GONE);
	}

	public void displaySendPeopleEv(List<String> classname) {

		// Starts from a single space and adds a space before each name, so ["A", "B"] gives "  A
		// B".
		String classallname = " ";
		for (int i = 0; i < classname.size(); i++) {
			classallname = classallname + " " + classname.get(i);
		}

		if (classallname != null) {
			mImgSendObj.setText(classallname);
			mImgSendTips.setVisibility(View.GONE);
		}

	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so it handles
	 * messages on the main looper. The worker threads post to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHOSE_CLASS :
					// The grid adapter is built from the current mClassList. mSelectedClassIds
					// then takes the adapter's checked-ID list, which later class sends use.
					mTeacherChoseClassAdapter = new TeacherChoseClassAdapter(
							SendMessageActivity.this, mClassList);
					mGridView.setAdapter(mTeacherChoseClassAdapter);
					mGridView.setVisibility(View.VISIBLE);
					if (mTeacherChoseClassAdapter != null) {
						mSelectedClassIds = mTeacherChoseClassAdapter.getCheckedClassIds();
					}
					break;
				case SEND_MSG_SUC :
					// On success the progress dialog closes, RESULT_OK goes back to the caller and
					// the screen finishes.
					dismissDialog();
					setResult(RESULT_OK);
					finish();
					break;
				case SEND_MSG_FAIL :
					// On failure the screen stays open with the typed text and pictures, so the
					// user can retry.
					showToastDialog("发送失败");
					break;
				default :
					break;
			}
		}
	};

	// 开辟一个新线程进行数据的获取
	private void getDataFromServer() {
		// The result lands in the volatile mClassList. Nothing is posted back, so readers find out
		// only by checking it later.
		new Thread(new Runnable() {
			public void run() {
				mClassList = ConnectServer.getInstance().getClassesByTchID(
						mUserID);
			}
		}).start();
	}

	// Dialog
	private void showToastDialog(String message) {
		// Empty messages are ignored. The previous dialog is dismissed first, so mCurrentDialog
		// tracks only one dialog at a time.
		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
		}
	}

	// Dismiss dialog
	private void dismissDialog() {
		// Safe to call when no dialog was ever shown, or when it is already closed.
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	private void isOver() {
	}

	@Override
	protected void onDestroy() {
		// Dismiss dialog
		dismissDialog();

		// The dialog is dismissed before destruction so its window is not left attached to a
		// finished activity.
		super.onDestroy();
	}

	private Dialog mCurrentDialog;

	/**
	 * Shown when back is tapped while text or pictures are present, replacing any dialog still
	 * open.
	 */
	private void showCancelDialog() {
		dismissDialog();
		mCurrentDialog = new CancelDeleteDialog(this);
		mCurrentDialog.show();
	}

	/**
	 * Sends to the classes in mSelectedClassIds. The progress dialog is shown first, and the send
	 * itself runs off the main thread.
	 */
	public void uploadMyMessage() {

		showToastNoSleep("正在发送中");

		new Thread(new Runnable() {

			@Override
			public void run() {

				// 获取发送端的userID
				String userID = MXRDBManager.getInstance(
						SendMessageActivity.this).getLoginUserID();
				// 获取选中的班级ID，多个ID用逗号分隔
				String classIDs = getClassIDs();
				// Null when the text is empty. That case takes the fixed "图片消息" title below.
				String title = getMessageTitle();
				// 接着获取content信息
				String content = mEditText.getText().toString();

				List<String> picToStrings = new ArrayList<String>();

				// 最后一项是添加图片的占位符，不发送
				for (int i = 0; i < mPickedPics.size() - 1; i++) {
					// With metric true, the default pixel format is kept and only the size is
					// reduced, as createChangedImage decides.
					Bitmap bitmap = createChangedImage(mPickedPics.get(i), true);

					String picString = MethodUtil.getInstance()
							.convertIconToString(bitmap);
					picToStrings.add(picString);
				}

				// A null class list (no classes selected) or a missing user ID ends in
				// SEND_MSG_FAIL without calling the server.
				if (classIDs != null && userID != null) {
					// With no text, the message goes out under the fixed title "图片消息"; otherwise
					// the title comes from getMessageTitle.
					if (content.equals("")) {
						mSent = ConnectServer.getInstance().sendMessage(
								userID, classIDs, "图片消息", "1", content, "2",
								picToStrings);

						// Either result is posted to mHandler instead of touching views from this
						// thread.
						if (mSent) {
							mHandler.sendEmptyMessage(SEND_MSG_SUC);
						} else {
							mHandler.sendEmptyMessage(SEND_MSG_FAIL);
						}
					} else {
						mSent = ConnectServer.getInstance().sendMessage(
								userID, classIDs, title, "1", content, "2",
								picToStrings);
						if (mSent) {
							mHandler.sendEmptyMessage(SEND_MSG_SUC);
						} else {
							mHandler.sendEmptyMessage(SEND_MSG_FAIL);
						}
					}
				} else {
					mHandler.sendEmptyMessage(SEND_MSG_FAIL);
				}

			}
		}).start();

	}

	//显示时间比较短的提示条
	public void showToastNoSleep(String message) {

		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(this,
					message);
		}

	}

	/**
	 * Same flow as uploadMyMessage, but the IDs come from every fetched class instead of the
	 * checked ones.
	 */
	public void uploadMyMessageForEveryOne() {

		showToastNoSleep("正在发送中");

		new Thread(new Runnable() {

			@Override
			public void run() {

				// 获取发送端的userID
				String userID = MXRDBManager.getInstance(
						SendMessageActivity.this).getLoginUserID();
				// 获取所有班级的ID，多个ID用逗号分隔
				String classIDs = getClassIDsForEveryone();
				String title = getMessageTitle();
				// 接着获取content信息
				String content = mEditText.getText().toString();

				List<String> picToStrings = new ArrayList<String>();

				// 最后一项是添加图片的占位符，不发送
				for (int i = 0; i < mPickedPics.size() - 1; i++) {
					Bitmap bitmap = createChangedImage(mPickedPics.get(i), true);

					// Pictures that fail to decode are skipped, so fewer strings than picked
					// pictures can be sent.
					if (bitmap != null) {
						String picString = MethodUtil.getInstance()
								.convertIconToString(bitmap);
						picToStrings.add(picString);
					}

				}

				// classIDs is null when mClassList is null or empty, which ends in SEND_MSG_FAIL.
				if (classIDs != null && userID != null) {
					if (content.equals("")) {
						mSent = ConnectServer.getInstance().sendMessage(
								userID, classIDs, "图片消息", "1", content, "2",
								picToStrings);

						if (mSent) {
							mHandler.sendEmptyMessage(SEND_MSG_SUC);
						} else {
							mHandler.sendEmptyMessage(SEND_MSG_FAIL);
						}
					} else {
						mSent = ConnectServer.getInstance().sendMessage(
								userID, classIDs, title, "1", content, "2",
								picToStrings);
						if (mSent) {
							mHandler.sendEmptyMessage(SEND_MSG_SUC);
						} else {
							mHandler.sendEmptyMessage(SEND_MSG_FAIL);
						}
					}
				} else {
					mHandler.sendEmptyMessage(SEND_MSG_FAIL);
				}

			}
		}).start();

	}

	/**
	 * Returns the whole text for any length, or null when the field is empty. "hello world" gives
	 * "hello world".
	 */
	private String getMessageTitle() {
		String title = null;

		if (!TextUtils.isEmpty(mEditText.getText().toString())) {
			String content = mEditText.getText().toString();
			if (mEditText.getText().length() <= 8) {
				title = content.substring(0, mEditText.getText().length());
			} else {
				title = content.substring(0, mEditText.getText().length());
			}
		}

		return title;
	}

	private String getClassIDs() {
		StringBuffer sb = new StringBuffer();
		// Joins with commas and drops the last one: ["3", "7"] gives "3,7". A null or empty list
		// returns null.
		if (mSelectedClassIds != null && mSelectedClassIds.size() != 0) {

			for (int i = 0; i < mSelectedClassIds.size(); i++) {
				sb.append(mSelectedClassIds.get(i));
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();

		} else {
			return null;
		}
	}

	private String getClassIDsForEveryone() {
		StringBuffer sb = new StringBuffer();
		// Same join over every fetched class. A missing or empty mClassList returns null.
		if (mClassList != null && mClassList.size() != 0) {

			for (int i = 0; i < mClassList.size(); i++) {
				sb.append(mClassList.get(i).getClassID());
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();

		} else {
			return null;
		}
	}

	//通过传递的图片的url来对图片进行转化
	public Bitmap createChangedImage(String path, boolean metric) {

		Bitmap result = null;
		if (!TextUtils.isEmpty(path)) {

			// The first decode reads only the width and height. The second decodes pixels with the
			// chosen sample size.
			BitmapFactory.Options outOptions = new BitmapFactory.Options();
			// 是否只返回图片尺寸
			outOptions.inJustDecodeBounds = true;
			// 得到图片尺寸
			BitmapFactory.decodeFile(path, outOptions);

			// 设定压缩比
			int min = Math.min(outOptions.outWidth,outOptions.outHeight);
			// The sample size comes from the shorter side. 1200x1600 has min 1200, so it uses 4
			// and decodes near 300x400. 600x800 uses 2. A shorter side of 500 or less keeps full
			// size. An unreadable file reports -1 sizes, gets no sampling and decodes to null.
			if (min > 1000) {
				outOptions.inSampleSize = 4;
			} else if (min > 500) {
				outOptions.inSampleSize = 2;
			}

			// RGB_565 uses two bytes per pixel instead of four. It applies only when metric is
			// false.
			if (!metric) {
				// 设置像素模式 像素模式的不同会多占用内存
				outOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			}

			// 是否只返回图片尺寸
			outOptions.inJustDecodeBounds = false;
			// 得到缩小后的图片
			result = BitmapFactory
					.decodeFile(path, outOptions);
		}
		// Null for an empty path or a file BitmapFactory cannot decode.
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A tap on the background hides the keyboard.
			case R.id.fl_rootview :
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				break;

			case R.id.btn_message_center : 
			// With no fetched classes, nothing is sent. The warning chooses between no network and
			// no classes created, as in the class radio listener.
			if(mClassList==null||mClassList.size()==0){

				if(ConnectServer.getInstance().checkNetwork(SendMessageActivity.this) == null){
					showToastDialog("网络异常");
				}else{
					showToastDialog("你还未创建任何班级，赶快去创建吧");
				}
				break;
			}

			
				// Public mode needs text or at least one picture (size above 1), and then sends to
				// every class.
				if (mIsPublic && (!TextUtils.isEmpty(mEditText.getText().toString()) || mPickedPics.size()!=1)&&(mClassList!=null||mClassList.size()!=0)) {
					// 公开
					uploadMyMessageForEveryOne();
					break;
				} else if(mClassList==null||mClassList.size()==0) {
					
					
					if(ConnectServer.getInstance().checkNetwork(SendMessageActivity.this) == null){
						showToastDialog("网络异常");
					}else{
						showToastDialog("你还未创建任何班级，赶快去创建吧");
					}
				}

				// The selection is refreshed from the grid so the latest checks are used.
				if (mTeacherChoseClassAdapter != null) {
					mSelectedClassIds = mTeacherChoseClassAdapter.getCheckedClassIds();
				}

				// Class mode with text sends to the checked classes. The next branch allows
				// pictures without text.
				if (mSelectedClassIds != null&& mSelectedClassIds.size() != 0&&!TextUtils.isEmpty(mEditText.getText().toString()) && !mIsPublic&&(mClassList!=null||mClassList.size()!=0)) {

					uploadMyMessage();

				} else if ((!mIsPublic) && (mSelectedClassIds != null && mSelectedClassIds.size() != 0)&& mPickedPics.size()!=1&&(mClassList!=null||mClassList.size()!=0)) {

					//图片不为空，但是输入内容为空，也应该是正常的
					uploadMyMessage();

				} else if (TextUtils.isEmpty(mEditText.getText().toString())&&mPickedPics.size()==1) {
					// Neither text nor pictures were given.
					showToastDialog("请输入消息内容或添加图片");
				} else if ((!mIsPublic) &&(mSelectedClassIds == null || mSelectedClassIds.size() == 0)) {
					// Class mode with nothing checked.
					showToastDialog("你还没有选择任何班级");
				}

				break;

			case R.id.btn_editpassword_back :
				// With no text and no pictures, the screen closes at once. Otherwise the user must
				// confirm discarding.
				if(mPickedPics.size()==1&&TextUtils.isEmpty(mEditText.getText().toString())){
					finish();
				}else{
					showCancelDialog();
				}
				
				break;

			case R.id.iv_add_pic :

				// Opens the picture-source panel and hides the keyboard, matching the placeholder
				// tap in the grid.
				picButtonAppear();

				if (mImm == null) {
					mImm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				}

				mImm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				break;

			case R.id.tv_add_pic :

				// The label next to the icon behaves the same as the icon.
				picButtonAppear();

				if (mImm == null) {
					mImm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				}

				mImm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				break;

			case R.id.ll_chose_student :

				// mRecipientPanelOpen tracks whether the recipient panel is open, and each tap toggles it. In
				// public mode the class grid stays hidden.
				if (!mRecipientPanelOpen) {

					// Opening shows the radio buttons and divider. The class grid appears only in
					// class mode.
					mRadioGroup.setVisibility(View.VISIBLE);
					mRadioButtonOpen.setVisibility(View.VISIBLE);
					mRadioButtonClass.setVisibility(View.VISIBLE);
					mDividerLine.setVisibility(View.VISIBLE);

					if (mIsPublic) {
						mGridView.setVisibility(View.INVISIBLE);
					} else {
						mDividerLine.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.VISIBLE);
					}

					mRecipientPanelOpen = true;
				} else {

					// Closing hides the whole panel, grid included.
					mRadioGroup.setVisibility(View.INVISIBLE);
					mRadioButtonOpen.setVisibility(View.INVISIBLE);
					mRadioButtonClass.setVisibility(View.INVISIBLE);
					mDividerLine.setVisibility(View.INVISIBLE);
					mGridView.setVisibility(View.INVISIBLE);

					mRecipientPanelOpen = false;
				}
				break;

			case R.id.iv_right_arrow_msg :

				// Toggles the same flag as the recipient row, but opening always shows the grid,
				// even in public mode.
				if (!mRecipientPanelOpen) {

					mRadioGroup.setVisibility(View.VISIBLE);
					mRadioButtonOpen.setVisibility(View.VISIBLE);
					mRadioButtonClass.setVisibility(View.VISIBLE);
					mDividerLine.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.VISIBLE);

					mRecipientPanelOpen = true;
				} else {
					mRadioGroup.setVisibility(View.INVISIBLE);
					mRadioButtonOpen.setVisibility(View.INVISIBLE);
					mRadioButtonClass.setVisibility(View.INVISIBLE);
					mDividerLine.setVisibility(View.INVISIBLE);
					mGridView.setVisibility(View.INVISIBLE);

					mRecipientPanelOpen = false;
				}
				break;

			case R.id.btn_camera_get :

				// The panel is closed before the camera screen opens.
				picButtonDisappear();

				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				sDateFormat.format(new Date());

				// If the camera screen cannot be started, the error is only logged and no picture
				// is added.
				try {

					// 打开拍照界面
					Intent intent = new Intent(this,
							ImageCaptureActivity.class);

					// The camera screen receives the app's root path. Its picture path comes back
					// in "name".
					intent.putExtra("path", MXRConstant.APP_ROOT_PATH);

					startActivityForResult(intent,
							REQUEST_CODE_FOR_CAMERA);

				} catch (ActivityNotFoundException e) {
					Log.e("Iyike", "IMAGE_CAPTURE ActivityNotFoundException error");
				}

				break;

			case R.id.btn_gallery_get :
				picButtonDisappear();

				Intent intent = new Intent(this,
						SendMsgImgFileListActivity.class);
				// "num" is the number of pictures already picked, not counting the placeholder: a
				// size of 3 sends 2.
				intent.putExtra("num", mPickedPics.size() - 1);
				startActivityForResult(intent, GET_PIC_CODE);

				break;

			case R.id.btn_cancel :
				// Only closes the panel. No picture is added.
				picButtonDisappear();
				// 直接取消
				break;
			default :
				break;
		}
	}

	//图片弹出窗口的动画效果
	public void picButtonAppear() {
		// Shows the source panel with its entry animation and dims the screen behind it with
		// mScreenBlack.
		mPicParentView.setVisibility(View.VISIBLE);
		mPicParentView.startAnimation(AnimationUtils.loadAnimation(
				SendMessageActivity.this, R.anim.picparentappear));

		mScreenBlack.setVisibility(View.VISIBLE);
	}

	//图片弹出窗口的退出动画效果
	private void picButtonDisappear() {
		// Hides the panel and the dimming layer. The exit animation is started after the panel is
		// already set to GONE.
		mPicParentView.setVisibility(View.GONE);
		mPicParentView.startAnimation(AnimationUtils.loadAnimation(
				SendMessageActivity.this, R.anim.picparentdisappear));

		mScreenBlack.setVisibility(View.GONE);
	}
}

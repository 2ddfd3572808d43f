/*
 * Edits one text field of the logged-in user: it loads the current value and edit type from the
 * host activity, shows the keyboard, and keeps the text at or under 24 characters while it is
 * typed. Finish checks for 2 to 24 characters and uploads the value on a worker thread. mHandler
 * then shows the server error or writes the value to the activity and the local database, chosen
 * by mEditType. After a successful save the activity closes one second later. The user is told the
 * result through a single tracked dialog, mCurrentDialog, which each new message replaces.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.AccountEditActivity;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EditUserInfoFragment extends Fragment implements View.OnClickListener {
	private AccountEditActivity mContext = null;
	/**
	 * Time of the last accepted tap, used by onClick to drop rapid repeats.
	 */
	private long mCurrentTime = 0;
	private TextView mTextViewTitle = null;
	private EditText mEditText = null;
	private Button mButtonDel = null;
	private Button mButtonBack = null;
	private Button mButtonFinish = null;
	private final int MAX_SIZE_LENGTH = 24;
	/**
	 * Last text that fit within MAX_SIZE_LENGTH; the watcher restores it when an edit goes over
	 * the limit.
	 */
	private String mContent = "";
	private String mUserId = null;
	private MXRDBManager mDbManager = null;
	private Dialog mCurrentDialog = null;
	/**
	 * Set in changeUserInfo; sent with the upload and used to choose which local field to update.
	 */
	private int mEditType;
	private InputMethodManager mImm = null;

	@Override
	public void onAttach(Activity activity) {
		// The host must be an AccountEditActivity, or this cast throws ClassCastException.
		mContext = (AccountEditActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_edit_nick_name,
				container, false);
		// initView sets the starting text before setListener adds the watcher, so that setText
		// does not trigger it, and the delete and finish buttons keep their layout state until the
		// first edit.
		initView(rootView);
		setListener();
		return rootView;

	}

	private void initView(View rootView) {
		mTextViewTitle = (TextView) rootView.findViewById(R.id.tv_edit_title);
		mEditText = (EditText) rootView.findViewById(R.id.et_edit_my_info);
		mButtonDel = (Button) rootView.findViewById(R.id.btn_edit_my_info_del);
		mButtonFinish = (Button) rootView
				.findViewById(R.id.btn_edit_my_info_finish);
		mButtonBack = (Button) rootView.findViewById(R.id.btn_editnickname_back);
		changeUserInfo();

	}

	@Override
	public void onClick(View v) {
		// Taps within 400 ms of the last accepted one are ignored, and only accepted taps reset
		// the clock: with a tap at 1000 ms, a tap at 1300 is dropped and one at 1450 goes through.
		if (System.currentTimeMillis() - mCurrentTime < 400) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		if (v == null) {
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.btn_edit_my_info_del:
			mEditText.setText("");
			mButtonDel.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_editnickname_back:
			hideSoftKeyBoard();
			mContext.finish();
			break;
		case R.id.btn_edit_my_info_finish:
			// These length messages are shown for every edit type, not only the nickname.
			if (mEditText.length() < 2) {
				showToastDialog("昵称长度至少为2个字符");
			} else if (mEditText.length() > MAX_SIZE_LENGTH) {
				showToastDialog("昵称长度至多为" + MAX_SIZE_LENGTH + "个字符");
			} else {
				// The user ID is read from the database again on every save.
				mDbManager = MXRDBManager.getInstance(mContext);
				mUserId = mDbManager.getLoginUserID();
				editUserInfo(new String[] { mUserId,
						mEditText.getText().toString() }, mEditType);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * userInfo is {userId, newValue}, and the request array becomes {userId, editType, newValue}. The
	 * result reaches mHandler on the main thread, and a null user counts as failure.
	 */
	private void editUserInfo(final String userInfo[], final int editType) {
		if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
			// The "no sleep" dialog stays up until a result message replaces it or the delayed
			// finish dismisses it.
			showToastDialogNoSleep(getString(R.string.editing_message));
			new Thread(new Runnable() {

				@Override
				public void run() {
					User user = ConnectServer.getInstance()
							.uploadUserEditInfo(
									new String[] { userInfo[0],
											String.valueOf(editType), userInfo[1] });
					Message msg = Message.obtain();
					msg.obj = user;
					mHandler.sendMessage(msg);
				}
			}).start();
		} else {
			showToastDialog(getString(R.string.network_error));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void setListener() {
		mButtonBack.setOnClickListener(this);
		mButtonDel.setOnClickListener(this);
		mButtonFinish.setOnClickListener(this);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When a change pushes the text past 24 characters, the last fitting text is put
				// back and the cursor moved to its end. The early return in afterTextChanged keeps
				// the oversize string out of mContent.
				if (s.length() > MAX_SIZE_LENGTH) {
					mEditText.setText(mContent);
					mEditText.setSelection(mContent.length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > MAX_SIZE_LENGTH) {
					return;
				}
				mContent = s.toString();
				// Empty text hides the delete button and disables finish, dimmed to 0.4 alpha.
				if (TextUtils.isEmpty(mContent)) {
					mButtonDel.setVisibility(View.GONE);
					mButtonFinish.setEnabled(false);
					mButtonFinish.setAlpha(0.4f);
				} else {
					mButtonDel.setVisibility(View.VISIBLE);
					mButtonFinish.setEnabled(true);
					mButtonFinish.setAlpha(1.0f);
				}
			}
		});

	}

	/**
	 * 显示Toast提示框
	 * 
	 * @param text
	 */
	private void showToastDialog(String text) {
		// Empty text is ignored. Any dialog already showing is closed first, so only one is
		// tracked at a time.
		if (!TextUtils.isEmpty(text)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext, text);
		}
	}

	/**
	 * 在不自动销毁的情况下显示Toast提示框
	 * 
	 * @param text
	 */
	private void showToastDialogNoSleep(String text) {
		if (!TextUtils.isEmpty(text)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(mContext,
					text);
		}
	}

	// 关闭当前显示的提示框
	private void dismissDialog() {
		if (mCurrentDialog == null) {
			return;
		}
		if (mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}

	}

	/**
	 * 显示软键盘
	 * 
	 * @param editText
	 *            需要获得焦点的EditText
	 */
	private void showSoftKeyBoard(final EditText editText) {
		// The text is made focusable and the cursor placed at its end. The keyboard is requested
		// 500 ms later on a one-shot Timer thread, which cancels itself after running.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setSelection(editText.getText().toString().length());
		if (!editText.hasFocus()) {
			editText.requestFocus();
		}
		if (mImm == null) {
			mImm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mImm.showSoftInput(editText, 0);
				timer.cancel();
			}
		}, 500);

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyBoard() {
		if (mImm == null) {
			mImm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Nothing is hidden unless the window has a focused view, whose token is needed for the
		// call.
		if (mContext.getCurrentFocus() != null) {
			mImm.hideSoftInputFromWindow(mContext.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * mEditType set here is what onClick sends and what handleMessage uses to choose the local update.
	 * Only types 5 and 6 change the title.
	 */
	public void changeUserInfo() {
		// mContent is seeded only when the starting text fits. A 30-character value leaves it at
		// "", so the first edit that stays over the limit resets the field to empty.
		mEditText.setText(mContext.getMessage());
		if (mEditText.length() <= MAX_SIZE_LENGTH) {
			mContent = mEditText.getText().toString();
		}
		showSoftKeyBoard(mEditText);
		mEditType = mContext.getEditType();
		// Types other than 5 and 6 keep the layout's title.
		if (mEditType == 5) {
			mTextViewTitle.setText("修改院系");
		}
		if (mEditType == 6) {
			mTextViewTitle.setText("修改专业");
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				User user = (User) msg.obj;
				if (user != null) {
					// A positive back code means the server refused the edit and its message is
					// shown. Zero or below counts as success.
					if (user.getUserBackCode() > 0) {
						showToastDialog(user.getErrorMsg());
					} else {
						MXRDBManager dbManager = MXRDBManager
								.getInstance(mContext);
						// Only types 1, 5 and 6 write the new value to the activity and the
						// database. For other types the screen still closes.
						if (mEditType == 1) {
							mContext.setNickName(mEditText.getText()
									.toString());
							dbManager.updateUserNickName(mEditText.getText()
									.toString());
						}
						if (mEditType == 5) {
							mContext.setDepName(mEditText.getText().toString());
							dbManager.updateUserDep(mEditText.getText()
									.toString());
						}
						if (mEditType == 6) {
							mContext.setMajor(mEditText.getText().toString());
							dbManager.updateUserMajor(mEditText.getText()
									.toString());
						}
						// A one-second delay before the editing dialog is dismissed and the
						// activity finishes.
						postDelayed(new Runnable() {

							public void run() {
								dismissDialog();
								mContext.finish();
							}
						}, 1000);
					}
				} else {
					showToastDialog("修改失败");
				}
			}
		}
	};
}

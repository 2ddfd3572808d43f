/*
 * Lets the logged-in user change their password inside AccountEditActivity. Each of the three
 * fields has a text watcher that sets a bit in a mask, and the Finish button is enabled only when
 * all three are non-empty. Finish then checks the old password against the stored one, the new
 * password's length and the confirmation, and uploads the new password on a background thread. The
 * worker hands the User result to mHandler, which shows the outcome, updates the local copy on
 * success and finishes the activity a second later. Feedback goes through one dialog at a time,
 * held in mCurrentDialog.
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

import com.syviria.iyike.R;
import com.syviria.iyike.activity.AccountEditActivity;
import com.syviria.iyike.model.User;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MXRDBManager;
import com.syviria.iyike.util.MethodUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EditPasswordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {
	
	private AccountEditActivity mContext = null;
	/**
	 * Time of the last accepted click; onClick uses it to ignore clicks less than 400 ms apart.
	 */
	private long mCurrentTime = 0;
	private EditText mEditTextOldPassword = null;
	private EditText mEditTextNewPassword = null;
	private EditText mEditTextConfirmPassword = null;
	private Button mButtonBack = null;
	private Button mButtonFinish = null;
	/**
	 * Bitmask of non-empty fields built from OLD_PASSWORD (1), NEW_PASSWORD (2) and
	 * CONFIRM_PASSWORD (4); EDIT_ENABLED (7) means all three are filled.
	 */
	private int mFilledFields = 0;
	private Button mButtonDelOld = null;
	private Button mButtonDelNew = null;
	private Button mButtonDelConfirm = null;
	private final int OLD_PASSWORD = 1;
	private final int NEW_PASSWORD = 2;
	private final int CONFIRM_PASSWORD = 4;
	private final int EDIT_ENABLED = 7;
	private Dialog mCurrentDialog = null;
	private MXRDBManager mDbManager = null;
	private String mUserId = null;
	private InputMethodManager mImm = null;
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be an AccountEditActivity, otherwise this cast throws.
		mContext = (AccountEditActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, no view is built and initView never runs.
		if (container == null) {
            return null;
        }
		final View rootView = inflater.inflate(R.layout.fragment_edit_password, container,false);
		initView(rootView);
		return rootView;
	}

	private void initView(final View view) {
		mEditTextOldPassword = (EditText) view.findViewById(R.id.et_previouspassword);
		mEditTextNewPassword = (EditText) view.findViewById(R.id.et_newpassword);
		mEditTextConfirmPassword = (EditText) view.findViewById(R.id.et_confirmpassword);
		mButtonBack = (Button) view.findViewById(R.id.btn_editpassword_back);
		mButtonFinish = (Button) view.findViewById(R.id.btn_editpassword_finish);
		mButtonDelOld = (Button) view.findViewById(R.id.btn_editpassword_del1);
		mButtonDelNew = (Button) view.findViewById(R.id.btn_editpassword_del2);
		mButtonDelConfirm = (Button) view.findViewById(R.id.btn_editpassword_del3);
		mButtonBack.setOnClickListener(this);
		mButtonFinish.setOnClickListener(this);
		// Finish starts disabled; the text watchers enable it once mFilledFields reaches 7.
		mButtonFinish.setEnabled(false);
		mButtonDelOld.setOnClickListener(this);
		mButtonDelNew.setOnClickListener(this);
		mButtonDelConfirm.setOnClickListener(this);
		mEditTextOldPassword.addTextChangedListener(new TextChangedListener(OLD_PASSWORD));
		mEditTextNewPassword.addTextChangedListener(new TextChangedListener(NEW_PASSWORD));
		mEditTextConfirmPassword.addTextChangedListener(new TextChangedListener(CONFIRM_PASSWORD));
		mEditTextOldPassword.setOnFocusChangeListener(this);
		mEditTextNewPassword.setOnFocusChangeListener(this);
		mEditTextConfirmPassword.setOnFocusChangeListener(this);
		mDbManager = MXRDBManager.getInstance(mContext);
		showSoftKeyBoard();
	}

	@Override
	public void onClick(View v) {
		// Debounce: after an accepted click at 1000 ms, a click at 1300 ms is dropped and one at
		// 1400 ms is accepted.
		if ((System.currentTimeMillis() - mCurrentTime) >= 400L) {
			mCurrentTime = System.currentTimeMillis();
			if (v != null) {
				switch (v.getId()) {
				case R.id.btn_editpassword_back:
					hideSoftKeyBoard();
					mContext.finish();
					break;
				case R.id.btn_editpassword_finish:
					// The comparison with the stored password is skipped for an empty old
					// password; Finish itself is only enabled once all three fields are filled.
					if ((!TextUtils.isEmpty(mEditTextOldPassword.getText().toString()))
							&& (!mEditTextOldPassword.getText().toString().equals(mDbManager.getLoginUserPassword()))) {
						showToastDialog("输入的原密码不正确");
						getEditFocus(mEditTextOldPassword);
					} else if (mEditTextNewPassword.getText().toString().length() < 6) {
						showToastDialog("密码的长度至少为6个字符");
						getEditFocus(mEditTextNewPassword);
					} else if (mEditTextNewPassword.getText().toString().length() > 24) {
						showToastDialog("密码的长度至多为24个字符");
						getEditFocus(mEditTextNewPassword);
					} else if (!mEditTextConfirmPassword.getText().toString().equals(mEditTextNewPassword.getText().toString())) {
						showToastDialog("两次输入的密码不相同");
						getEditFocus(mEditTextConfirmPassword);
					} else {
						// The user id is captured before the worker starts, and the worker reads
						// it through mUserId.
						mUserId = mDbManager.getLoginUserID();
						// A null result from checkNetwork is treated as no connection.
						if (ConnectServer.getInstance().checkNetwork(mContext) != null) {
							// The editing message becomes the current dialog, so the handler's
							// result message dismisses and replaces it.
							showToastDialogNoSleep(getString(R.string.editing_message));
							// 请求上传
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The network call runs off the main thread; its User result,
									// which may be null, is posted to mHandler to be handled on
									// that handler's thread.
									User user = ConnectServer.getInstance().uploadUserEditInfo(new String[]{
											String.valueOf(mUserId), "3", mEditTextNewPassword.getText().toString()});
									Message msg = Message.obtain();
									msg.obj = user;
									mHandler.sendMessage(msg);
								}
							}).start();
						} else {
							showToastDialog(getString(R.string.network_error));
						}
					}
					break;
				case R.id.btn_editpassword_del1:
					setDelButtonGone(mEditTextOldPassword, mButtonDelOld);
					break;
				case R.id.btn_editpassword_del2:
					setDelButtonGone(mEditTextNewPassword, mButtonDelNew);
					break;
				case R.id.btn_editpassword_del3:
					setDelButtonGone(mEditTextConfirmPassword, mButtonDelConfirm);
					break;
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * 显示提示信息
	 *
	 * @param message 提示信息
	 */
	private void showToastDialog(String message) {
		// Null or empty messages are ignored; otherwise the previous dialog is closed first, so
		// only the newest one is tracked.
		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToast(mContext, message);
		}
	}
	
	/**
	 * 显示提示信息
	 *
	 * @param message 提示信息
	 */
	private void showToastDialogNoSleep(String message) {
		if (!TextUtils.isEmpty(message)) {
			dismissDialog();
			mCurrentDialog = MethodUtil.getInstance().showToastNoSleep(mContext, message);
		}
	}
	
	/**
	 * 消除当前提示框
	 */
	private void dismissDialog() {
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	/**
	 * Because it uses the no-argument constructor, this handler runs messages on the looper of the
	 * thread that constructed the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				User user = (User) msg.obj;
				if (user != null) {
					// A positive back code is shown as an error using getErrorMsg; zero or a
					// negative code counts as success.
					if (user.getUserBackCode() > 0) {
						showToastDialog(user.getErrorMsg());
					} else {
						showToastDialog("修改成功");
						// The new password is written through mDbManager, and the activity is
						// finished 1000 ms later so the success message stays visible in the
						// meantime.
						mDbManager.updateUserPassword(mEditTextNewPassword.getText().toString());
						postDelayed(new Runnable() {
							@Override
							public void run() {
								mContext.finish();
							}
						}, 1000);
					}
				} else {
					showToastDialog("修改失败");
				}
			}
		};
	};
	
	public void showSoftKeyBoard() {
		mEditTextOldPassword.setFocusable(true);
		mEditTextOldPassword.setFocusableInTouchMode(true);
		// The cursor moves to the end of any existing text before the old-password field takes
		// focus.
		mEditTextOldPassword.setSelection(mEditTextOldPassword.getText().toString().length());
		if (!mEditTextOldPassword.hasFocus()) {
			mEditTextOldPassword.requestFocus();
		}
		
		if (mImm == null) {
			mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
		// A one-shot Timer shows the keyboard after 500 ms, then cancels itself so that its thread
		// ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mImm.showSoftInput(mEditTextOldPassword, 0);
				timer.cancel();
			}
		}, 500);
	}
	
	/**
	 * 关闭软键盘
	 */
	private void hideSoftKeyBoard() {
		if (mImm == null) {
			mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// The keyboard is hidden only when the activity has a focused view that can supply a
		// window token.
		if (mContext.getCurrentFocus() != null) {
			mImm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * The delete button is shown only while the field is focused and non-empty.
	 */
	private void setDelButtonStatus(boolean hasfocus, String string, Button button) {
		if (hasfocus && (!TextUtils.isEmpty(string))) {
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}
	
	private void setDelButtonGone(EditText editText, Button button) {
		// Clearing the text also fires the field's watcher, which clears the field's bit in
		// mFilledFields and disables Finish.
		editText.setText("");
		button.setVisibility(View.GONE);
	}
	
	private void getEditFocus(EditText editText) {
		// Clearing the rejected field likewise clears its bit, so Finish stays disabled until the
		// user types that field again.
		editText.setText("");
		editText.requestFocus();
	}

	@Override
	public void onFocusChange(View v, boolean hasfocus) {
		switch (v.getId()) {
		case R.id.et_previouspassword:
			setDelButtonStatus(hasfocus, mEditTextOldPassword.getText().toString(), mButtonDelOld);
			break;
		case R.id.et_newpassword:
			setDelButtonStatus(hasfocus, mEditTextNewPassword.getText().toString(), mButtonDelNew);
			break;
		case R.id.et_confirmpassword:
			setDelButtonStatus(hasfocus, mEditTextConfirmPassword.getText().toString(), mButtonDelConfirm);
			break;
		}
	}

	class TextChangedListener implements TextWatcher {
		/**
		 * Which field this watcher tracks, given as one of the three bit values.
		 */
		private int mType = 0;
		public TextChangedListener(int type) {
			mType = type;
		}
		@Override
		public void afterTextChanged(Editable s) {
			// afterTextChanged runs after onTextChanged, so it sees the mask already updated. For
			// example, old and new filled gives 3 and Finish stays gray; filling confirm as well
			// gives 7 and enables it.
			if (mFilledFields == EDIT_ENABLED) {
				mButtonFinish.setEnabled(true);
				mButtonFinish.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				mButtonFinish.setEnabled(false);
				mButtonFinish.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			switch (mType) {
			case OLD_PASSWORD:
				if (!TextUtils.isEmpty(s)) {
					mButtonDelOld.setVisibility(View.VISIBLE);
					mFilledFields = mFilledFields | OLD_PASSWORD;
				} else {
					mButtonDelOld.setVisibility(View.GONE);
					// The bit is subtracted only if it is set, so repeated empty events never
					// remove it twice. For example, clearing the new field turns 7 into 5.
					if ((mFilledFields & OLD_PASSWORD) == OLD_PASSWORD) {
						mFilledFields = mFilledFields - OLD_PASSWORD;
					}
				}
				break;
			case NEW_PASSWORD:
				if (!TextUtils.isEmpty(s)) {
					mButtonDelNew.setVisibility(View.VISIBLE);
					mFilledFields = mFilledFields | NEW_PASSWORD;
				} else {
					mButtonDelNew.setVisibility(View.GONE);
					if ((mFilledFields & NEW_PASSWORD) == NEW_PASSWORD) {
						mFilledFields = mFilledFields - NEW_PASSWORD;
					}
				}
				break;
			case CONFIRM_PASSWORD:
				if (!TextUtils.isEmpty(s)) {
					mButtonDelConfirm.setVisibility(View.VISIBLE);
					mFilledFields = mFilledFields | CONFIRM_PASSWORD;
				} else {
					mButtonDelConfirm.setVisibility(View.GONE);
					if ((mFilledFields & CONFIRM_PASSWORD) == CONFIRM_PASSWORD) {
						mFilledFields = mFilledFields - CONFIRM_PASSWORD;
					}
				}
				break;
			}
		}
	}
}

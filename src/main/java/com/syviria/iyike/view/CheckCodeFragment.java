/*
 * Handles the SMS code step of either registration or password recovery; the host activity's type
 * decides where the phone number comes from and which tab to move to. initView starts a 60-second
 * resend countdown, initialises SMSSDK and registers an event handler. Confirm submits the typed
 * code, and the submit event comes back through afterSubmit, which switches the host to tab 3 on
 * success. onDestroyView cancels the timer, and onDestroy unregisters the handler and closes the
 * last dialog.
 */
package com.syviria.iyike.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.PasswordFindActivity;
import com.syviria.iyike.activity.RegisterActivity;
import com.syviria.iyike.util.MethodUtil;

/**
 * 手机验证码页面
 */
public class CheckCodeFragment extends Fragment implements View.OnClickListener,
		TextWatcher {
	/**
	 * Credentials passed to SMSSDK.initSDK in initView.
	 */
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
	// 计数器
	private TimeCount time = null;
	// 确认按钮
	private Button mButtonConfrim = null;
	// 返回按钮
	private Button mButtonBack = null;
	// 重发按钮
	private TextView mTextViewReSend = null;

	private Activity mContext = null;

	private TextView mTextViewPhoneNumber = null;
	private EditText meEditTextCheckCode = null;
	private TextView mTextViewTitle = null;

	/**
	 * The last dialog shown by showToastDialog; onDestroy closes it.
	 */
	private Dialog mToastDialog = null;

	/**
	 * Only submit events are handled; all other SDK events are ignored.
	 */
	private EventHandler handler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {

			// 3: 提交验证码事件
			if (event == 3) {
				afterSubmit(result, data);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so initView can use it for the instanceof checks and the SDK setup.
		this.mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_check_code_layout,
				container, false);

		initView(rootView);
		// Runs after initView because it attaches listeners to the views found there.
		setListener();

		return rootView;
	}

	private void initView(View rootView) {
		mTextViewTitle = (TextView) rootView.findViewById(R.id.tv_title);

		mButtonConfrim = (Button) rootView
				.findViewById(R.id.btn_register_checkcode);
		mButtonBack = (Button) rootView.findViewById(R.id.btn_checkcode_back);
		mTextViewReSend = (TextView) rootView
				.findViewById(R.id.tv_checkcode_resend);

		mTextViewPhoneNumber = (TextView) rootView
				.findViewById(R.id.tv_check_code_phonenumber);
		meEditTextCheckCode = (EditText) rootView
				.findViewById(R.id.et_fill_checkcode);
		meEditTextCheckCode.requestFocus();

		// Confirm stays disabled and dimmed until afterTextChanged sees any text.
		mButtonConfrim.setEnabled(false);
		mButtonConfrim.setAlpha(0.4f);
		// 60000 ms in total, ticking every 1000 ms; for example, 45999 ms left shows the resend
		// text with 45 seconds through integer division.
		time = new TimeCount(60000, 1000);
		time.start();

		// The SDK is initialised before the handler is registered and before any code can be
		// submitted.
		SMSSDK.initSDK(mContext, APPKEY, APPSECRET);

		// With a host of neither activity type, the phone number text is left unchanged.
		if (mContext instanceof RegisterActivity)
			mTextViewPhoneNumber
					.setText(((RegisterActivity) mContext).getPhoneNumber());

		if (mContext instanceof PasswordFindActivity) {
			mTextViewPhoneNumber
					.setText(((PasswordFindActivity) mContext).getPhoneNumber());
			mTextViewTitle.setText("忘记密码");
		}

		SMSSDK.registerEventHandler(handler);
	}

	private void setListener() {
		mButtonConfrim.setOnClickListener(this);
		mTextViewReSend.setOnClickListener(this);
		mButtonBack.setOnClickListener(this);
		meEditTextCheckCode.addTextChangedListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_register_checkcode:
			// Submits with country code "86" and the host's number; the outcome arrives later
			// through the event handler, not here.
			if (mContext instanceof RegisterActivity)
				SMSSDK.submitVerificationCode("86",
						((RegisterActivity) mContext).getPhoneNumber(),
						meEditTextCheckCode.getText().toString());
			if (mContext instanceof PasswordFindActivity)
				SMSSDK.submitVerificationCode("86",
						((PasswordFindActivity) mContext).getPhoneNumber(),
						meEditTextCheckCode.getText().toString());

			break;
		case R.id.tv_checkcode_resend:
			// The resend text is unclickable while the timer ticks, so a resend normally comes
			// after onFinish and restarts the countdown.
			time.start();
			if (mContext instanceof RegisterActivity)
				SMSSDK.getVerificationCode("86",
						((RegisterActivity) mContext).getPhoneNumber());
			if (mContext instanceof PasswordFindActivity)
				SMSSDK.getVerificationCode("86",
						((PasswordFindActivity) mContext).getPhoneNumber());
			break;
		case R.id.btn_checkcode_back:
			// Back moves the host to tab 1.
			if (mContext instanceof RegisterActivity)
				((RegisterActivity) mContext).setTab(1);
			if (mContext instanceof PasswordFindActivity)
				((PasswordFindActivity) mContext).setTab(1);
			break;
		default:
			break;
		}

	}

	private void afterSubmit(final int result, Object data) {
		// Posted to the UI thread because it shows dialogs and switches the host's tab; mContext
		// must still be set.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// -1: 验证通过
				if (result == -1) {
					showToastDialog("验证成功");
					// On success the host moves to tab 3; on failure the page stays so the code
					// can be typed again.
					if (mContext instanceof RegisterActivity)
						((RegisterActivity) mContext).setTab(3);

					if (mContext instanceof PasswordFindActivity)
						((PasswordFindActivity) mContext).setTab(3);

				} else {
					showToastDialog("验证码错误");
				}
			}
		});
	}

	private void showToastDialog(String message) {
		// An empty message shows nothing, and a dialog is only shown for the two known host types.
		if (!TextUtils.isEmpty(message)) {
			if (mContext instanceof RegisterActivity)
				mToastDialog = MethodUtil.getInstance().showToast(mContext,
						message);
			if (mContext instanceof PasswordFindActivity)
				mToastDialog = MethodUtil.getInstance().showToast(mContext,
						message);
		}
	}

	private void dismissToastDialog() {
		if (mToastDialog != null && mToastDialog.isShowing())
			mToastDialog.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the ticks so they no longer update the resend view once the view is destroyed.
		time.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissToastDialog();
		// Unregistering stops SDK events from reaching afterSubmit after the fragment is
		// destroyed.
		SMSSDK.unregisterEventHandler(handler);
	}

	// 计时器，继承CountDownTimer 重写 onTick 重写 onFinish方法,时间结束时调用
	class TimeCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            表示以毫秒为单位 倒计时的总数
		 * 
		 *            例如 millisInFuture=1000 表示1秒
		 * 
		 * @param countDownInterval
		 *            表示 间隔 多少毫秒 调用一次 onTick 方法
		 * 
		 *            例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Makes resend clickable again once the countdown ends.
			mTextViewReSend.setText("重发");
			mTextViewReSend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mTextViewReSend.setClickable(false);
			mTextViewReSend.setText("重发" + millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void afterTextChanged(Editable edit) {
		// Any non-empty text enables confirm at alpha 0.8; clearing the field disables it again at
		// 0.4.
		if (TextUtils.isEmpty(edit.toString())) {
			mButtonConfrim.setEnabled(false);
			mButtonConfrim.setAlpha(0.4f);
		} else {
			mButtonConfrim.setEnabled(true);
			mButtonConfrim.setAlpha(0.8f);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start,
			int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before,
			int count) {

	}

	/**
	 * Re-reads the phone number from the host so the label shows the host's current value.
	 */
	public void refresh() {
		if (mContext instanceof RegisterActivity)
			mTextViewPhoneNumber
					.setText(((RegisterActivity) mContext).getPhoneNumber());
		if (mContext instanceof PasswordFindActivity)
			mTextViewPhoneNumber
					.setText(((PasswordFindActivity) mContext).getPhoneNumber());
	}

}

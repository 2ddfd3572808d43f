/*
 * Feedback screen: the user types up to 250 characters, a text watcher keeps the text and a live
 * "n/250" counter, and the commit button checks length and network before posting the text on a
 * background thread. The worker stores the server's answer in a field and signals the Handler. The
 * Handler closes the sending dialog, then either shows success and closes the screen, or shows
 * failure. A result that arrives while the screen is stopped is held until onStart replays it.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.util.ConnectServer;
import com.syviria.iyike.util.MethodUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈Activity
 * 
 */

public class AboutActivity extends Activity implements View.OnClickListener {

	/**
	 * Input box; the text watcher set up in setListener reverts it whenever an edit pushes it past
	 * MAX_SIZE_LENGTH.
	 */
	private EditText mEditInput = null;

	/** 文本内容 */
	private String mContent = "";

	/** 文本字数显示 */
	private TextView mTextLength = null;

	/** 接口返回 */
	private boolean mFeedbackSent = false;

	/** EditText输入内容是否超过最大范围 */
	private boolean mEditOutBound = false;

	/**
	 * Short prompt dialog; showToastDialog closes the previous one before storing the new one, and
	 * onDestroy closes whatever is left.
	 */
	private Dialog mCurrentDialog = null;

	/**
	 * Kept separately from mCurrentDialog, so showing a prompt does not close it; the Handler
	 * closes it when the send result arrives.
	 */
	private Dialog mDialog = null;

	/** 最小内容的大小范围 */
	private final int MIN_SIZE_LENGTH = 3;

	/** 最大内容的大小范围 */
	private final int MAX_SIZE_LENGTH = 250;

	/** 反馈意见 */
	private final int FEEDBACK = 1;

	/**
	 * Time in milliseconds of the last accepted click, used by onClick to drop clicks within 400
	 * ms of it.
	 */
	private long mCurrentTime = 0;

	/** Activity是否已停止 */
	private boolean mIsStop = false;

	/** Activity停止期间收到的反馈结果，待恢复后处理 */
	private boolean mFeedbackPending = false;

	/** 线程处理句柄 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 如果Activity已停止，暂不处理，恢复后再处理
			if (mIsStop) {
				// Only the feedback result is remembered; any other message that arrives while
				// stopped is dropped.
				if (msg.what == FEEDBACK) {
					mFeedbackPending = true;
				}
				return;
			}
			dismissNoSleepDialog();
			switch (msg.what) {
			case FEEDBACK:
				// The worker thread writes mFeedbackSent before sending this message, so it holds
				// this send's result, also when onStart replays the message.
				if (mFeedbackSent) {
					showToastDialog(getString(R.string.commit_success));
					// Leaves the success prompt visible for 1000 ms before closing the screen.
					mEditInput.postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} else {
					showToastDialog(getString(R.string.commit_failed));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_layout);
		initView();
		setListener();
	}

	private void initView() {
		View backView = findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		mEditInput = (EditText) findViewById(R.id.et_idea);
		mTextLength = (TextView) findViewById(R.id.tv_text_length);
		View commitView = findViewById(R.id.iv_commit);
		commitView.setOnClickListener(this);
	}

	private void setListener() {
		mEditInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText below fires the watcher again, so mEditOutBound blocks a nested revert
				// and stops beforeTextChanged from overwriting the saved text. Example: 248
				// characters plus a pasted 5 gives 253, so the box goes back to the 248 saved
				// before the paste and the cursor moves to its end.
				if (s.length() > MAX_SIZE_LENGTH) {
					if (!mEditOutBound) {
						mEditOutBound = true;
						mEditInput.setText(mContent);
						mEditInput.setSelection(mContent.length());
						mEditOutBound = false;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Saves the text as it was before each edit, which onTextChanged restores if the
				// edit goes too long.
				if (!mEditOutBound) {
					mContent = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over-long text is skipped here because onTextChanged has already put the saved
				// text back.
				if (s.length() <= MAX_SIZE_LENGTH) {
					mContent = s.toString();
					if (TextUtils.isEmpty(mContent)) {
						mTextLength.setText("0/" + MAX_SIZE_LENGTH);
					} else {
						mTextLength.setText(mContent.length() + "/"
								+ MAX_SIZE_LENGTH);
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		mIsStop = false;
		// mIsStop is cleared first so the replayed message is handled rather than held again; the
		// Handler runs it after this method returns.
		if (mFeedbackPending) {
			mFeedbackPending = false;
			mHandler.sendEmptyMessage(FEEDBACK);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		mIsStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		dismissNoSleepDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 两次点击间隔不能少于400ms
		if (System.currentTimeMillis() - mCurrentTime < 400) {
			return;
		}
		// The time is recorded before the null check, so even an ignored click starts a new 400 ms
		// window.
		mCurrentTime = System.currentTimeMillis();
		if (null == v) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_commit:
			// Empty text or fewer than MIN_SIZE_LENGTH (3) characters, e.g. "ok", is refused with
			// a prompt and nothing is sent.
			if (TextUtils.isEmpty(mContent)
					|| mContent.length() < MIN_SIZE_LENGTH) {
				showToastDialog(getString(R.string.min_size_length_message));
				break;
			}
			// A null NetworkInfo from checkNetwork is treated as no connection.
			NetworkInfo info = ConnectServer.getInstance().checkNetwork(this);
			if (null == info) {
				showToastDialog(getString(R.string.network_error));
				break;
			}
			// 显示Toast
			showToastDialogNoSleep(getString(R.string.sending_message));

			// The request runs off the main thread; its result reaches the UI only through
			// mHandler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 提交反馈意见
					mContent = mContent.replace("\n", "#n");
					// Newlines were just replaced with the two characters "#n", e.g. "a\nb" is
					// sent as "a#nb"; the array passes that text plus the literals "Android" and
					// "1.0" to feedBack.
					String param[] = { mContent, "Android", "1.0" };
					mFeedbackSent = ConnectServer.getInstance().feedBack(param);
					mHandler.sendEmptyMessage(FEEDBACK);
				}
			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示带提示的信息
	 * 
	 * @param message
	 */
	private void showToastDialog(String message) {
		// An empty message shows nothing and leaves any current prompt open.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		dismissDialog();
		mCurrentDialog = MethodUtil.getInstance().showToast(this, message);
	}

	/**
	 * 隐藏提示信息
	 */
	private void dismissDialog() {
		// Does nothing when no prompt was ever shown or it is already closed; the field keeps its
		// reference either way.
		if (null == mCurrentDialog) {
			return;
		}
		if (mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
	}

	/**
	 * 隐藏自定义Dialog
	 */
	private void dismissNoSleepDialog() {
		if (null == mDialog) {
			return;
		}
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 保持Toast屏幕不锁屏
	 * 
	 * @param message
	 */
	private void showToastDialogNoSleep(String message) {
		// Replaces any earlier sending dialog so only one is open and tracked in mDialog.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		dismissNoSleepDialog();
		mDialog = MethodUtil.getInstance().showToastNoSleep(this, message);
	}
}

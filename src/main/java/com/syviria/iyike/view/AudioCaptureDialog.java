/*
 * Modal dialog that records one audio clip through the host activity: the first tap on the
 * start/stop button starts recording and its animations, the second stops it and, if stopping
 * succeeded, hands the file to the activity as a custom button. Recording, stopping and releasing
 * are all delegated to MXRARActivity, so with any other context the buttons only close the dialog.
 * The file name is fixed once in the constructor, and cancel stops the recording and deletes that
 * file on a background thread.
 */
package com.syviria.iyike.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.activity.MXRARActivity;
import com.syviria.iyike.util.ARUtil;
import com.syviria.iyike.util.FileOperator;

public class AudioCaptureDialog extends Dialog implements View.OnClickListener
{
	private String mAudioPathName = null;

	/**
	 * Set on the first start tap and never reset, because the second tap always dismisses the
	 * dialog.
	 */
	private boolean mIsRecording = false;

	private Button mStartStopBtn = null;

	private String mAudioOngoingStr = null;

	private String mStopAudioStr = null;

	private TextView mTitleView = null;

	private View mAudioAnimationView = null;

	private View mRedCircleView = null;

	private Context mContext = null;

	private long mClickTime = 0;

	public AudioCaptureDialog(Context context, int theme)
	{
		// This constructor sets neither mContext nor the file name, so startRecord returns false
		// for a dialog built this way.
		super(context, theme);
	}

	public AudioCaptureDialog(Context context, String path)
	{
		super(context, R.style.Model_Dialog_Transparent);
		mContext = context;
		Window window = getWindow();
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside touches cannot close it, so it only closes through its own buttons,
		// which also release the recorder.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// The path is joined to the name with no separator, e.g. path "/a/b/" at time 123456 gives
		// "/a/b/123456.3gpp"; an empty or null path leaves the name null and recording never
		// starts.
		if (!TextUtils.isEmpty(path))
		{
			mAudioPathName = path + System.currentTimeMillis() + ".3gpp";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_audio_capture_layout);

		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		mAudioOngoingStr = mContext.getString(R.string.audio_ongoing_message);
		mStopAudioStr = mContext.getString(R.string.stop_record_audio);

		mTitleView = (TextView) findViewById(R.id.tv_title);
		mStartStopBtn = (Button) findViewById(R.id.btn_start_stop);
		mStartStopBtn.setOnClickListener(this);

		mAudioAnimationView = findViewById(R.id.iv_audio_animation);

		mRedCircleView = findViewById(R.id.iv_red_circle);

		View cancelBtn = findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * 开启录音
	 */
	private boolean startRecord()
	{
		if ((TextUtils.isEmpty(mAudioPathName)) || !(mContext instanceof MXRARActivity))
		{
			return false;
		}

		return ((MXRARActivity) mContext).startUGCRecord(mAudioPathName);
	}

	/**
	 * 停止录音
	 */
	private boolean stopRecord()
	{
		if (!(mContext instanceof MXRARActivity))
		{
			return false;
		}

		return ((MXRARActivity) mContext).stopUGCRecord();
	}

	@Override
	public void onClick(View view)
	{
		// Taps within 1000 ms of the last accepted tap are ignored, so a quick double tap cannot
		// start and at once stop a recording.
		if (view == null || System.currentTimeMillis() - mClickTime < 1000)
		{
			return;
		}
		mClickTime = System.currentTimeMillis();
		switch (view.getId())
		{
		case R.id.btn_cancel:
			// stopRecord returns before the delete thread starts, so the recorder has stopped
			// writing by the time the file is removed; the delete runs off the click thread.
			stopRecord();

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					FileOperator.delFile(mAudioPathName);
				}
			}).start();

			dismissDialog();

			break;

		case R.id.btn_start_stop:
			if (mIsRecording)
			{
				// The 2 is passed through to addCustomButton as given, and the button is added
				// only when stopRecord reports success.
				boolean success = stopRecord();
				if (success && mContext instanceof MXRARActivity)
				{
					((MXRARActivity) mContext).addCustomButton(mAudioPathName, 2);
				}

				dismissDialog();
			}
			else
			{
				ARUtil.getInstance().startAnimDrawable(mRedCircleView);
				ARUtil.getInstance().startAnimDrawable(mAudioAnimationView);
				startRecord();
				mIsRecording = true;
				mTitleView.setText(mAudioOngoingStr);
				mStartStopBtn.setText(mStopAudioStr);
			}

			break;
		}

	}

	/**
	 * 关闭对话框
	 */
	private void dismissDialog()
	{
		// Every close path releases the activity's recorder before dismissing, whether or not a
		// recording was started.
		if (mContext instanceof MXRARActivity)
		{
			((MXRARActivity) mContext).releaseUGCRecord();
		}

		if (isShowing())
		{
			dismiss();
		}
	}

}

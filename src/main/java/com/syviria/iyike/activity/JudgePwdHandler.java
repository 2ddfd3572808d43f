/*
 * Applies join results on JudgePwdActivity: for any code the current dialog closes first; success
 * then shows a toast and finishes with RESULT_OK, and failure shows msg.obj as a tip.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;

/**
 * 10: joined, the password page closes with RESULT_OK; 20: refused, obj is the reason.
 */
class JudgePwdHandler extends Handler {
	private JudgePwdActivity mActivity;

	JudgePwdHandler(JudgePwdActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		mActivity.dismissTipDialog();
		if (msg.what == mActivity.msgJoinSucceeded) {
			Toast.makeText(mActivity, R.string.join_class_completed, Toast.LENGTH_SHORT).show();
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		} else if (msg.what == mActivity.msgJoinFailed) {
			// obj must be a String, as JudgePwdErrorListener sends it; any other type would throw
			// ClassCastException.
			mActivity.tipDialog = DialogFactory.getInstance().showTipDialog(mActivity, (String) msg.obj);
		}
	}
}

/*
 * Runnable that replaces JudgePwdActivity's current dialog with a loading dialog showing the given
 * string resource.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows the waiting dialog of the password page.
 */
class JudgePwdShowMessageTask implements Runnable {
	private JudgePwdActivity mActivity;
	private int mResId;

	JudgePwdShowMessageTask(JudgePwdActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		// Closing first keeps tipDialog pointing at the only open dialog.
		mActivity.dismissTipDialog();
		mActivity.tipDialog = DialogFactory.getInstance().createLoadingDialog(mActivity, mActivity.getString(mResId));
	}
}

/*
 * Runnable that closes the detail screen's current dialog and shows a tip with the given string
 * resource in its place.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows a short tip on the class detail screen.
 */
class ClassManageShowNoticeTask implements Runnable {
	private ClassManageDetailActivity mActivity;
	private int mResId;

	ClassManageShowNoticeTask(ClassManageDetailActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.dismissDialogs();
		// The tip is kept in dialog as well, so the next dismissDialogs call closes it.
		mActivity.dialog = DialogFactory.getInstance().showTipDialog(mActivity, mActivity.getString(mResId));
	}
}

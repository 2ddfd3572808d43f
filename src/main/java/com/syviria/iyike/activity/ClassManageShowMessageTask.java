/*
 * Runnable that replaces whatever dialog ClassManageDetailActivity is showing with a loading
 * dialog that has the given string resource.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows the waiting dialog of the class detail screen.
 */
class ClassManageShowMessageTask implements Runnable {
	private ClassManageDetailActivity mActivity;
	private int mResId;

	ClassManageShowMessageTask(ClassManageDetailActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		// Closing the current dialog first keeps at most one open dialog in the dialog field.
		mActivity.dismissDialogs();
		mActivity.dialog = DialogFactory.getInstance().createLoadingDialog(mActivity, mActivity.getString(mResId));
	}
}

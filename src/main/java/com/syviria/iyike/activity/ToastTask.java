/*
 * Closes the class management screen's current dialog and opens a loading dialog with the given
 * string resource, keeping it in loadingDialog in place of the old one.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows the loading dialog of the class management screen.
 */
class ToastTask implements Runnable {
	private ClassManageActivity mActivity;
	private int mResId;

	ToastTask(ClassManageActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.dismissLoadingDialog();
		mActivity.loadingDialog = DialogFactory.getInstance().createLoadingDialog(mActivity, mActivity.getString(mResId));
	}
}

/*
 * Runnable that closes CreateClassActivity's current dialog and opens a loading dialog with the
 * given string resource.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows the waiting dialog while the class is created.
 */
class CreateClassShowMessageTask implements Runnable {
	private CreateClassActivity mActivity;
	private int mResId;

	CreateClassShowMessageTask(CreateClassActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		// The current dialog is closed first, so loadingDialog holds only one dialog at a time.
		mActivity.dismissDialog();
		mActivity.loadingDialog = DialogFactory.getInstance().createLoadingDialog(mActivity, mActivity.getString(mResId));
	}
}

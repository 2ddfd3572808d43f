/*
 * Runnable that swaps CreateClassActivity's current dialog for a tip with the given string
 * resource.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows a short tip on the create class screen.
 */
class CreateClassNoticeTask implements Runnable {
	private CreateClassActivity mActivity;
	private int mResId;

	CreateClassNoticeTask(CreateClassActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.dismissDialog();
		// The tip reuses loadingDialog, so this one field holds whichever dialog is showing.
		mActivity.loadingDialog = DialogFactory.getInstance().showTipDialog(mActivity, mActivity.getString(mResId));
	}
}

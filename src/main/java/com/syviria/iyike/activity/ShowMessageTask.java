/*
 * Closes the class content screen's message dialog and opens a loading dialog with the given
 * string resource, keeping it in messageDialog in place of the old one.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows the waiting dialog of the class content screen.
 */
class ShowMessageTask implements Runnable {
	private MyClassContentActivity mActivity;
	private int mResId;

	ShowMessageTask(MyClassContentActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.dismissMessageDialog();
		mActivity.messageDialog = DialogFactory.getInstance().createLoadingDialog(mActivity, mActivity.getString(mResId));
	}
}

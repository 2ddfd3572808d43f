/*
 * Closes the member management screen's current dialog, then opens a loading dialog with the given
 * string resource and keeps it in loadingDialog in place of the old one.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows the waiting dialog of the member management screen.
 */
class MemberManageShowMessageTask implements Runnable {
	private MemberManageActivity mActivity;
	private int mResId;

	MemberManageShowMessageTask(MemberManageActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.dismissLoadingDialog();
		mActivity.loadingDialog = DialogFactory.getInstance().createLoadingDialog(mActivity, mActivity.getString(mResId));
	}
}

/*
 * Hides the joined-class member screen's current dialog, then opens a loading dialog with the
 * given string resource and keeps it in loadingDialog; ShutUpConfirmListener.send runs it before
 * posting.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows the waiting dialog of a joined class's member screen.
 */
class ShowLoadingRunnable implements Runnable {
	private TeacherClassAddedMemberManage mActivity;
	private int mResId;

	ShowLoadingRunnable(TeacherClassAddedMemberManage activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.hideLoading();
		mActivity.loadingDialog = DialogFactory.getInstance().createLoadingDialog(mActivity, mActivity.getString(mResId));
	}
}

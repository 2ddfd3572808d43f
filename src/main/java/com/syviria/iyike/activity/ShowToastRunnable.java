/*
 * Hides the joined-class member screen's current dialog and shows a tip dialog with the given
 * string resource, keeping it in loadingDialog in place of the old one.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows a short tip on a joined class's member screen.
 */
class ShowToastRunnable implements Runnable {
	private TeacherClassAddedMemberManage mActivity;
	private int mResId;

	ShowToastRunnable(TeacherClassAddedMemberManage activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.hideLoading();
		mActivity.loadingDialog = DialogFactory.getInstance().showTipDialog(mActivity, mActivity.getString(mResId));
	}
}

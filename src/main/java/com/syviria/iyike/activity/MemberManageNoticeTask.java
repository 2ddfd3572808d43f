/*
 * Replaces whatever dialog the member management screen shows with a tip dialog carrying the given
 * string resource, and keeps the new dialog in loadingDialog in place of the old one.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.DialogFactory;

/**
 * Shows a short tip on the member management screen.
 */
class MemberManageNoticeTask implements Runnable {
	private MemberManageActivity mActivity;
	private int mResId;

	MemberManageNoticeTask(MemberManageActivity activity, int resId) {
		mActivity = activity;
		mResId = resId;
	}

	@Override
	public void run() {
		mActivity.dismissLoadingDialog();
		mActivity.loadingDialog = DialogFactory.getInstance().showTipDialog(mActivity, mActivity.getString(mResId));
	}
}

/*
 * Confirmation-dialog listener for dismissing a class: confirm shows the remove waiting dialog and
 * calls ServerClassManager.removeClass with this object as the server listener. Its callbacks pass
 * the outcome to onClassRemoved or onRemoveFailed on ClassManageDetailActivity; cancel does
 * nothing.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.R;
import com.syviria.iyike.model.IDialogCtrlListener;
import com.syviria.iyike.util.ServerClassManager;
import com.syviria.iyike.util.ServerClassManager.IRemoveClassServerListener;

/**
 * Confirmed: dismisses the class on the server (removeClass).
 */
class ClassManageRemoveListener implements IDialogCtrlListener, IRemoveClassServerListener {
	private ClassManageDetailActivity mActivity;

	ClassManageRemoveListener(ClassManageDetailActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onDialogBtnTrueClick() {
		new ClassManageShowMessageTask(mActivity, R.string.loading_remove_class).run();
		// creatorId is sent as the acting user, not the session user id.
		ServerClassManager.getInstance().removeClass(mActivity.creatorId, mActivity.classId, this);
	}

	@Override
	public void onDialogBtnCancelClick() {
	}

	@Override
	public void onRemoveClsCompleted() {
		mActivity.onClassRemoved();
	}

	@Override
	public void onRemoveClsFailed(String errorMsg) {
		mActivity.onRemoveFailed(errorMsg);
	}
}

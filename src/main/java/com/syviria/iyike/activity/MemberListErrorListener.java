/*
 * Volley error callback for loading a joined class's members; its showError is shared with
 * DeleteClassErrorListener.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.request.ApiRequest;

class MemberListErrorListener implements Response.ErrorListener {
	private TeacherClassAddedMemberManage mActivity;

	MemberListErrorListener(TeacherClassAddedMemberManage activity) {
		mActivity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The loading-failed text is the default passed to ApiRequest.reason.
		showError(mActivity, ApiRequest.reason(error, mActivity.getString(R.string.loading_failed)));
	}

	/**
	 * Hides the loading state, then shows the reason as a tip kept in loadingDialog so the screen
	 * can close it later.
	 */
	static void showError(TeacherClassAddedMemberManage activity, String reason) {
		activity.hideLoading();
		activity.loadingDialog = DialogFactory.getInstance().showTipDialog(activity, reason);
	}
}

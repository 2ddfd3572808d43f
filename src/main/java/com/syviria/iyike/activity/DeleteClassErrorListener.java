/*
 * Volley error callback for leaving a class from TeacherClassAddedMemberManage: it hides the
 * loading state and shows the reason through MemberListErrorListener.showError.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.request.ApiRequest;

class DeleteClassErrorListener implements Response.ErrorListener {
	private TeacherClassAddedMemberManage mActivity;

	DeleteClassErrorListener(TeacherClassAddedMemberManage activity) {
		mActivity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The exit-failed text is the default message passed to ApiRequest.reason.
		MemberListErrorListener.showError(mActivity, ApiRequest.reason(error, mActivity.getString(R.string.exit_class_failed)));
	}
}

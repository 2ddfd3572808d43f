/*
 * Volley error callback for TeacherClassAll: it closes the loading dialog and shows
 * ApiRequest.reason for the error, with the loading-failed text passed as its default.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.request.ApiRequest;

class ClassListErrorListener2 implements Response.ErrorListener {
	private TeacherClassAll mActivity;

	ClassListErrorListener2(TeacherClassAll activity) {
		mActivity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The loading dialog is dismissed first so the tip is not stacked on top of it.
		mActivity.dismissLoadingDialog();
		DialogFactory.getInstance().showTipDialog(mActivity,
				ApiRequest.reason(error, mActivity.getString(R.string.loading_failed)));
	}
}

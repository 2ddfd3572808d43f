/*
 * Volley error callback for creating a class: it closes the waiting dialog and shows
 * ApiRequest.reason for the error, with the create-failed text as its default.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.request.ApiRequest;

class CreateClassErrorListener implements Response.ErrorListener {
	private CreateClassActivity mActivity;

	CreateClassErrorListener(CreateClassActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mActivity.dismissDialog();
		// The tip is stored in loadingDialog, so the screen's next dismissDialog call closes it
		// too.
		mActivity.loadingDialog = DialogFactory.getInstance().showTipDialog(mActivity,
				ApiRequest.reason(error, mActivity.getString(R.string.create_cls_failed)));
	}
}

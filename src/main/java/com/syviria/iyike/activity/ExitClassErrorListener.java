/*
 * Volley error callback for when a student fails to leave a class from MyClassContentActivity: it
 * closes the waiting dialog and shows a tip with the reason.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.request.ApiRequest;

class ExitClassErrorListener implements Response.ErrorListener {
	private MyClassContentActivity mActivity;

	ExitClassErrorListener(MyClassContentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mActivity.dismissMessageDialog();
		// The tip is held in messageDialog so the screen can dismiss it like any other dialog; the
		// exit-failed text is the default reason.
		mActivity.messageDialog = DialogFactory.getInstance().showTipDialog(mActivity,
				ApiRequest.reason(error, mActivity.getString(R.string.exit_class_failed)));
	}
}

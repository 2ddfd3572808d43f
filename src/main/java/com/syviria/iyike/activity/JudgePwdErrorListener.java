/*
 * Volley error callback for joining a class with a password: it does not touch the UI itself, but
 * posts msgJoinFailed with the reason to JudgePwdActivity's handler.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.request.ApiRequest;

class JudgePwdErrorListener implements Response.ErrorListener {
	private JudgePwdActivity mActivity;

	JudgePwdErrorListener(JudgePwdActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The join-failed text is the default reason; the string becomes the message's obj.
		String reason = ApiRequest.reason(error, mActivity.getString(R.string.join_class_failed));
		mActivity.handler.obtainMessage(mActivity.msgJoinFailed, reason).sendToTarget();
	}
}

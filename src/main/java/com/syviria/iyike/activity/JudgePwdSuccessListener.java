/*
 * Volley success callback for joining a class: it ignores the reply body and posts
 * msgJoinSucceeded to JudgePwdActivity's handler, which shows the toast and closes the page.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;

import org.json.JSONArray;

class JudgePwdSuccessListener implements Response.Listener<JSONArray> {
	private JudgePwdActivity mActivity;

	JudgePwdSuccessListener(JudgePwdActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.handler.sendEmptyMessage(mActivity.msgJoinSucceeded);
	}
}

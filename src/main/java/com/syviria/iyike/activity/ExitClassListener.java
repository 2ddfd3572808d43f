/*
 * Volley success callback that does not read the reply body: it closes the waiting dialog and
 * finishes the screen with RESULT_OK.
 */
package com.syviria.iyike.activity;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * The student has left the class; the screen closes.
 */
class ExitClassListener implements Response.Listener<JSONArray> {
	private MyClassContentActivity mActivity;

	ExitClassListener(MyClassContentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.dismissMessageDialog();
		// RESULT_OK is set before finish so that the caller receives it.
		mActivity.setResult(Activity.RESULT_OK);
		mActivity.finish();
	}
}

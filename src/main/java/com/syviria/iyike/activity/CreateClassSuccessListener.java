package com.syviria.iyike.activity;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * The reply holds the new class's id; the screen returns the new class to its caller.
 */
class CreateClassSuccessListener implements Response.Listener<JSONArray> {
	private CreateClassActivity mActivity;

	CreateClassSuccessListener(CreateClassActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.classId = data.optJSONObject(0).optString("classID");
		mActivity.dismissDialog();
		mActivity.returnResult();
	}
}

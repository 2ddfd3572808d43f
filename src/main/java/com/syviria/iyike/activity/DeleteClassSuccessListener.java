package com.syviria.iyike.activity;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * The user has left the class; the caller reloads its list.
 */
class DeleteClassSuccessListener implements Response.Listener<JSONArray> {
	private TeacherClassAddedMemberManage mActivity;

	DeleteClassSuccessListener(TeacherClassAddedMemberManage activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.hideLoading();
		mActivity.setResult(Activity.RESULT_OK);
		mActivity.finish();
	}
}

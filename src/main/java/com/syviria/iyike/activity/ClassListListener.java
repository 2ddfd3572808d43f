package com.syviria.iyike.activity;

import com.android.volley.Response;

import org.json.JSONArray;

/**
 * Keeps the classes of the user's school for the menu.
 */
class ClassListListener implements Response.Listener<JSONArray> {
	private MenuActivity mActivity;

	ClassListListener(MenuActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.teacherClasses = ClassListSuccessListener.readClasses(data);
	}
}

/*
 * Volley success callback for TeacherClassAll: it refills the activity's classList in place with
 * every class that ClassListSuccessListener.readClasses parses, without filtering.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.syviria.iyike.adapter.TeacherClassAdapter2;

import org.json.JSONArray;

/**
 * Lists all classes of the school (GetAllClassOfSchoolByUserID).
 */
class ClassListResponseListener implements Response.Listener<JSONArray> {
	private TeacherClassAll mActivity;

	ClassListResponseListener(TeacherClassAll activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.dismissLoadingDialog();
		// The list is cleared and refilled rather than replaced, because an existing adapter holds
		// this same list object and only needs notifyDataSetChanged.
		mActivity.classList.clear();
		mActivity.classList.addAll(ClassListSuccessListener.readClasses(data));
		// The adapter is created on the first reply only; later replies reuse it.
		if (mActivity.classAdapter == null) {
			mActivity.classAdapter = new TeacherClassAdapter2(mActivity, mActivity.classList);
			mActivity.classListView.setAdapter(mActivity.classAdapter);
		} else {
			mActivity.classAdapter.notifyDataSetChanged();
		}
	}
}

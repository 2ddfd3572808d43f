/*
 * Volley success callback for TeacherClassAdded, plus the parser readClasses that
 * ClassListResponseListener also uses. onResponse parses every class and keeps only those whose
 * isJoin is the string "1". It then switches between the empty view and the list, and creates the
 * adapter on the first reply and refreshes it after that.
 */
package com.syviria.iyike.activity;

import android.view.View;

import com.android.volley.Response;
import com.syviria.iyike.adapter.TeacherClassAdapter;
import com.syviria.iyike.model.TeacherClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the school's classes that the teacher created or joined (GetAllClassOfSchoolByUserID).
 */
class ClassListSuccessListener implements Response.Listener<JSONArray> {
	private TeacherClassAdded mActivity;

	ClassListSuccessListener(TeacherClassAdded activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.dismissDialog();
		mActivity.classList.clear();
		for (TeacherClass teacherClass : readClasses(data)) {
			// This is an exact string compare, so isJoin of "0", empty or absent is left out; for
			// example three classes with isJoin 1, 0, 1 give two rows.
			if ("1".equals(teacherClass.getIsJoin())) {
				mActivity.classList.add(teacherClass);
			}
		}
		boolean empty = mActivity.classList.isEmpty();
		mActivity.setNoClassViewVisibility(empty ? View.VISIBLE : View.GONE);
		mActivity.setClassViewVisibility(empty ? View.GONE : View.VISIBLE);
		if (mActivity.classAdapter == null) {
			mActivity.classAdapter = new TeacherClassAdapter(mActivity, mActivity.classList);
			mActivity.classListView.setAdapter(mActivity.classAdapter);
		} else {
			mActivity.classAdapter.notifyDataSetChanged();
		}
	}

	/** The classes of a GetAllClassOfSchoolByUserID reply. */
	static ArrayList<TeacherClass> readClasses(JSONArray data) {
		ArrayList<TeacherClass> classes = new ArrayList<TeacherClass>();
		// An empty array gives an empty list, which shows the no-class view.
		for (int i = 0; i < data.length(); i++) {
			// Every element must be a JSON object, because optJSONObject returns null otherwise
			// and the next line would then throw.
			JSONObject o = data.optJSONObject(i);
			// optString and optInt return "" and 0 for absent keys, so a missing field becomes
			// empty or zero instead of raising an error.
			classes.add(new TeacherClass(o.optString("classID"), o.optString("className"), o.optString("createdID"),
					o.optString("createdName"), o.optString("isCreated"), o.optString("isJoin"), o.optString("classPwd"),
					o.optInt("classMemberNum")));
		}
		return classes;
	}
}

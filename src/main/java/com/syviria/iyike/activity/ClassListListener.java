package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.model.TeacherClass;

import org.json.JSONArray;

/**
 * Keeps the classes of the user's school for the menu, and the one the user has joined.
 */
class ClassListListener implements Response.Listener<JSONArray> {
	private MenuActivity mActivity;

	ClassListListener(MenuActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.teacherClasses = ClassListSuccessListener.readClasses(data);
		String classId = "";
		for (TeacherClass teacherClass : mActivity.teacherClasses) {
			if ("1".equals(teacherClass.getIsJoin())) {
				classId = teacherClass.getClassID();
			}
		}
		UserSession.getInstance(mActivity).setClassId(classId);
	}
}

/*
 * ApiRequest that builds its own form parameters from JudgePwdActivity when it is constructed.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.syviria.iyike.manager.request.ApiRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * takePartInClass: the user joins the class with its invite password.
 */
class JudgePwdRequest extends ApiRequest {

	JudgePwdRequest(JudgePwdActivity activity, int method, String url, Map<String, String> params,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		// The params argument is not used; userID, classID, teacherID and the typed password are
		// read from the activity at construction, so later edits to the field are not sent.
		super(method, url, ApiRequest.params("userID", activity.creatorId, "classID", activity.classId, "teacherID",
				activity.teacherId, "classPwd", activity.pwdEdit.getText().toString()), listener, errorListener);
	}
}

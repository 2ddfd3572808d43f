package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.syviria.iyike.manager.request.ApiRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * createClass: a class with the typed name and invite password, created by the user.
 */
class CreateClassRequest extends ApiRequest {

	CreateClassRequest(CreateClassActivity activity, int method, String url, Map<String, String> params,
			Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(method, url, ApiRequest.params("userID", activity.creatorId, "className",
				activity.classNameEdit.getText().toString(), "classPwd", activity.pwdEdit.getText().toString()),
				listener, errorListener);
	}
}

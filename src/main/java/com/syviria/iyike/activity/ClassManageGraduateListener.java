/*
 * Confirmation-dialog listener: on confirm it shows a waiting dialog and POSTs the creator id and
 * class id to GraduateClass through the shared Volley queue, with itself as both the success and
 * the error callback. Success calls onClassGraduated and failure calls onGraduateFailed with the
 * Volley message; cancel does nothing.
 */
package com.syviria.iyike.activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.IDialogCtrlListener;

import org.json.JSONArray;

/**
 * Confirmed: graduates the class on the server (GraduateClass).
 */
class ClassManageGraduateListener implements IDialogCtrlListener, Response.Listener<JSONArray>, Response.ErrorListener {
	private ClassManageDetailActivity mActivity;

	ClassManageGraduateListener(ClassManageDetailActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onDialogBtnTrueClick() {
		// run is called directly, not posted, so the dialog opens on the current thread before the
		// request is queued.
		new ClassManageShowMessageTask(mActivity, R.string.waiting_message).run();
		RequestManager.getInstance().getRequestQueue().add(new ApiRequest(Request.Method.POST,
				"http://api.classroom.example/Api/Class/GraduateClass/",
				ApiRequest.params("userID", mActivity.creatorId, "classID", mActivity.classId), this, this));
	}

	@Override
	public void onDialogBtnCancelClick() {
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.onClassGraduated();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The raw exception message is passed on, and like any Throwable message it can be null.
		mActivity.onGraduateFailed(error.getMessage());
	}
}

/*
 * Handles the confirm dialog for muting members and the reply of the ShutUpMember request it sends
 * through MemberDeleteListener.send. Success goes to the activity's onMemberShutUp. On failure the
 * reason (server text or set_failed) goes first to onShutUpError and then to
 * MemberDeleteListener.showError.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.IDialogCtrlListener;

import org.json.JSONArray;

/**
 * Confirmed: mutes the selected members (ShutUpMember).
 */
class MemberShutUpTaskListener implements IDialogCtrlListener, Response.Listener<JSONArray>, Response.ErrorListener {
	private MemberManageActivity mActivity;

	MemberShutUpTaskListener(MemberManageActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onDialogBtnTrueClick() {
		MemberDeleteListener.send(mActivity, "ShutUpMember", this, this);
	}

	@Override
	public void onDialogBtnCancelClick() {
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.onMemberShutUp();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The reason is worked out once, so the activity callback and the error display get the
		// same text.
		String reason = ApiRequest.reason(error, mActivity.getString(R.string.set_failed));
		mActivity.onShutUpError(reason);
		MemberDeleteListener.showError(mActivity, reason);
	}
}

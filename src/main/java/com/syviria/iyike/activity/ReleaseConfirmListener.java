/*
 * Handles confirming a release for a joined class's selected members and the reply of the
 * ReleaseMember request. On success it shows the release_completed toast and sets comment type 0
 * through MemberHandler. On failure it passes the server's reason, or set_failed, to
 * MemberListErrorListener.showError.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.IDialogCtrlListener;

import org.json.JSONArray;

/**
 * Confirmed: lets the selected members of a joined class comment again (ReleaseMember).
 */
class ReleaseConfirmListener implements IDialogCtrlListener, Response.Listener<JSONArray>, Response.ErrorListener {
	private TeacherClassAddedMemberManage mActivity;

	ReleaseConfirmListener(TeacherClassAddedMemberManage activity) {
		mActivity = activity;
	}

	@Override
	public void onDialogBtnTrueClick() {
		// The shared send builds the comma-joined id list from selectedMembers and opens the
		// waiting dialog before posting.
		ShutUpConfirmListener.send(mActivity, "ReleaseMember", this, this);
	}

	@Override
	public void onDialogBtnCancelClick() {
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.showToast(R.string.release_completed);
		MemberHandler.setCommentType(mActivity, 0);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		MemberListErrorListener.showError(mActivity, ApiRequest.reason(error, mActivity.getString(R.string.set_failed)));
	}
}

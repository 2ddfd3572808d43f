/*
 * Serves as both the confirm-dialog listener and the network callback for releasing muted members,
 * and the confirm button posts ReleaseMember through MemberDeleteListener.send with this object as
 * both callbacks. On success it shows the release_completed tip and sets comment type 0. On
 * failure it shows the server's reason, or set_failed.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.IDialogCtrlListener;

import org.json.JSONArray;

/**
 * Confirmed: lets the selected members comment again (ReleaseMember).
 */
class MemberReleaseListener implements IDialogCtrlListener, Response.Listener<JSONArray>, Response.ErrorListener {
	private MemberManageActivity mActivity;

	MemberReleaseListener(MemberManageActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onDialogBtnTrueClick() {
		MemberDeleteListener.send(mActivity, "ReleaseMember", this, this);
	}

	@Override
	public void onDialogBtnCancelClick() {
	}

	@Override
	public void onResponse(JSONArray data) {
		new MemberManageNoticeTask(mActivity, R.string.release_completed).run();
		// Comment type 0 is set only after the request succeeds, so a failed release leaves the
		// screen's comment type unchanged.
		MemberManageHandler.setCommentType(mActivity, 0);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		MemberDeleteListener.showError(mActivity, ApiRequest.reason(error, mActivity.getString(R.string.set_failed)));
	}
}

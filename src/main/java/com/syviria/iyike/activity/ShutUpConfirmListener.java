/*
 * Confirms and sends the mute operation for a joined class's selected members, and holds the
 * shared send that ReleaseConfirmListener also uses. send appends the selected user ids to the
 * activity's selectedIds buffer and opens the waiting dialog. It then posts userID, classID and
 * the id list to the named operation. A reply goes to onShutUpCompleted, and an error's reason
 * reaches both onMessage and MemberListErrorListener.showError.
 */
package com.syviria.iyike.activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.IDialogCtrlListener;
import com.syviria.iyike.model.TeacherClassMember;

import org.json.JSONArray;

/**
 * Confirmed: mutes the selected members of a joined class (ShutUpMember).
 */
class ShutUpConfirmListener implements IDialogCtrlListener, Response.Listener<JSONArray>, Response.ErrorListener {
	private TeacherClassAddedMemberManage mActivity;

	ShutUpConfirmListener(TeacherClassAddedMemberManage activity) {
		mActivity = activity;
	}

	@Override
	public void onDialogBtnTrueClick() {
		send(mActivity, "ShutUpMember", this, this);
	}

	@Override
	public void onDialogBtnCancelClick() {
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.onShutUpCompleted();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String reason = ApiRequest.reason(error, mActivity.getString(R.string.set_failed));
		mActivity.onMessage(reason);
		MemberListErrorListener.showError(mActivity, reason);
	}

	/** Sends the ids of the selected members (selectedIds, comma separated) to a member operation. */
	static void send(TeacherClassAddedMemberManage activity, String operation, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		for (TeacherClassMember member : activity.selectedMembers) {
			// A comma is added only when the buffer already has text; starting from an empty
			// buffer, members 12 and 34 give "12,34" with no leading comma.
			activity.selectedIds.append(activity.selectedIds.length() > 0 ? "," : "").append(member.getUserID());
		}
		// The waiting dialog opens before the request is queued, so it is showing before any reply
		// can arrive.
		new ShowLoadingRunnable(activity, R.string.waiting_message).run();
		RequestManager.getInstance().getRequestQueue().add(new ApiRequest(Request.Method.POST,
				"http://api.classroom.example/Api/Class/" + operation + "/", ApiRequest.params("userID", activity.userId,
						"classID", activity.classId, "userIDs", activity.selectedIds.toString()), listener, errorListener));
	}
}

/*
 * Removes the selected members from MemberManageActivity's class. On confirm, send joins the ids
 * of selectedMembers into selectedIds, shows a waiting dialog, and POSTs userID, classID and
 * userIDs to the named operation through the shared Volley queue. This listener receives the
 * reply: success calls onMemberRemoved, and failure reports the reason to onRemoveError and then
 * in a tip. send builds its URL from the operation name, so it works for any member operation
 * under the same Class path.
 */
package com.syviria.iyike.activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.IDialogCtrlListener;
import com.syviria.iyike.model.TeacherClassMember;

import org.json.JSONArray;

/**
 * Confirmed: removes the selected members from the class (DeleteMember).
 */
class MemberDeleteListener implements IDialogCtrlListener, Response.Listener<JSONArray>, Response.ErrorListener {
	private MemberManageActivity mActivity;

	MemberDeleteListener(MemberManageActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onDialogBtnTrueClick() {
		send(mActivity, "DeleteMember", this, this);
	}

	@Override
	public void onDialogBtnCancelClick() {
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.onMemberRemoved();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String reason = ApiRequest.reason(error, mActivity.getString(R.string.remove_failed));
		mActivity.onRemoveError(reason);
		// onRemoveError is called before the tip replaces the waiting dialog.
		showError(mActivity, reason);
	}

	/** Sends the ids of the selected members (selectedIds, comma separated) to a member operation. */
	static void send(MemberManageActivity activity, String operation, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		for (TeacherClassMember member : activity.selectedMembers) {
			// selectedIds is appended to and not cleared, and a comma goes only between ids; for
			// example members 7 and 9 give "7,9", and any text already in selectedIds comes before
			// them.
			activity.selectedIds.append(activity.selectedIds.length() > 0 ? "," : "").append(member.getUserID());
		}
		new MemberManageShowMessageTask(activity, R.string.waiting_message).run();
		RequestManager.getInstance().getRequestQueue().add(new ApiRequest(Request.Method.POST,
				"http://api.classroom.example/Api/Class/" + operation + "/", ApiRequest.params("userID",
						UserSession.getInstance(activity).getUserId(), "classID", activity.classId, "userIDs",
						activity.selectedIds.toString()), listener, errorListener));
	}

	/**
	 * Closes the waiting dialog and keeps the tip in loadingDialog, so it can be dismissed the
	 * same way.
	 */
	static void showError(MemberManageActivity activity, String reason) {
		activity.dismissLoadingDialog();
		activity.loadingDialog = DialogFactory.getInstance().showTipDialog(activity, reason);
	}
}

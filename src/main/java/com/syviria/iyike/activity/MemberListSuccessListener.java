/*
 * Volley success callback: it hides the loading state, refills memberList with
 * MemberLoadSuccessListener.readMembers and binds a new TeacherClassMemberAdapter.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.syviria.iyike.adapter.TeacherClassMemberAdapter;

import org.json.JSONArray;

/**
 * Lists the members of a joined class (GetClassMemberByClassID).
 */
class MemberListSuccessListener implements Response.Listener<JSONArray> {
	private TeacherClassAddedMemberManage mActivity;

	MemberListSuccessListener(TeacherClassAddedMemberManage activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.hideLoading();
		// readMembers clears memberList first, so a reload does not repeat rows.
		MemberLoadSuccessListener.readMembers(data, mActivity.memberList);
		// A new adapter is created on every reply instead of reusing the previous one.
		mActivity.memberAdapter = new TeacherClassMemberAdapter(mActivity, mActivity.memberList);
		mActivity.memberListView.setAdapter(mActivity.memberAdapter);
	}
}

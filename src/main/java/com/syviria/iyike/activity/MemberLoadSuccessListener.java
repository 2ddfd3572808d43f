/*
 * Parses GetClassMemberByClassID replies into TeacherClassMember objects and shows them on
 * MemberManageActivity; readMembers is also used by MemberListSuccessListener.
 */
package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.syviria.iyike.adapter.MemberAdapter;
import com.syviria.iyike.model.TeacherClassMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the members of the class (GetClassMemberByClassID).
 */
class MemberLoadSuccessListener implements Response.Listener<JSONArray> {
	private MemberManageActivity mActivity;

	MemberLoadSuccessListener(MemberManageActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onResponse(JSONArray data) {
		mActivity.dismissLoadingDialog();
		readMembers(data, mActivity.members);
		// memberCount starts at the loaded size, and MemberManageHandler lowers it as members are
		// removed.
		mActivity.memberCount = mActivity.members.size();
		mActivity.adapter = new MemberAdapter(mActivity, mActivity.members);
		mActivity.memberListView.setAdapter(mActivity.adapter);
	}

	/** Replaces the list's content by the members of a GetClassMemberByClassID reply. */
	static void readMembers(JSONArray data, ArrayList<TeacherClassMember> members) {
		members.clear();
		for (int i = 0; i < data.length(); i++) {
			// Every element must be a JSON object, because optJSONObject returns null otherwise
			// and the next line would then throw.
			JSONObject o = data.optJSONObject(i);
			// Absent keys give "" or 0 instead of raising an error.
			members.add(new TeacherClassMember(o.optString("userID"), o.optString("avatar"), o.optString("userName"),
					o.optString("state"), o.optInt("commentType"), 0));
		}
	}
}

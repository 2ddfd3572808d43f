/*
 * Applies member-action results on MemberManageActivity: removal drops the selected members from
 * the list and from the count, and mute or unmute sets their comment type. Each handled code then
 * clears the selection and refreshes the adapter.
 */
package com.syviria.iyike.activity;

import android.os.Handler;
import android.os.Message;

import com.syviria.iyike.model.TeacherClassMember;

/**
 * 3: the selected members were removed; 4 / 5: they were muted / unmuted.
 */
class MemberManageHandler extends Handler {
	private MemberManageActivity mActivity;

	MemberManageHandler(MemberManageActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == mActivity.msgRemoved) {
			// removeAll matches by equals, so the selected entries must be the same objects as
			// those in members, or equal to them.
			mActivity.members.removeAll(mActivity.selectedMembers);
			// The count drops by the number selected, for example 30 members minus 3 selected
			// gives 27; this must run before the clear below, which would make it subtract zero.
			mActivity.memberCount -= mActivity.selectedMembers.size();
			mActivity.selectedMembers.clear();
			mActivity.adapter.notifyDataSetChanged();
		} else if (msg.what == mActivity.msgShutUp || msg.what == mActivity.msgRelease) {
			setCommentType(mActivity, msg.what == mActivity.msgShutUp ? 1 : 0);
		}
	}

	/** The selected members get the comment type (1 muted) and are unselected. */
	static void setCommentType(MemberManageActivity activity, int commentType) {
		for (TeacherClassMember member : activity.selectedMembers) {
			member.setCommentType(commentType);
			member.setIsChecked(0);
		}
		activity.selectedMembers.clear();
		activity.adapter.notifyDataSetChanged();
	}
}

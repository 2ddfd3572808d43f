/*
 * Applies mute results on TeacherClassAddedMemberManage: both codes run setCommentType, with 1 for
 * shutUpCode and 0 for releaseCode, and other codes are ignored.
 */
package com.syviria.iyike.activity;

import android.os.Handler;
import android.os.Message;

import com.syviria.iyike.model.TeacherClassMember;

/**
 * 1 / 2: the selected members were muted / unmuted.
 */
class MemberHandler extends Handler {
	private TeacherClassAddedMemberManage mActivity;

	MemberHandler(TeacherClassAddedMemberManage activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == mActivity.shutUpCode || msg.what == mActivity.releaseCode) {
			setCommentType(mActivity, msg.what == mActivity.shutUpCode ? 1 : 0);
		}
	}

	/** The selected members get the comment type (1 muted) and are unselected. */
	static void setCommentType(TeacherClassAddedMemberManage activity, int commentType) {
		for (TeacherClassMember member : activity.selectedMembers) {
			member.setCommentType(commentType);
			// Each member is unchecked, so the list shows no selection after the change.
			member.setIsChecked(0);
		}
		// The selection is emptied so the next action starts with no members selected.
		activity.selectedMembers.clear();
		activity.memberAdapter.notifyDataSetChanged();
	}
}

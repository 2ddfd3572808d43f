/*
 * Refreshes the count spans first, then writes the student and class counts as plain numbers and
 * the message and comment counts through those spans, so each TeacherDataTask run updates all four
 * views.
 */
package com.syviria.iyike.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the counts loaded by TeacherDataTask.
 */
class TeacherMsgHandler extends Handler {
	private TeacherAndStudentActivity mActivity;

	TeacherMsgHandler(TeacherAndStudentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		mActivity.updateCountSpans();
		mActivity.studentCountView.setText(String.valueOf(mActivity.studentCount));
		mActivity.classCountView.setText(String.valueOf(mActivity.classCount));
		mActivity.msgNumberView.setText(mActivity.msgCountSpan);
		mActivity.newestCommentView.setText(mActivity.commentCountSpan);
	}
}

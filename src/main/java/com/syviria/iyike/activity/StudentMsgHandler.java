/*
 * Runs for each message StudentDataTask sends: it recomputes the count spans, then writes the
 * message count, the comment count and the class name into their views.
 */
package com.syviria.iyike.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the counts and the class name loaded by StudentDataTask.
 */
class StudentMsgHandler extends Handler {
	private StudentAndTeacherActivity mActivity;

	StudentMsgHandler(StudentAndTeacherActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		mActivity.updateCountSpans();
		mActivity.msgNumberView.setText(mActivity.msgCountSpan);
		mActivity.commentNumberView.setText(mActivity.commentCountSpan);
		mActivity.studentClassName.setText(mActivity.msgAndReplyNum.getClassName());
	}
}

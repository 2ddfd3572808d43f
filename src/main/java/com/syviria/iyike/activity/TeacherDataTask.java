/*
 * Fetches four teacher figures from ConnectServer one after another in the calling thread, stores
 * them on the activity, then sends message 0 so TeacherMsgHandler shows them.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.CommentUpNum;
import com.syviria.iyike.model.MessageSent;
import com.syviria.iyike.util.ConnectServer;

import java.util.List;

/**
 * Loads the teacher's counts: students, classes, sent messages and comments received.
 */
class TeacherDataTask implements Runnable {
	private TeacherAndStudentActivity mActivity;

	TeacherDataTask(TeacherAndStudentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		ConnectServer server = ConnectServer.getInstance();
		List<ClassInfo> classes = server.getClassesByTchID(mActivity.userId);
		List<MessageSent> sent = server.getSentMsges(mActivity.userId);
		List<CommentUpNum> comments = server.getCommentNum(mActivity.userId);
		mActivity.studentCount = server.getStudentCount(mActivity.userId);
		// A null list counts as 0. The comment count comes from the first entry only, and is 0
		// when that list is null or empty.
		mActivity.classCount = classes != null ? classes.size() : 0;
		mActivity.msgCount = sent != null ? sent.size() : 0;
		mActivity.commentCount = comments != null && !comments.isEmpty() ? comments.get(0).getCommentNum() : 0;
		mActivity.handler.sendEmptyMessage(0);
	}
}

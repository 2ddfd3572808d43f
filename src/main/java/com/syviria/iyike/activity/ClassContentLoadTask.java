/*
 * Chains two server calls for MyClassContentActivity: run asks ServerClassManager for the class
 * info, and only when that succeeds does onGetClsInfoCompleted ask for the members. Results are
 * written straight into the activity's classInfo, classContent and students fields. The outcome is
 * posted to the activity's handler as 1 when both calls succeed, or as 0 if either one fails. The
 * user id is read once, at construction.
 */
package com.syviria.iyike.activity;

import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.model.ClassInfo;
import com.syviria.iyike.model.ClassMember;
import com.syviria.iyike.model.StudentBaseInfo;
import com.syviria.iyike.util.ServerClassManager;
import com.syviria.iyike.util.ServerClassManager.IClassInfoServerListener;
import com.syviria.iyike.util.ServerClassManager.IGetClassMemberServerListener;

import java.util.ArrayList;

/**
 * Loads the class (getClassInfo) and then its students (getClassMember) into the screen's fields.
 */
class ClassContentLoadTask implements Runnable, IClassInfoServerListener, IGetClassMemberServerListener {
	private MyClassContentActivity mActivity;
	private String mUserId;

	ClassContentLoadTask(MyClassContentActivity activity) {
		mActivity = activity;
		mUserId = UserSession.getInstance(activity).getUserId();
	}

	@Override
	public void run() {
		ServerClassManager.getInstance().getClassInfo(mUserId, mActivity.classId, this);
	}

	@Override
	public void onGetClsInfoCompleted(ClassInfo classInfo) {
		mActivity.classInfo = classInfo;
		mActivity.classContent.setClassName(classInfo.getClassName());
		// The member request takes this object as its listener, so the member callbacks below
		// finish the chain.
		ServerClassManager.getInstance().getClassMember(mUserId, mActivity.classId, this);
	}

	@Override
	public void onGetClsInfoFailed(String errorMsg) {
		mActivity.handler.sendEmptyMessage(0);
	}

	@Override
	public void onGetClsMemberCompleted(ArrayList<ClassMember> members) {
		// students is appended to and never cleared here, so it must be empty at the start of each
		// load or rows repeat.
		for (ClassMember member : members) {
			StudentBaseInfo student = new StudentBaseInfo();
			student.setmStuID(member.getUserID());
			student.setmStuName(member.getRealName());
			student.setmStuImageUrl(member.getAvatar());
			mActivity.students.add(student);
		}
		mActivity.classContent.setStudentBaseInfo(mActivity.students);
		// 1 is sent only once classContent holds both the name and the students, which
		// ClassContentHandler then shows.
		mActivity.handler.sendEmptyMessage(1);
	}

	@Override
	public void onGetClsMemberFailed(String errorMsg) {
		mActivity.handler.sendEmptyMessage(0);
	}
}

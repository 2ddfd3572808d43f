/*
 * Works in two stages. run fetches the inbox through ConnectServer in the calling thread, stores
 * the message count and signals the handler, then queues a GET for the user's classes. onResponse
 * sets the class name from a joined class and signals the handler again, so the handler redraws
 * twice, the first time with counts only.
 */
package com.syviria.iyike.activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.request.ApiRequest;
import com.syviria.iyike.model.Message;
import com.syviria.iyike.model.MsgAndReplyNum;
import com.syviria.iyike.model.TeacherClass;
import com.syviria.iyike.util.ConnectServer;

import java.util.List;

import org.json.JSONArray;

/**
 * Loads the student's counts (messages received) and then the name of the class the student joined.
 */
class StudentDataTask implements Runnable, Response.Listener<JSONArray>, Response.ErrorListener {
	private StudentAndTeacherActivity mActivity;

	StudentDataTask(StudentAndTeacherActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		List<Message> messages = ConnectServer.getInstance().getInboxMsges(mActivity.userId, "1");
		MsgAndReplyNum num = new MsgAndReplyNum();
		// A null inbox list counts as zero messages.
		num.setMessageCount(messages != null ? messages.size() : 0);
		mActivity.msgAndReplyNum = num;
		mActivity.msgCount = num.getMessageCount();
		mActivity.handler.sendEmptyMessage(0);
		// userId is URL-encoded because it goes into the query string.
		RequestManager.getInstance().getRequestQueue().add(new ApiRequest(Request.Method.GET,
				"http://api.classroom.example/Api/Class/GetAllClassOfSchoolByUserID/?userID="
						+ ApiRequest.encode(mActivity.userId), null, this, this));
	}

	@Override
	public void onResponse(JSONArray data) {
		for (TeacherClass teacherClass : ClassListSuccessListener.readClasses(data)) {
			// Only classes whose isJoin is "1" are used, and if several match, the last one in the
			// reply sets the name.
			if ("1".equals(teacherClass.getIsJoin())) {
				mActivity.msgAndReplyNum.setClassName(teacherClass.getClassName());
			}
		}
		mActivity.handler.sendEmptyMessage(0);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
}

package com.syviria.iyike.manager;

import android.content.Context;

import com.syviria.iyike.model.User;
import com.syviria.iyike.util.MXRDBManager;

/**
 * The logged-in user as the local database holds it. getUserId() is "0" when nobody is logged in;
 * type and role are the account type (1 student, 2 teacher).
 */
public class UserSession {
	private MXRDBManager mDB;

	private UserSession(Context context) {
		mDB = MXRDBManager.getInstance(context.getApplicationContext());
	}

	public static UserSession getInstance(Context context) {
		return new UserSession(context);
	}

	public String getUserId() {
		String userId = mDB.getLoginUserID();
		return userId != null ? userId : "0";
	}

	public String getUserName() {
		return mDB.getLoginUserName();
	}

	public int getUserType() {
		return mDB.getLoginAccountType();
	}

	public int getUserRole() {
		return mDB.getLoginAccountType();
	}

	public String getHeadImageUrl() {
		return mDB.getLoginUsrAvatar();
	}

	public User getUser() {
		return mDB.getUserIfExist();
	}

	/** The user's details; empty until they have been loaded from the server. */
	public User getUserInfo() {
		User user = mDB.getUserIfExist();
		return user != null ? user : new User();
	}

	public boolean contains(String guid) {
		return mDB.isBookExist(guid);
	}

	public void removeClass(String userId, String classId) {
		mDB.removeClass(userId, classId);
	}
}

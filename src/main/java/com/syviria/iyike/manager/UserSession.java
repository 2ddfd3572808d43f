package com.syviria.iyike.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.syviria.iyike.model.User;
import com.syviria.iyike.util.MXRDBManager;

/**
 * The logged-in user as the local database holds it. getUserId() is "0" when nobody is logged in;
 * type and role are the account type (1 student, 2 teacher).
 */
public class UserSession {
	private MXRDBManager mDB;
	private SharedPreferences mClassPrefs;

	private UserSession(Context context) {
		mDB = MXRDBManager.getInstance(context.getApplicationContext());
		mClassPrefs = context.getSharedPreferences("UserClass", Context.MODE_PRIVATE);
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

	/** The logged-in user, with the class joined as the menu's class list last said. */
	public User getUser() {
		User user = mDB.getUserIfExist();
		if (user != null) {
			user.setClassID(mClassPrefs.getString(user.getUserID(), ""));
		}
		return user;
	}

	public void setClassId(String classId) {
		mClassPrefs.edit().putString(getUserId(), classId).commit();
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

/*
 * Stores app-wide values in the private "AppSettings" preferences file, which is opened from the
 * passed context on each call. It also looks up the logged-in user's school ID in the local user
 * detail table. Every write uses commit, so it completes before the setter returns.
 */
package com.syviria.iyike.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.syviria.iyike.util.MXRDBManager;

/**
 * App-wide settings kept in SharedPreferences, and the logged-in user's school.
 */
public class AppSettings {
	private static AppSettings sInstance = new AppSettings();

	public static AppSettings getInstance() {
		return sInstance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
	}

	public int getLaunchState(Context context) {
		// Returns 0 when no launch state has ever been stored.
		return prefs(context).getInt("launchState", 0);
	}

	public void setLaunchState(Context context, int state) {
		prefs(context).edit().putInt("launchState", state).commit();
	}

	public void setPendingPushType(Context context, String type) {
		prefs(context).edit().putString("pendingPushType", type).commit();
	}

	public void setPendingPushExtra(Context context, String extra) {
		prefs(context).edit().putString("pendingPushExtra", extra).commit();
	}

	public String getSchoolId(Context context) {
		String schoolId = null;
		MXRDBManager db = MXRDBManager.getInstance(context);
		// The query is keyed by the session's user ID, which is "0" when nobody is logged in, so
		// that case normally finds no row.
		Cursor cs = db.select(MXRDBManager.Tables.TABLE_USER_DETAIL, new String[] { "schoolID" }, "userID=?",
				new String[] { UserSession.getInstance(context).getUserId() }, null, null, null);
		// With no matching row, schoolId stays null. The cursor is closed on both paths before
		// returning.
		if (cs.moveToFirst()) {
			schoolId = cs.getString(0);
		}
		cs.close();
		return schoolId;
	}
}

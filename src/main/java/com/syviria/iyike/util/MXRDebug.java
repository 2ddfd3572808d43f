package com.syviria.iyike.util;

import android.util.Log;

/**
 * Log output of the app under the tag "Iyike".
 */
public class MXRDebug {
	private static final String TAG = "Iyike";

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}

	public static void print(String msg) {
		Log.i(TAG, msg);
	}

	public static void printError(String msg) {
		Log.e(TAG, msg);
	}
}

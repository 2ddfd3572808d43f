package com.syviria.iyike.util;

import android.content.Context;
import android.content.res.Configuration;

public class AppWork {

	/**
	 * True for a phone (screen size class below large), false for a tablet.
	 */
	public static boolean isMobileDevice(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

/*
 * Checked exception carrying a message string; printStackTrace logs only that message under the
 * MXR tag.
 */
package com.syviria.iyike.util;

import android.util.Log;

public class MXRException extends Exception {
	private static final long serialVersionUID = 1L;
	private String msg = "";
	public MXRException(String msg){
		this.msg = msg;
	}
	@Override
	public String getMessage() {
		return msg;
	}
	@Override
	public void printStackTrace() {
		Log.e("MXR", msg);
	}
}

package com.syviria.iyike.manager;

import android.app.Activity;
import android.app.Dialog;

import com.syviria.iyike.util.MethodUtil;

/**
 * The app's toast dialogs: a tip closes itself after a second, a message or loading dialog stays
 * until the caller dismisses it.
 */
public class DialogFactory {
	private static DialogFactory sInstance = new DialogFactory();

	public static DialogFactory getInstance() {
		return sInstance;
	}

	public Dialog showTipDialog(Activity activity, String message) {
		return MethodUtil.getInstance().showToast(activity, message);
	}

	public Dialog showMessageDialog(Activity activity, String message) {
		return MethodUtil.getInstance().showToastNoSleep(activity, message);
	}

	public Dialog createLoadingDialog(Activity activity, String message) {
		return MethodUtil.getInstance().showToastNoSleep(activity, message);
	}
}

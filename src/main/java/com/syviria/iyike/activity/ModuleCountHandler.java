package com.syviria.iyike.activity;

import android.os.Handler;
import android.os.Message;

/**
 * The area counts have arrived: the areas show them.
 */
class ModuleCountHandler extends Handler {
	private SquaresActivity mActivity;

	ModuleCountHandler(SquaresActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		mActivity.refreshModules();
	}
}

/*
 * Turns ClassManageActivity's load results into UI: a loaded list switches between the empty view
 * and the list and installs a new adapter, and a failure shows a tip.
 */
package com.syviria.iyike.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ClassListAdapter2;
import com.syviria.iyike.manager.DialogFactory;

/**
 * 1: the classes are loaded and listed (or the "no class" view shows); -1: loading failed.
 */
class ClassHandler extends Handler {
	private ClassManageActivity mActivity;

	ClassHandler(ClassManageActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The loading dialog is dismissed for every message, including codes that neither branch
		// handles.
		mActivity.dismissLoadingDialog();
		if (msg.what == mActivity.msgClassesLoaded) {
			boolean empty = mActivity.classes.isEmpty();
			// With zero classes the empty view shows and the pull-to-refresh list hides; otherwise
			// it is the reverse.
			mActivity.findViewById(R.id.view_mycls_no_cls).setVisibility(empty ? View.VISIBLE : View.GONE);
			mActivity.classRefreshView.setVisibility(empty ? View.GONE : View.VISIBLE);
			mActivity.classAdapter = new ClassListAdapter2(mActivity, mActivity.classes);
			mActivity.classListView.setAdapter(mActivity.classAdapter);
		} else if (msg.what == mActivity.msgLoadFailed) {
			DialogFactory.getInstance().showTipDialog(mActivity, mActivity.getString(R.string.loading_failed));
		}
		// Runs for every message, so the refresh header stops whether the load succeeded, failed
		// or sent another code.
		mActivity.classRefreshView.onHeaderRefreshComplete();
	}
}

/*
 * Receives the result codes that ClassContentLoadTask sends and applies them to
 * MyClassContentActivity's views and fields.
 */
package com.syviria.iyike.activity;

import android.os.Handler;
import android.os.Message;

import com.syviria.iyike.R;
import com.syviria.iyike.adapter.ClassListAdapter;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.model.ClassInfo;

import java.util.ArrayList;

/**
 * 1: the class is loaded, its name is the title and its row is listed; 0: loading failed.
 */
class ClassContentHandler extends Handler {
	private MyClassContentActivity mActivity;

	ClassContentHandler(MyClassContentActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the screen stopped being active are dropped, so no view or
		// dialog is touched then.
		if (!mActivity.isActive) {
			return;
		}
		// The loading dialog is closed for both outcomes before the result is shown.
		mActivity.dismissMessageDialog();
		if (msg.what == 1) {
			mActivity.titleView.setText(mActivity.classContent.getClassName());
			// The list holds just the one loaded class, so the adapter shows a single row.
			ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
			classes.add(mActivity.classInfo);
			mActivity.adapter = new ClassListAdapter(mActivity, classes);
			mActivity.classListView.setAdapter(mActivity.adapter);
		} else {
			mActivity.messageDialog = DialogFactory.getInstance().showTipDialog(mActivity,
					mActivity.getString(R.string.loading_failed));
		}
	}
}

/*
 * Dispatches ClassManageDetailActivity's result codes: the success codes return a result Intent to
 * the caller and close the screen, the failure codes replace the waiting dialog with a tip, and 5
 * fills the detail views from classInfo.
 */
package com.syviria.iyike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;

/**
 * 1 dismissed / 2 graduated: the class leaves the caller's list ("remove"); 3 / 4: the action failed;
 * 5: show the loaded class info.
 */
class ClassManageHandler extends Handler {
	private ClassManageDetailActivity mActivity;

	ClassManageHandler(ClassManageDetailActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes other than 1 to 5 fall through the switch and change nothing.
		switch (msg.what) {
		case 1:
		case 2:
			mActivity.dismissDialogs();
			Intent intent = new Intent();
			// The caller receives classID, the tag "remove" and the activity's position.
			intent.putExtra("classID", mActivity.classId);
			intent.putExtra("tag", "remove");
			intent.putExtra("position", mActivity.position);
			mActivity.setResult(Activity.RESULT_OK, intent);
			mActivity.finish();
			break;
		case 3:
		case 4:
			mActivity.dismissDialogs();
			mActivity.dialog = DialogFactory.getInstance().showTipDialog(mActivity,
					mActivity.getString(msg.what == 3 ? R.string.remove_cls_failed : R.string.graduate_cls_failed));
			break;
		case 5:
			((TextView) mActivity.findViewById(R.id.tv_className)).setText(mActivity.classInfo.getClassName());
			((TextView) mActivity.findViewById(R.id.tv_pwd)).setText(mActivity.classInfo.getInvitePsw());
			// The member count is an int, so it is turned into text first; passing the int
			// straight to setText would be read as a string resource id.
			mActivity.memberView.setText(String.valueOf(mActivity.classInfo.getClassMemberNum()));
			break;
		}
	}
}

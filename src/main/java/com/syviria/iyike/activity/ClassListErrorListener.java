package com.syviria.iyike.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.DialogFactory;
import com.syviria.iyike.manager.request.ApiRequest;

/**
 * The school's class list could not be loaded: the class list screen says so, the menu stays silent.
 */
class ClassListErrorListener implements Response.ErrorListener {
	private TeacherClassAdded mActivity;

	ClassListErrorListener(TeacherClassAdded activity) {
		mActivity = activity;
	}

	ClassListErrorListener(MenuActivity activity) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mActivity != null) {
			mActivity.dismissDialog();
			DialogFactory.getInstance().showTipDialog(mActivity,
					ApiRequest.reason(error, mActivity.getString(R.string.loading_failed)));
		}
	}
}

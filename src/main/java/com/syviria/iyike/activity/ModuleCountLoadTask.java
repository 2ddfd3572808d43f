/*
 * Requests the question count of each area for the activity's current book page. run sends a GET
 * carrying the user, book and page ids. The reply array becomes moduleValues, and message 0 on the
 * activity's handler triggers the redraw. A failed request shows loading_failed through
 * showProgress instead.
 */
package com.syviria.iyike.activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.R;
import com.syviria.iyike.manager.RequestManager;
import com.syviria.iyike.manager.UserSession;
import com.syviria.iyike.manager.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Asks how many questions each of the page's nine areas has (QCount) and puts them in moduleValues.
 */
class ModuleCountLoadTask implements Runnable, Response.Listener<JSONArray>, Response.ErrorListener {
	private SquaresActivity mActivity;

	ModuleCountLoadTask(SquaresActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		String url = "http://mobileweb.courseware.example/UGCNotebook/QCount.aspx?userid="
				+ UserSession.getInstance(mActivity).getUserId() + "&bookid=" + mActivity.bookId + "&bookpage="
				+ mActivity.pageIndex;
		RequestManager.getInstance().getRequestQueue().add(new ApiRequest(Request.Method.GET, url, null, this, this));
	}

	@Override
	public void onResponse(JSONArray data) {
		// Each element is read with optString, so a numeric count becomes text such as "3"; the
		// list keeps the reply's order and length.
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			values.add(data.optString(i));
		}
		// moduleValues is replaced before the message is sent, so the handler reads the new list.
		mActivity.moduleValues = values;
		mActivity.handler.sendEmptyMessage(0);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mActivity.showProgress(mActivity.getString(R.string.loading_failed));
	}
}

/*
 * Parses a JSON reply into an array of current, start and end timestamps, read from ResultData
 * when HResult is 0. Any other outcome (empty input, a nonzero or missing code, an empty array,
 * bad JSON) sets slot 0 to "-1".
 */
package com.syviria.mal;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseFile {

	public static String[] paseJson(final String dataString) {
		String[] result = new String[3];
		boolean succuess = true;

		try {
			if (!TextUtils.isEmpty(dataString)) {
				JSONObject bodyObj = new JSONObject(dataString);
				
				// A missing HResult becomes -1, which falls to the default failure branch.
				int errorCode = bodyObj.optInt("HResult", -1);
				String errorMessage = bodyObj.optString("ResultMessage", "");

				switch (errorCode) {
				case 0:
					JSONArray resultData = bodyObj.getJSONArray("ResultData");
					if (resultData.length() > 0) {
						// Each entry overwrites the same three slots, so the last entry's values
						// win.
						for (int i = 0; i < resultData.length(); i++) {
							JSONObject detail = resultData.getJSONObject(i);
							result[0] = detail.optString("CurrTimeStamp", "2013-01-01 00:00:00");
							result[1] = detail.optString("StartTimeStamp", "2013-01-01 00:00:00");
							result[2] = detail.optString("EndTimeStamp", "2013-05-01 01:00:00");
						}
					} else {
						succuess = false;
					}
					break;
				case 200000:
				case 200001:
				case 200002:
				case 200003:
				// These codes log ResultMessage; other nonzero codes fail without logging.
				case -2147024784:
					succuess = false;
					Log.e("mxr", errorMessage);
					break;
				default:
					succuess = false;
					break;
				}
			} else {
				Log.e("mxr", "MAL ParseFile json is null");
				succuess = false;
			}

		} catch (JSONException e) {
			Log.e("mxr", "mal json exception");
			succuess = false;
		}

		// Slots 1 and 2 may still hold values from entries read before an exception.
		if (!succuess) {
			result[0] = "-1";
		}
		return result;
	}
}

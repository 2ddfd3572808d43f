package com.syviria.iyike.manager.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.iyike.util.Cryption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * A call of the "/Api/Class/..." service. The reply is {"HResult":0,"ResultMessage":"","ResultData":[...]};
 * the listener gets ResultData, any other HResult reaches the error listener with ResultMessage as message.
 * params (may be null) are sent as the form body of a POST.
 */
public class ApiRequest extends Request<JSONArray> {
	private final Response.Listener<JSONArray> mListener;
	private final Map<String, String> mParams;

	public ApiRequest(int method, String url, Map<String, String> params, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
		mListener = listener;
	}

	/** A parameter value as the service takes it: Base64 of the encrypted text. */
	public static String encode(String value) {
		return Base64.encode(Cryption.encryption(value, true));
	}

	/** A POST body from name, value, name, value...; the values are encoded. */
	public static Map<String, String> params(String... namesAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			params.put(namesAndValues[i], encode(namesAndValues[i + 1]));
		}
		return params;
	}

	/** The server's reason for a refusal, or the fallback for a network or format failure. */
	public static String reason(VolleyError error, String fallback) {
		return error.getCause() == null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : fallback;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject reply = new JSONObject(new String(response.data, "UTF-8"));
			if (reply.optInt("HResult", -1) != 0) {
				return Response.error(new VolleyError(reply.optString("ResultMessage")));
			}
			JSONArray data = reply.optJSONArray("ResultData");
			return Response.success(data != null ? data : new JSONArray(), null);
		} catch (Exception e) {
			return Response.error(new VolleyError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		mListener.onResponse(response);
	}
}

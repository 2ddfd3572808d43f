package com.syviria.iyike.manager;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.NoCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The app's one Volley request queue. Screens started without init() get a queue without a disk cache.
 */
public class RequestManager {
	private static RequestManager sInstance = null;
	private RequestQueue mQueue = null;

	public static synchronized RequestManager getInstance() {
		if (sInstance == null) {
			sInstance = new RequestManager();
		}
		return sInstance;
	}

	public synchronized void init(Context context) {
		if (mQueue == null) {
			mQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new UrlNetwork());
		}
	}

	public void start() {
		getRequestQueue().start();
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mQueue == null) {
			mQueue = new RequestQueue(new NoCache(), new UrlNetwork());
			mQueue.start();
		}
		return mQueue;
	}

	/** GET and POST over HttpURLConnection (Volley's own HurlStack needs the Apache HTTP classes). */
	private static class UrlNetwork implements Network {

		@Override
		public NetworkResponse performRequest(Request<?> request) throws VolleyError {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				conn.setConnectTimeout(request.getTimeoutMs());
				conn.setReadTimeout(request.getTimeoutMs());
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				if (request.getMethod() == Request.Method.POST) {
					byte[] body = request.getBody();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", request.getBodyContentType());
					OutputStream out = conn.getOutputStream();
					out.write(body != null ? body : new byte[0]);
					out.close();
				}
				int code = conn.getResponseCode();
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; in != null && (n = in.read(buffer)) > 0;) {
					data.write(buffer, 0, n);
				}
				conn.disconnect();
				NetworkResponse response = new NetworkResponse(code, data.toByteArray(),
						Collections.<String, String> emptyMap(), false);
				if (code >= 300) {
					throw new ServerError(response);
				}
				return response;
			} catch (IOException e) {
				throw new NoConnectionError(e);
			}
		}
	}
}

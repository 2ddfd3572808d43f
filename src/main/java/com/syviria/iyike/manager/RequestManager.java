/*
 * Lazily builds one shared Volley request queue. init creates the default queue, with a disk
 * cache, only if no queue exists yet. It therefore has to run before the first getRequestQueue
 * call to have any effect.
 */
package com.syviria.iyike.manager;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;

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
			// Volley.newRequestQueue starts the queue itself, so no start call follows here.
			mQueue = Volley.newRequestQueue(context);
		}
	}

	public void start() {
		// Volley's start stops any running dispatchers before starting new ones, so calling it on
		// a live queue restarts it.
		getRequestQueue().start();
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mQueue == null) {
			// The fallback queue is started here because a RequestQueue built by hand does not
			// start on its own.
			mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			mQueue.start();
		}
		return mQueue;
	}
}

/*
 * Lazily creates one Volley request queue from the application context and tags each request added
 * through it.
 */
package com.quariria.show.core.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quariria.show.MainApp;

/**
 * Holds the app's single Volley request queue, created on first use from the application context.
 */
public class NetManager {

	private static NetManager sInstance;

	private RequestQueue mRequestQueue;

	private NetManager() {
	}

	public static synchronized NetManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetManager();
		}
		return sInstance;
	}

	public synchronized RequestQueue getRequestQueue() {
		// Created on the first call rather than in the constructor, so MainApp.getContext() must
		// be available by the first network request.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(MainApp.getContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// The tag lets callers cancel all requests that share it through the queue.
		req.setTag(tag);
		getRequestQueue().add(req);
	}
}

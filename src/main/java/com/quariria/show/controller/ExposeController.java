/*
 * Sends a report about an item to the feedback endpoint through the shared Volley queue. The
 * parsed UserPageEntity goes to the caller's callback, or null on any request error.
 */
package com.quariria.show.controller;

import android.net.Uri;

import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.userpage.UserPageEntity;

import java.util.Map;

public class ExposeController extends BaseController {
	private static final String TAG = "ExposeController";

	/**
	 * Negative uids send nothing and the callback is never called. All values go into the query
	 * string; reportReason is escaped, since it is free text.
	 */
	public void reqExpose(long uid, String xid,String xtype,String reportReason,
			final SimpleCallback callback) {
		if(uid >= 0) {
			StringBuilder url = new StringBuilder(getUrl("feedback/setReport"));
			// xid and xtype are appended unescaped, unlike reportReason. Example: uid 5, xid "9"
			// and xtype "work" give ...setReport?uid=5&xid=9&xtype=work&reportReason= followed by
			// the encoded text.
			url.append("?uid=").append(uid).append("&xid=").append(xid);
			url.append("&xtype=").append(xtype).append("&reportReason=").append(Uri.encode(reportReason));
			GsonRequest<UserPageEntity> req = new GsonRequest<UserPageEntity>(url.toString(),
					new Response.Listener<UserPageEntity>() {

						@Override
						public void onResponse(UserPageEntity response) {
							onCallback(callback, response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							onCallback(callback, null);
						}
					}) {

				// Returns null, so no body parameters are sent and all data travels in the URL.
				@Override
				public Map<String, String> getParams() throws AuthFailureError {
					return null;
				}
			};

			// Tells GsonRequest which type to parse the response into, and TypeToken keeps that
			// type at runtime.
			req.setTypeOfT(new TypeToken<UserPageEntity>() {
			}.getType());
			mNetEngine.addToRequestQueue(req, TAG);
		}
	}
}

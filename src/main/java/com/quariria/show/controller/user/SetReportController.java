/*
 * Sends reports about content or users, and free-text feedback, to the server. One lazily created
 * instance is shared. Both public methods fill a form map with the given uid and hand it to
 * reqPost, which parses every reply as CommResEntity of Object. It passes that reply, or null
 * after a logged error, to the callback.
 */
package com.quariria.show.controller.user;

import android.util.Log;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.CommResEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报和意见反馈
 */
public class SetReportController extends BaseController {

	protected static final String TAG = "SetReportController";

	private static volatile SetReportController instance;

	public static SetReportController getInstance() {
		if (instance == null) {
			synchronized (SetReportController.class) {
				if (instance == null) {
					instance = new SetReportController();
				}
			}
		}
		return instance;
	}

	private SetReportController() {

	}

	/**
	 * 举报，xtype 为 pho（xid=pgid）或 use（xid=uid）；callback 可为 null
	 */
	public void setReport(long uid, String xid, String xtype, String reportReason, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		// xid is sent as a string whatever it refers to, so work ids and user ids travel the same
		// way.
		params.put("xid", xid);
		params.put("xtype", xtype);
		params.put("reportReason", reportReason);
		reqPost("feedback/setReport", params, callback);
	}

	/**
	 * 意见反馈
	 */
	public void setFeedback(long uid, String message, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		// The uid comes from the caller, not from stored login state.
		params.put("uid", String.valueOf(uid));
		params.put("message", message);
		reqPost("feedback/setFeedback", params, callback);
	}

	private void reqPost(String action, final Map<String, String> params, final SimpleCallback callback) {
		GsonRequest<CommResEntity<Object>> req = new GsonRequest<CommResEntity<Object>>(getUrl(action),
				new Response.Listener<CommResEntity<Object>>() {
					@Override
					public void onResponse(CommResEntity<Object> response) {
						onCallback(callback, response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "onErrorResponse error=" + error);
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		// Both actions share this single reply type, so the callback cannot tell from the type
		// which request it answers.
		req.setTypeOfT(new TypeToken<CommResEntity<Object>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}

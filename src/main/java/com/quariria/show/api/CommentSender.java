/*
 * Sends a reply comment to the server and opens the work a feed entry belongs to. sendComment
 * builds a form request whose fields are read only when Volley asks for them, queues it on the
 * shared network engine, and hands the parsed reply, or null, to the caller's callback. A static
 * field keeps the last reply text across all instances.
 */
package com.quariria.show.api;

import android.content.Context;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.msg.DynamicEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 回复评论，打开评论所在的作品
 */
public class CommentSender extends BaseController {
	private static final String TAG = "CommentSender";

	/**
	 * The last text typed in a reply box, kept as a draft.
	 */
	private static String sLastInput;

	/**
	 * uctype "rtn" replies to uidto under the work pgid.
	 */
	public void sendComment(final String pgid, final String uctype, final long uidto, final String message,
			final SimpleCallback callback) {
		GsonRequest<BaseEntity> req = new GsonRequest<BaseEntity>(getUrl("ucomment/setucomment"), new Response.Listener<BaseEntity>() {

			@Override
			public void onResponse(BaseEntity response) {
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and parse failures both arrive here, so callers can tell failure from
				// success only by the null result.
				onCallback(callback, null);
			}
		}) {

			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The user id is read inside getParams, so it is the id stored when Volley builds
				// the body, not when sendComment was called.
				params.put("uid", String.valueOf(mConfigDao.getUserId()));
				params.put("pgid", pgid);
				params.put("uctype", uctype);
				params.put("uidto", String.valueOf(uidto));
				params.put("message", message);
				return params;
			}
		};

		req.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

	/**
	 * Opens the work the entry belongs to; ctx must be a BaseActivity.
	 */
	public void openDynamic(DynamicEntity dynamic, Context ctx) {
		// A new WorksContrller is made for each call, and a null dynamic throws
		// NullPointerException here.
		new WorksContrller().reqWorksGroup(dynamic.work, ctx);
	}

	public void rememberInput(String text) {
		sLastInput = text;
	}
}

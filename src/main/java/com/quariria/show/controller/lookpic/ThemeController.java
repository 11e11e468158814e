/*
 * Talks to the server about themes and about the comments and likes on picture groups. It loads
 * the theme list, the works of one theme type and a picture group's comment or like list, and it
 * posts new comments and likes. Each method builds one GsonRequest, sets its response type with a
 * TypeToken and queues it on mNetEngine under TAG. A success hands the parsed CommResEntity to the
 * callback and any network error hands it null. The reads carry all their input in the query
 * string, while the two posts send uid, pgid and uctype as form parameters. A single instance is
 * shared through getInstance.
 */
package com.quariria.show.controller.lookpic;

import android.util.Log;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.theme.ThemeEntity;
import com.quariria.show.entity.userpage.DiscussListResultEntity;
import com.quariria.show.entity.userpage.WorkEntity;

import java.util.HashMap;
import java.util.Map;

public class ThemeController extends BaseController {
	protected static final String TAG = "UserController";
	/**
	 * volatile makes sure that once getInstance's unlocked check sees a non-null instance, that
	 * instance is fully constructed.
	 */
	private static volatile ThemeController instance;

	/**
	 * Double-checked locking: the lock is taken only while instance is still null, and the inner
	 * check keeps racing threads from creating two controllers.
	 */
	public static ThemeController getInstance() {
		if (instance == null) {
			synchronized (ThemeController.class) {
				if (instance == null) {
					instance = new ThemeController();
				}
			}
		}
		return instance;
	}

	private ThemeController() {
		super();
	}

	/**
	 * theme/gettheme
	 */
	public void getTheme(final SimpleCallback callback) {
		// Loads the theme list, which has no parameters at all.
		final String url = getUrl("theme/gettheme");
		Log.d("NetManager", "getTheme url=" + url);
		GsonRequest<CommResEntity<ThemeEntity>> req = new GsonRequest<CommResEntity<ThemeEntity>>(url, new Response.Listener<CommResEntity<ThemeEntity>>() {
			@Override
			public void onResponse(CommResEntity<ThemeEntity> response) {
				Log.d("NetManager", "getTheme onResponse  response=" + response);
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("NetManager", "getTheme onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				// Returning null sends no form parameters.
				return null;
			}
		};
		// The full generic type CommResEntity<ThemeEntity> has to be captured through an anonymous
		// TypeToken subclass, because generic arguments are erased at runtime and a plain class
		// literal would lose ThemeEntity.
		req.setTypeOfT(new TypeToken<CommResEntity<ThemeEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);

	}
	
	/**
	 * theme/getthemetype?pgutype=
	 */
	public void getThemeType(String typeStr, String newOrHot, String filterName, final SimpleCallback callback) {
		// Each filter is appended only when it is non-null, usex before orderby. For example,
		// typeStr "gam", filterName "g" and a null newOrHot give
		// "...getthemetype?pgutype=gam&usex=g"; no value is URL-encoded.
		String url = getUrl("theme/getthemetype?pgutype=") + typeStr + (filterName != null ? ("&usex=" + filterName) : "") + (newOrHot != null ? ("&orderby=" + newOrHot) : "");
		Log.d("NetManager", "getThemeType url=" + url);
		GsonRequest<CommResEntity<WorkEntity>> req = new GsonRequest<CommResEntity<WorkEntity>>(url, new Response.Listener<CommResEntity<WorkEntity>>() {
			@Override
			public void onResponse(CommResEntity<WorkEntity> response) {
				Log.d("NetManager", "getThemeType onResponse  response=" + response);
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("NetManager", "getThemeType onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			// No form parameters are sent, because the type and both filters already travel in the
			// URL.
			public Map<String, String> getParams() throws AuthFailureError {
				return null;
			};
		};
		req.setTypeOfT(new TypeToken<CommResEntity<WorkEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}


	/**
	 * ucomment/getucomment?pgid=
	 */
	public void getDiscussInfo(String userid, final String imgGroupid, int began_no, final SimpleCallback callback) {
		// Requests the comment list with uctype com for one picture group; the group id is the
		// only caller value that reaches the URL.
		final String url = getUrl("ucomment/getucomment") + "?pgid=" + imgGroupid + "&uctype=com";
		Log.d("NetManager", "getDiscussInfo url=" + url);
		GsonRequest<CommResEntity<DiscussListResultEntity>> req = new GsonRequest<CommResEntity<DiscussListResultEntity>>(url, new Response.Listener<CommResEntity<DiscussListResultEntity>>() {
			@Override
			public void onResponse(CommResEntity<DiscussListResultEntity> response) {
				Log.d("NetManager", "getDiscussInfo onResponse  response=" + response);
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("NetManager", "getDiscussInfo onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return null;
			}
		};
		req.setTypeOfT(new TypeToken<CommResEntity<DiscussListResultEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
	
	
	/**
	 * ucomment/getucomment?pgid=...&uctype=({may[赞]，com[评论]})
	 */
	public void getMayList(long userid, final String imgGroupid, int began_no, final SimpleCallback callback) {
		// Same endpoint as getDiscussInfo, but uctype may asks for the like list rather than the
		// comments.
		String url = getUrl("ucomment/getucomment") + "?pgid=" + imgGroupid + "&uctype=may";
		GsonRequest<CommResEntity<DiscussListResultEntity>> req = new GsonRequest<CommResEntity<DiscussListResultEntity>>(url, new Response.Listener<CommResEntity<DiscussListResultEntity>>() {
			@Override
			public void onResponse(CommResEntity<DiscussListResultEntity> response) {
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("NetManager", "getMayList onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return null;
			}
		};
		req.setTypeOfT(new TypeToken<CommResEntity<DiscussListResultEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}


	/**
	 * ucomment/setucomment  post(A用户对B用户作品[评论])
	 * @param callback
	 */
	public void gaveADiscuss(final String myuserid, final String imgGroupid, final String message, final SimpleCallback callback) {
		// A null or empty message returns at once without sending anything and without calling the
		// callback, so the caller gets no reply at all.
		if (message == null || message.length() == 0) {
			return;
		}
		final String url = getUrl("ucomment/setucomment");
		// The raw CommResEntity type means the callback receives it without a typed payload.
		GsonRequest<CommResEntity> req = new GsonRequest<CommResEntity>(url, new Response.Listener<CommResEntity>() {
			public void onResponse(CommResEntity response) {
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("NetManager", "getMayList onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				// The comment and the like share the setucomment endpoint and are told apart only
				// by uctype; only the comment sends a message field.
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", myuserid);
				params.put("pgid", imgGroupid);
				params.put("uctype", "com");
				params.put("message", message);
				return params;
			}

		};
		req.setTypeOfT(new TypeToken<CommResEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}


	/**
	 * ucomment/setucomment  post(A用户对B用户作品[赞])
	 * @param callback
	 */
	public void gaveAMay(final String myuserid, final String imgGroupid, final SimpleCallback callback) {
		// Posts a like for the picture group, which needs no message, and reports the parsed
		// CommResEntity or null on error.
		final String url = getUrl("ucomment/setucomment");
		GsonRequest<CommResEntity> req = new GsonRequest<CommResEntity>(url, new Response.Listener<CommResEntity>() {
			public void onResponse(CommResEntity response) {
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("NetManager", "gaveAMay onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", myuserid);
				params.put("pgid", imgGroupid);
				// may marks this post as a like, matching the uctype that getMayList reads back.
				params.put("uctype", "may");
				return params;
			}

		};
		req.setTypeOfT(new TypeToken<CommResEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}


}

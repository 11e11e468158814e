/*
 * Fetches theme data through the shared Volley queue: the theme module list, and the works for one
 * theme type, which can be filtered by sex and sorted. Each parsed CommResEntity goes to the
 * callback, or null on any request error. All input is put into the URL, and no request body is
 * sent.
 */
package com.quariria.show.controller;

import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.theme.ThemeEntity;
import com.quariria.show.entity.userpage.WorkEntity;

import java.util.Map;

public class SubjectContrller extends BaseController {
	private static final String TAG = "SubjectContrller";

	/**
	 * Uses a fixed URL with no query, and the result is a CommResEntity of ThemeEntity.
	 */
	public void reqThemeModule(final SimpleCallback callback) {
		String url = getUrl("theme/gettheme");
		GsonRequest<CommResEntity<ThemeEntity>> req = new GsonRequest<CommResEntity<ThemeEntity>>(url,
				new Response.Listener<CommResEntity<ThemeEntity>>() {

					@Override
					public void onResponse(CommResEntity<ThemeEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				}) {

			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return null;
			}
		};

		req.setTypeOfT(new TypeToken<CommResEntity<ThemeEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
	
	/**
	 * @param typeStr	主题类型id
	 * @param newOrHot	排序方式（可为null）
	 * @param filterName  	性别筛选（可为null）
	 * @param callback
	 */
	public void reqSubjectList(String typeStr,String newOrHot, String filterName,final SimpleCallback callback) {
		// getUrl already ends in "?", so pgutype follows it directly, and the optional parts
		// appear only when they are non-null. Example: typeStr "3", filterName null, newOrHot
		// "hot" and uid 42 give ...getthemetype?pgutype=3&orderby=hot&uid=42.
		StringBuilder url = new StringBuilder(getUrl("theme/getthemetype?"));
		url.append("pgutype=").append(typeStr);
		url.append(filterName != null ? "&usex="+filterName:"");
		url.append(newOrHot != null ? "&orderby="+newOrHot:"");			
		// the viewer, for the works' isbuy
		long uid = mConfigDao.getUserId();
		// A uid of 0 or less is left out of the query.
		url.append(uid > 0 ? "&uid=" + uid : "");
		
		GsonRequest<CommResEntity<WorkEntity>> req = new GsonRequest<CommResEntity<WorkEntity>>(url.toString(),
				new Response.Listener<CommResEntity<WorkEntity>>() {

					@Override
					public void onResponse(CommResEntity<WorkEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				}) {

			// Null params: the theme type and filters reach the server only through the query
			// string.
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return null;
			}
		};

		// TypeToken keeps the nested generic type so the response parses into WorkEntity items.
		req.setTypeOfT(new TypeToken<CommResEntity<WorkEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
	
}

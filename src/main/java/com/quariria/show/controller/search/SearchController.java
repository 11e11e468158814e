/*
 * Looks up users by name through one lazily created shared controller. getSearch queues a request
 * whose form fields carry the search name and, when given, a user id. The parsed SearchEntity goes
 * to the callback, or null after an error, which is also logged.
 */
package com.quariria.show.controller.search;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.lib.async.log.Log;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.search.SearchEntity;
import com.quariria.show.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchController extends BaseController {

	protected static final String TAG = "SearchController";

	// 公有静态方法，返回该类的唯一实例
	public static SearchController getInstance() {
		// Double-checked locking: the first test skips the lock once the instance exists, and the
		// second, inside the lock, stops two threads that both saw null from each creating one.
		// The volatile field makes the finished instance visible to other threads.
		if (instance == null) {
			synchronized (SearchController.class) {
				if (instance == null) {
					instance = new SearchController();
				}
			}
		}
		return instance;
	}

	private static volatile SearchController instance;

	// 私有构造函数
	private SearchController() {
	}

	/**
	 * 搜索
	 * 
	 * @param searchName
	 * @param userid
	 * @param callback
	 */
	public void getSearch(final String searchName, final String userid, final SimpleCallback callback) {
		
		String url = getUrl("uspgu/getSearch");
		
		GsonRequest<SearchEntity> mGsonRequest = new GsonRequest<SearchEntity>(url, new Response.Listener<SearchEntity>() {
			
			@Override
			public void onResponse(SearchEntity response) {
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Logged under the NetManager tag rather than this class's TAG.
				Log.e("NetManager", "getSearch onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("pname", searchName);
				// uid is added only when StringUtil.isEmpty rejects userid; otherwise the request
				// carries pname alone.
				if (!StringUtil.isEmpty(userid)) {
					params.put("uid", userid);
				}
				return params;
			}
		};
		mGsonRequest.setTypeOfT(new TypeToken<SearchEntity>() {}.getType());
		mNetEngine.addToRequestQueue(mGsonRequest, TAG);
	}

}

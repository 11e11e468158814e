/*
 * Requests a ranked user list from the server and parses the reply as CommResEntity of
 * RankCharmEntity. The ranking criterion and period go out as form fields. The result, or null on
 * any error, is handed to the callback through onCallback. SortType holds the string values meant
 * for the two arguments.
 */
package com.quariria.show.controller.rank;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.RankCharmEntity;

import java.util.HashMap;
import java.util.Map;

public class RankController extends BaseController {

	private static final String TAG = "RankController";


	/**
	 * 得到所有用户排序
	 * 
	 * @param sortType
	 * @param duration
	 * @param callback
	 */
	public void reqSortList(final String sortType, final String duration, final SimpleCallback callback) {
		GsonRequest<CommResEntity<RankCharmEntity>> mGsonRequest;
		mGsonRequest = new GsonRequest<CommResEntity<RankCharmEntity>>(
				getUrl("ususer/sort"), new Response.Listener<CommResEntity<RankCharmEntity>>() {
					@Override
					public void onResponse(CommResEntity<RankCharmEntity> response) {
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
				Map<String, String> params = new HashMap<String, String>();
				// pkey carries the sort criterion, such as SortType.S_CHARM, and the period goes
				// out under the key spelled duaration.
				params.put("pkey", sortType);
				params.put("duaration", duration);
				return params;
			}
		};
		mGsonRequest.setTypeOfT(new TypeToken<CommResEntity<RankCharmEntity>>() {}.getType());
		mNetEngine.addToRequestQueue(mGsonRequest, TAG);
	}


	
	/**
	 * D_ constants are period values for duration and S_ constants are criteria for sortType;
	 * D_ALL and S_ALL both hold the same string, all.
	 */
	public interface SortType {
		public String D_ALL = "all"; // 全部
		public String D_WEEK = "week"; // 周排行
		public String S_ALL = "all"; // 全部
		public String S_CHARM = "charm"; // 魅力值
		public String S_FANS = "fans"; // 粉丝
		public String S_LEVEL = "level"; // 等级
		public String S_RICH = "rich"; // 富豪
	}
}

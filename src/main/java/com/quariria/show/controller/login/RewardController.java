/*
 * Asks the server for a reward with a single GsonRequest whose only parameter is the user id
 * stored in mConfigDao. The parsed BaseEntity, or null on a network error, goes to the caller's
 * callback.
 */
package com.quariria.show.controller.login;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.BaseEntity;

import java.util.HashMap;
import java.util.Map;

public class RewardController extends BaseController {

	private static final String TAG = "RewardController";
	
	
	
	/**
	 * Reward
	 * @param callback
	 */
	public void reqGetReward(final SimpleCallback callback) {
		GsonRequest<BaseEntity> req = new GsonRequest<BaseEntity>(getUrl("logininfo/getreward"), new Response.Listener<BaseEntity>() {
			@Override
			public void onResponse(BaseEntity response) {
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
				// The id is read only when the request asks for its parameters, not when
				// reqGetReward runs, so it reflects mConfigDao at that later moment.
				long uid = mConfigDao.getUserId();
				Map<String, String> params = new HashMap<String, String>();
				// The long id goes out as its decimal string, so 42 is sent as "42".
				params.put("uid", String.valueOf(uid));
				return params;
			}
		};
		req.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		// Queued under this controller's own tag, RewardController.
		mNetEngine.addToRequestQueue(req, TAG);
	}
  
}

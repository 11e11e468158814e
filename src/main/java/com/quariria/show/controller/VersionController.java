/*
 * Lazily created singleton that asks the server for the latest app version. It sends mtype=android
 * as a request parameter and passes the parsed RetDataEntity<UpgradeEntity>, or null on error, to
 * the callback.
 */
package com.quariria.show.controller;

import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.UpgradeEntity;

import java.util.HashMap;
import java.util.Map;

public class VersionController extends BaseController {
	private static final String TAG = "VersionController";
	
	private static VersionController sController;
	
	/**
	 * Builds the instance on the first call and returns that same one afterwards.
	 */
	public static VersionController getInstance() {
		if ( sController == null ) {
			sController = new VersionController();
		}
		return sController;
	}
	
	public void reqUpgrade(final SimpleCallback callback) {
		GsonRequest<RetDataEntity<UpgradeEntity>> req = new GsonRequest<RetDataEntity<UpgradeEntity>>(getUrl("appversion/getversion"), 
				new Response.Listener<RetDataEntity<UpgradeEntity>>() {

					@Override
					public void onResponse(RetDataEntity<UpgradeEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				}) {

			// Unlike the other controllers, this returns a real parameter map. Volley sends
			// getParams as the body only for POST or PUT, so whether mtype is sent depends on the
			// method GsonRequest uses.
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
			
				params.put("mtype", "android");
				return params;
			}
		};

		req.setTypeOfT(new TypeToken<RetDataEntity<UpgradeEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}

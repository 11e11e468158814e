/*
 * Issues the VIP-related HTTP calls through one shared controller: one method fetches the VIP
 * point count, and two identically built methods exchange gold for a VIP money value. Each method
 * builds a URL with getUrl and wraps it in a GsonRequest. The request's listeners pass either the
 * parsed CommResEntity or, after logging the VolleyError, null to the inherited onCallback. Each
 * method then sets the generic target type and enqueues the request on mNetEngine under TAG.
 * Callers get the result asynchronously and must treat null as a failed request.
 */
package com.quariria.show.controller.vip;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.lib.async.log.Log;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.vip.VIPNumEntity;
import com.quariria.show.entity.vip.VIPmoneyEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员控制中心
 */
public class VipController extends BaseController {

	protected static final String TAG = "GiftController";

	/**
	 * Volatile so a thread that sees a non-null reference outside the lock also sees a fully
	 * constructed instance.
	 */
	private static volatile VipController instance;

	/**
	 * Double-checked lazy creation; only the inner null check runs under the class lock.
	 */
	public static VipController getInstance() {
		if (instance == null) {
			synchronized (VipController.class) {
				if (instance == null) {
					instance = new VipController();
				}
			}
		}
		return instance;
	}

	/**
	 * Private so getInstance is the only way to obtain the controller.
	 */
	private VipController() {

	}

	/**
	 * 获取VIP点数
	 * 
	 * @param callback
	 */
	public void getVipnum(final SimpleCallback callback) {
		String url = getUrl("ususer/getvipnum");
		GsonRequest<CommResEntity<VIPNumEntity>> req = new GsonRequest<CommResEntity<VIPNumEntity>>(url,
				new Response.Listener<CommResEntity<VIPNumEntity>>() {

					@Override
					public void onResponse(CommResEntity<VIPNumEntity> response) {
						// Success hands the whole response envelope to the callback, not just the
						// VIPNumEntity inside it.
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("NetManager", "getVipnum onErrorResponse  error=" + error);
						// Null is the only failure signal the callback receives; the error detail
						// goes to the log alone.
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				return null;
			}
		};
		// Generic type arguments are erased at runtime, so the anonymous TypeToken subclass
		// captures CommResEntity<VIPNumEntity> for Gson to parse into.
		req.setTypeOfT(new TypeToken<CommResEntity<VIPNumEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

	/**
	 * 用金币兑换
	 * 
	 * @param uid
	 * @param pvalue
	 * @param callback
	 */
	public void exchangemoney(long uid, int pvalue, final SimpleCallback callback) {
		// The numbers are appended straight into the query string with pkey fixed to gold; uid 42
		// and pvalue 100 yield ...?uid=42&pkey=gold&pvalue=100.
		String url = getUrl("userprop/exchangemoney") + "?uid=" + uid + "&pkey=gold&pvalue=" + pvalue;
		GsonRequest<CommResEntity<VIPmoneyEntity>> req = new GsonRequest<CommResEntity<VIPmoneyEntity>>(url,
				new Response.Listener<CommResEntity<VIPmoneyEntity>>() {

					@Override
					public void onResponse(CommResEntity<VIPmoneyEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("NetManager", "exchangemoney onErrorResponse  error=" + error);
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				return null;
			}
		};
		req.setTypeOfT(new TypeToken<CommResEntity<VIPmoneyEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

	// 用金币兑换
	public void exchangeMoney(long uid, int pvalue, final SimpleCallback callback) {
		// Builds the same URL, response type and callbacks as exchangemoney; only the letter case
		// of the method name differs.
		String url = getUrl("userprop/exchangemoney") + "?uid=" + uid + "&pkey=gold&pvalue=" + pvalue;
		GsonRequest<CommResEntity<VIPmoneyEntity>> req = new GsonRequest<CommResEntity<VIPmoneyEntity>>(url,
				new Response.Listener<CommResEntity<VIPmoneyEntity>>() {

					@Override
					public void onResponse(CommResEntity<VIPmoneyEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("NetManager", "exchangemoney onErrorResponse  error=" + error);
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				return null;
			}
		};
		req.setTypeOfT(new TypeToken<CommResEntity<VIPmoneyEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

}

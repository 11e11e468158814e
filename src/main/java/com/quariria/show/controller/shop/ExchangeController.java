/*
 * Spends the logged-in user's currency in the charm shop. reqExchangeCoupon turns charm into
 * coupons, and reqExchangeEntity spends coupons on a product. Each builds its form map with the
 * user id from mConfigDao, wraps it in a GsonRequest parsed into its own reply type and queues it,
 * passing the reply or null to the callback.
 */
package com.quariria.show.controller.shop;

import android.util.Log;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.shop.ExchangeEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 魅力商城兑换（当前登录用户）
 */
public class ExchangeController extends BaseController {

	protected static final String TAG = "ExchangeController";

	/**
	 * 魅力值兑换礼券；rows 是新的 charm 和 coupon 余额
	 */
	public void reqExchangeCoupon(String value, final SimpleCallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(mConfigDao.getUserId()));
		// The currency key is fixed, so this call always spends charm.
		params.put("pkey", "charm");
		// The amount is sent as given, with no check on the client.
		params.put("pvalue", value);
		GsonRequest<RetRowsEntity<ExchangeEntity>> req = new GsonRequest<RetRowsEntity<ExchangeEntity>>(getUrl("userprop/exchangecoupon"),
				new Response.Listener<RetRowsEntity<ExchangeEntity>>() {
					@Override
					public void onResponse(RetRowsEntity<ExchangeEntity> response) {
						onCallback(callback, response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The log names the method because both requests share the same TAG.
						Log.e(TAG, "reqExchangeCoupon onErrorResponse error=" + error);
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		// Each request carries its own TypeToken because the two replies differ: rows for a coupon
		// exchange, a single retData for a product.
		req.setTypeOfT(new TypeToken<RetRowsEntity<ExchangeEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

	/**
	 * 用礼券兑换商品 pid，寄到地址 uaid（充值卡为空）；retData.pvalue 是新的礼券余额
	 */
	public void reqExchangeEntity(String pid, String uaid, final SimpleCallback callback) {
		// The map is final so the getParams override below can read it.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(mConfigDao.getUserId()));
		params.put("pid", pid);
		params.put("uaid", uaid);
		GsonRequest<RetDataEntity<ExchangeEntity>> req = new GsonRequest<RetDataEntity<ExchangeEntity>>(getUrl("userprop/exchangeentity"),
				new Response.Listener<RetDataEntity<ExchangeEntity>>() {
					@Override
					public void onResponse(RetDataEntity<ExchangeEntity> response) {
						onCallback(callback, response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "reqExchangeEntity onErrorResponse error=" + error);
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		req.setTypeOfT(new TypeToken<RetDataEntity<ExchangeEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}

/*
 * Reads a user's received gifts and sends a gift to another user. One lazily created instance is
 * shared. Each method builds its form map, wraps it in a GsonRequest parsed into a CommResEntity
 * of its own entity type, and queues it. The callback gets the parsed reply, or null after the
 * error is logged.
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
import com.quariria.show.entity.gift.GaveGiftEntity;
import com.quariria.show.entity.gift.GiftEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 礼物：收到的礼物列表、赠送礼物
 */
public class GiftController extends BaseController {

	protected static final String TAG = "GiftController";

	private static volatile GiftController instance;

	public static GiftController getInstance() {
		if (instance == null) {
			synchronized (GiftController.class) {
				if (instance == null) {
					instance = new GiftController();
				}
			}
		}
		return instance;
	}

	private GiftController() {

	}

	/**
	 * uid 收到的礼物，新的在前
	 */
	public void getGiveList(long uid, final SimpleCallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		// Uses the same ugift/getgift action as ShopController.getGiftList but sends only uidto,
		// with no count or lastid, and parses into a different entity.
		params.put("uidto", String.valueOf(uid));
		GsonRequest<CommResEntity<GiftEntity>> req = new GsonRequest<CommResEntity<GiftEntity>>(getUrl("ugift/getgift"),
				new Response.Listener<CommResEntity<GiftEntity>>() {

					@Override
					public void onResponse(CommResEntity<GiftEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The log line names the method, since both requests share TAG.
						Log.e(TAG, "getGiveList onErrorResponse  error=" + error);
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		// The TypeToken subclass keeps the generic argument for parsing.
		req.setTypeOfT(new TypeToken<CommResEntity<GiftEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

	/**
	 * 赠送 pnum 个礼物 pid，用 pkey（gold/silver）支付；retData 是赠送者的新余额
	 */
	public void sendGaveGift(String uid, long toUid, String pid, String pkey, String pnum, final SimpleCallback callback) {
		final Map<String, String> params = new HashMap<String, String>();
		// The sender id is taken from the argument as given, not from the stored login, so the
		// caller decides who the sender is.
		params.put("uid", uid);
		params.put("uidto", String.valueOf(toUid));
		params.put("pid", pid);
		params.put("pkey", pkey);
		// Count and payment key are sent as strings without any check here.
		params.put("pnum", pnum);
		GsonRequest<CommResEntity<GaveGiftEntity>> req = new GsonRequest<CommResEntity<GaveGiftEntity>>(getUrl("ugift/setgift"),
				new Response.Listener<CommResEntity<GaveGiftEntity>>() {

					@Override
					public void onResponse(CommResEntity<GaveGiftEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "sendGaveGift onErrorResponse  error=" + error);
						onCallback(callback, null);
					}

				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		req.setTypeOfT(new TypeToken<CommResEntity<GaveGiftEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}

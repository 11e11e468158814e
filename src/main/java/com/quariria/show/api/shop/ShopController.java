/*
 * Fetches one page of the gifts a user has received. getGiftList fills a parameter map once, wraps
 * it in a GsonRequest that parses into ExtendResEntity of MyGiftEntity and GiftListExtendEntity,
 * and queues it. The parsed reply, or null on error, goes to the callback, and one lazily created
 * instance is shared.
 */
package com.quariria.show.api.shop;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.ExtendResEntity;
import com.quariria.show.entity.msg.MyGiftEntity;
import com.quariria.show.entity.shop.GiftListExtendEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 收到的礼物，分页
 */
public class ShopController extends BaseController {
	private static final String TAG = "ShopController";

	private static ShopController instance;

	/**
	 * Double-checked lazy creation: the lock is taken only while no instance exists yet.
	 */
	public static ShopController getInstance() {
		if (instance == null) {
			synchronized (ShopController.class) {
				if (instance == null) {
					instance = new ShopController();
				}
			}
		}
		return instance;
	}

	private ShopController() {

	}

	/**
	 * count gifts received by uid, newest first, after lastId (null = first page). The reply's
	 * extend.cnt is the total.
	 */
	public void getGiftList(long uid, int count, String lastId, final SimpleCallback callback) {
		// The map is final so the getParams override below can return it when the request is sent.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("uidto", String.valueOf(uid));
		params.put("count", String.valueOf(count));
		// Without lastId no lastid field is sent at all; passing the id of the last gift shown
		// asks for the page after it.
		if (lastId != null) {
			params.put("lastid", lastId);
		}
		GsonRequest<ExtendResEntity<MyGiftEntity, GiftListExtendEntity>> req = new GsonRequest<ExtendResEntity<MyGiftEntity, GiftListExtendEntity>>(
				getUrl("ugift/getgift"), new Response.Listener<ExtendResEntity<MyGiftEntity, GiftListExtendEntity>>() {

					@Override
					public void onResponse(ExtendResEntity<MyGiftEntity, GiftListExtendEntity> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On any Volley error the callback receives null instead of a reply.
						onCallback(callback, null);
					}
				}) {

			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};

		// The TypeToken subclass keeps the full generic type, which erasure would otherwise drop,
		// so the reply can be parsed into it.
		req.setTypeOfT(new TypeToken<ExtendResEntity<MyGiftEntity, GiftListExtendEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}

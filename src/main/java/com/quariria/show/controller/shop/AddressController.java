/*
 * Manages the logged-in user's shipping addresses on the server and lists provinces with their
 * cities from bundled data. Each network method builds a form map with the user id from
 * mConfigDao. It passes the map to reqPost with the type the reply should be parsed into, and
 * create and update share addressParams for their fields. Instances are made with new, not kept as
 * a singleton.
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
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.ProvinceEntity;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.address.AddressEntity;
import com.quariria.show.ui.custom.wheelcity.AddressData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址（当前登录用户）
 */
public class AddressController extends BaseController {

	protected static final String TAG = "AddressController";

	public void reqGetAddress(final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(mConfigDao.getUserId()));
		reqPost("uaddress/getaddress", params, new TypeToken<RetRowsEntity<AddressEntity>>() {
		}.getType(), callback);
	}

	public void reqCreateAddress(String contact, String tel, String postcode, String province, String city, String area,
			String address, final SimpleCallback callback) {
		Map<String, String> params = addressParams(contact, tel, postcode, province, city, area, address);
		reqPost("uaddress/setaddress", params, new TypeToken<BaseEntity>() {
		}.getType(), callback);
	}

	/**
	 * 修改地址，修改后的地址成为默认地址
	 */
	public void reqUpdateAddress(String contact, String tel, String postcode, String province, String city, String area,
			String address, String uaid, final SimpleCallback callback) {
		Map<String, String> params = addressParams(contact, tel, postcode, province, city, area, address);
		// Update sends the same fields as create, plus the id of the address being changed.
		params.put("uaid", uaid);
		reqPost("uaddress/updateaddress", params, new TypeToken<RetDataEntity<AddressEntity>>() {
		}.getType(), callback);
	}

	public void reqDelAddress(String uaid, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(mConfigDao.getUserId()));
		params.put("uaid", uaid);
		reqPost("uaddress/deladdress", params, new TypeToken<BaseEntity>() {
		}.getType(), callback);
	}

	/**
	 * 省和城市，来自本地数据
	 */
	public ArrayList<ProvinceEntity> getProvinceList() {
		// A fresh list is built on every call.
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		// PROVINCES and CITIES are parallel arrays: the cities at index i belong to the province
		// at index i.
		for (int i = 0; i < AddressData.PROVINCES.length; i++) {
			// Arrays.asList is a view of the shared array, so copying it into a new list keeps
			// edits to the result from writing back into CITIES.
			ArrayList<String> cities = new ArrayList<String>(Arrays.asList(AddressData.CITIES[i]));
			list.add(new ProvinceEntity(AddressData.PROVINCES[i], cities));
		}
		return list;
	}

	private Map<String, String> addressParams(String contact, String tel, String postcode, String province, String city,
			String area, String address) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(mConfigDao.getUserId()));
		params.put("contact", contact);
		params.put("tel", tel);
		params.put("postcode", postcode);
		params.put("province", province);
		params.put("city", city);
		params.put("area", area);
		params.put("address", address);
		return params;
	}

	/**
	 * One helper serves every reply type: the request is typed as Object and the actual class
	 * comes from type, so the callback receives whatever Gson built, or null after a logged error.
	 */
	private void reqPost(String action, final Map<String, String> params, Type type, final SimpleCallback callback) {
		GsonRequest<Object> req = new GsonRequest<Object>(getUrl(action), new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				onCallback(callback, response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "onErrorResponse error=" + error);
				onCallback(callback, null);
			}

		}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		req.setTypeOfT(type);
		mNetEngine.addToRequestQueue(req, TAG);
	}
}

/*
 * Adds users to a user's blacklist on the server, removes them from it, and lists it. One lazily
 * created instance is shared. Each public method builds a form map, setBlack and unBlack through
 * the common params helper, and hands it to reqPost with the reply type. The callback gets the
 * parsed object, or null after a logged error.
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
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.SetBlackEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 黑名单
 */
public class BlackController extends BaseController {

	protected static final String TAG = "BlackController";

	private static volatile BlackController instance;

	public static BlackController getInstance() {
		if (instance == null) {
			synchronized (BlackController.class) {
				if (instance == null) {
					instance = new BlackController();
				}
			}
		}
		return instance;
	}

	private BlackController() {

	}

	/**
	 * uidfrom 把 uidto 加入黑名单
	 */
	public void setBlack(long uidfrom, long uidto, final SimpleCallback callback) {
		// Blocking and unblocking send the same two fields and expect the same reply type; only
		// the action differs.
		reqPost("ublack/setblack", params(uidfrom, uidto), new TypeToken<CommResEntity<SetBlackEntity>>() {
		}.getType(), callback);
	}

	/**
	 * uidfrom 把 uidto 移出黑名单
	 */
	public void unBlack(long uidfrom, long uidto, final SimpleCallback callback) {
		reqPost("ublack/unblack", params(uidfrom, uidto), new TypeToken<CommResEntity<SetBlackEntity>>() {
		}.getType(), callback);
	}

	/**
	 * uidfrom 的黑名单
	 */
	public void getBlackYou(long uidfrom, final SimpleCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uidfrom", String.valueOf(uidfrom));
		// Only uidfrom is sent, and the reply is parsed as CommResEntity of User.
		reqPost("ublack/getblack", params, new TypeToken<CommResEntity<User>>() {
		}.getType(), callback);
	}

	/**
	 * Both ids are sent as decimal strings.
	 */
	private Map<String, String> params(long uidfrom, long uidto) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uidfrom", String.valueOf(uidfrom));
		params.put("uidto", String.valueOf(uidto));
		return params;
	}

	private void reqPost(String action, final Map<String, String> params, Type type, final SimpleCallback callback) {
		// Typed as Object so one helper can serve both reply types; type decides the class Gson
		// builds.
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

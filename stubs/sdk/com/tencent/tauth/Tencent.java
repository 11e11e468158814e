// Stand-in for the Tencent Open SDK (QQ login and share): no QQ app and no network. login signs in a
// fixed stand-in QQ account at once; shareToQQ is reported done and its Bundle kept for tests (getLastShared).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private static final String STAND_IN_ACCOUNT = "qq_standin_1";
	private static final long LOGIN_EXPIRES_IN = 7776000L;

	private static volatile Bundle sLastShared;

	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;
	private long mExpireTime;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
				&& System.currentTimeMillis() < mExpireTime;
	}

	/**
	 * The openid is the same for every login with the same app id, so the account is recognised again;
	 * the access token is new each time.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		String openId = hex(UUID.nameUUIDFromBytes((mAppId + "/" + STAND_IN_ACCOUNT).getBytes()));
		String token = hex(UUID.randomUUID());
		setOpenId(openId);
		setAccessToken(token, String.valueOf(LOGIN_EXPIRES_IN));

		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", token);
			response.put("expires_in", LOGIN_EXPIRES_IN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (listener != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(response);
				}
			});
		}
	}

	public void logout(Context context) {
		mAccessToken = null;
		mOpenId = null;
		mExpireTime = 0;
	}

	/**
	 * login answers by itself, so no login result ever comes back through an Intent.
	 */
	public void handleLoginData(Intent data, IUiListener listener) {
	}

	/**
	 * Does nothing, unlike the Tencent SDK, which hands an activity result on to the waiting
	 * listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	/**
	 * Seconds left before the access token runs out.
	 */
	public long getExpiresIn() {
		return Math.max(0, (mExpireTime - System.currentTimeMillis()) / 1000);
	}

	/**
	 * expiresIn is in seconds from now.
	 */
	public void setAccessToken(String token, String expiresIn) {
		mAccessToken = token;
		mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public QQToken getQQToken() {
		return new QQToken(mAppId, mOpenId, mAccessToken);
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		sLastShared = params;
		if (listener == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onComplete(response);
			}
		});
	}

	public static Bundle getLastShared() {
		return sLastShared;
	}

	private static String hex(UUID uuid) {
		return uuid.toString().replace("-", "").toUpperCase();
	}
}

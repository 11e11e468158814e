// Stand-in for the Sina Weibo SDK: no Weibo app and no network. authorize signs in a fixed stand-in
// Weibo account at once and reports it on the activity's UI thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	private static final String STAND_IN_ACCOUNT = "sina_standin_1";
	private static final long EXPIRES_IN = 2592000L;

	private final Activity mActivity;
	private final AuthInfo mAuthInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
		mAuthInfo = authInfo;
	}

	/**
	 * The uid is the same for every sign-in with the same app key, so the account is recognised again;
	 * the access token is new each time.
	 */
	public void authorize(final WeiboAuthListener listener) {
		long bits = UUID.nameUUIDFromBytes((mAuthInfo.getAppKey() + "/" + STAND_IN_ACCOUNT).getBytes())
				.getMostSignificantBits();
		final Bundle values = new Bundle();
		values.putString("uid", String.valueOf(1000000000L + Math.abs(bits % 9000000000L)));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		if (listener != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(values);
				}
			});
		}
	}

	/**
	 * authorize answers by itself, so there is no activity result to finish.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

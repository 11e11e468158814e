// Stand-in for the Tencent Open SDK: the signed-in QQ session (app id, openid, access token) a share runs under.
package com.tencent.connect.auth;

public class QQToken {

	private final String mAppId;
	private final String mOpenId;
	private final String mAccessToken;

	public QQToken(String appId, String openId, String accessToken) {
		mAppId = appId;
		mOpenId = openId;
		mAccessToken = accessToken;
	}
}

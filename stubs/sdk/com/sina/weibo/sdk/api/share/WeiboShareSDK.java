// Stand-in for the Sina Weibo SDK: no Weibo app and no network. A share request is only recorded
// (getLastRequest, for tests); an answer Intent reads as done unless it carries EXTRA_ERR_CODE.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	/** int extra of an answer Intent: the BaseResponse errCode; without it the share counts as done. */
	public static final String EXTRA_ERR_CODE = "weibo_share_err_code";

	/** A Weibo app version that takes multi-item messages. */
	private static final int SUPPORT_API = 10351;

	private static volatile BaseRequest sLastRequest;

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(appKey);
	}

	public static BaseRequest getLastRequest() {
		return sLastRequest;
	}

	private static class ShareAPI implements IWeiboShareAPI {

		private final String mAppKey;
		private boolean mRegistered;

		ShareAPI(String appKey) {
			mAppKey = appKey;
		}

		@Override
		public boolean registerApp() {
			mRegistered = true;
			return true;
		}

		/**
		 * Always true here, unlike the Weibo SDK, which checks the installed Weibo app.
		 */
		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			sLastRequest = request;
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
			if (response == null) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent == null ? 0 : intent.getIntExtra(EXTRA_ERR_CODE, 0);
			response.onResponse(resp);
			return true;
		}
	}
}

// Stand-in for the WeChat (Weixin) open SDK: no WeChat app and no network. A share request is only
// recorded (getLastRequest, for tests) and answered as done (ERR_OK) on the main thread, as the
// WeChat app would answer once the user comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WXShareAPI {

	/** Chat with a friend. */
	public static final int SCENE_SESSION = 0;
	/** Moments (timeline). */
	public static final int SCENE_TIMELINE = 1;

	public static final int ERR_OK = 0;

	/** A webpage share: title, description, link and a small JPEG thumbnail. */
	public static class Request {
		public String transaction;
		public int scene;
		public String title;
		public String description;
		public String webpageUrl;
		public byte[] thumbData;
	}

	public interface ResponseHandler {
		void onResp(String transaction, int errCode);
	}

	private static volatile Request sLastRequest;

	private final String mAppId;
	private boolean mRegistered;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public WXShareAPI(Context context, String appId) {
		mAppId = appId;
	}

	public boolean registerApp() {
		mRegistered = true;
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public boolean isWXAppSupportAPI() {
		return true;
	}

	public boolean sendReq(final Request req, final ResponseHandler handler) {
		if (req == null) {
			return false;
		}
		sLastRequest = req;
		if (handler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					handler.onResp(req.transaction, ERR_OK);
				}
			});
		}
		return true;
	}

	public static Request getLastRequest() {
		return sLastRequest;
	}
}

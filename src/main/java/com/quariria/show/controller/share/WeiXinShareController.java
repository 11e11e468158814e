/*
 * Shares a web page card to WeChat chats or Moments through WXShareAPI. One lazily created
 * instance registers the app with the API when it is built. checkWXSupport reports whether WeChat
 * can take a share, and shareChat or shareMoment fill default texts and hand off to share. The
 * outcome is not returned but broadcast inside this app, and a separate field records which page
 * started the share.
 */
package com.quariria.show.controller.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.util.ToastUtil;
import com.tencent.mm.sdk.openapi.WXShareAPI;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享（好友、朋友圈）。结果以广播 ACTION_WX_RESULT 发出，extra "result" 为 "success" 表示分享成功
 */
public class WeiXinShareController extends BaseController {

	public static final String ACTION_WX_RESULT = "com.quariria.show.share.wxresult";

	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Width and height of the thumbnail in pixels; the image is scaled to this square regardless
	 * of its aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	private static volatile WeiXinShareController sController;

	private WXShareAPI mWXApi;

	public static int SHARE_PAGE_1 = 1;
	public static int SHARE_PAGE_2 = 2;
	public static int SHARE_PAGE_3 = 3;

	/**
	 * Stays -1 until setResponsePage is called; setResponsePage returns the value it stores.
	 */
	private int mSharePage = -1;

	private WeiXinShareController() {
		mWXApi = new WXShareAPI(MainApp.getContext(), APP_ID);
		mWXApi.registerApp();
	}

	public static WeiXinShareController getInstance() {
		if (sController == null) {
			synchronized (WeiXinShareController.class) {
				if (sController == null) {
					sController = new WeiXinShareController();
				}
			}
		}
		return sController;
	}

	public int getResponsePage() {
		return mSharePage;
	}

	public int setResponsePage(int sharePage) {
		this.mSharePage = sharePage;
		return sharePage;
	}

	/**
	 * 微信是否安装且支持分享，不支持时提示用户
	 */
	public boolean checkWXSupport(Activity act) {
		if (!mWXApi.isWXAppInstalled()) {
			ToastUtil.showLongToast(act, "您还未安装微信客户端");
			return false;
		}
		if (!mWXApi.isWXAppSupportAPI()) {
			ToastUtil.showLongToast(act, "当前微信版本不支持分享");
			return false;
		}
		return true;
	}

	/**
	 * 分享给微信好友
	 */
	public void shareChat(String title, String summary, String webpageUrl, Bitmap thumb) {
		title = TextUtils.isEmpty(title) ? "我在U秀嗨翻了" : title;
		summary = TextUtils.isEmpty(summary) ? "和我一起玩U秀，各种美女各种萌，快来哦小伙伴！" : summary;
		share(WXShareAPI.SCENE_SESSION, title, summary, webpageUrl, thumb);
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void shareMoment(String title, String summary, String webpageUrl, Bitmap thumb) {
		title = TextUtils.isEmpty(title) ? "刚刚在U秀撸了一发吊炸天的美图，求围观!" : title;
		summary = TextUtils.isEmpty(summary) ? "U秀-是一款移动秀图交友的应用" : summary;
		share(WXShareAPI.SCENE_TIMELINE, title, summary, webpageUrl, thumb);
	}

	private void share(int scene, String title, String summary, String webpageUrl, Bitmap thumb) {
		WXShareAPI.Request req = new WXShareAPI.Request();
		// The current time makes the transaction string differ between shares sent in different
		// milliseconds.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.scene = scene;
		req.title = title;
		req.description = summary;
		// An empty or null URL falls back to a fixed welcome page.
		req.webpageUrl = TextUtils.isEmpty(webpageUrl) ? "http://www.sharesite.example/share/welcome" : webpageUrl;
		req.thumbData = thumbToByteArray(thumb);
		mWXApi.sendReq(req, new WXShareAPI.ResponseHandler() {

			@Override
			public void onResp(String transaction, int errCode) {
				Context ctx = MainApp.getContext();
				Intent intent = new Intent(ACTION_WX_RESULT);
				// Setting the package limits delivery to receivers inside this app.
				intent.setPackage(ctx.getPackageName());
				intent.putExtra("result", errCode == WXShareAPI.ERR_OK ? "success" : "fail");
				ctx.sendBroadcast(intent);
			}
		});
	}

	private static byte[] thumbToByteArray(Bitmap bmp) {
		// A missing or recycled bitmap sends no thumbnail data.
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}
		// createScaledBitmap can return the source itself when it already has the target size, so
		// only a new bitmap is recycled, and the caller's one stays usable.
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
		if (thumb != bmp) {
			thumb.recycle();
		}
		return out.toByteArray();
	}
}

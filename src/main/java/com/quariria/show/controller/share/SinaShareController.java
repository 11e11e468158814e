/*
 * Shares a web page with text and a thumbnail image to Weibo through the Weibo share SDK. A lazily
 * created singleton holds the share API, which its constructor builds and registers once. Each
 * share call fills empty arguments with defaults and checks that the installed Weibo client
 * supports SDK sharing. It then sends either a multi-message request with text, image and web
 * page, or a single web-page message for clients below a set API level. mSharePage stores a
 * caller-chosen page number, -1 until set, for reading back through getResponsePage.
 */
package com.quariria.show.controller.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.util.ToastUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class SinaShareController extends BaseController{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SinaShareController sController;
	private IWeiboShareAPI  mWeiboShareAPI;
	
	public static int SHARE_PAGE_1 = 1;
	public static int SHARE_PAGE_2 = 2;
	public static int SHARE_PAGE_3 = 3;
	
	/**
	 * -1 means no page has been recorded yet.
	 */
	private int mSharePage = -1;

    private SinaShareController() {
		// getShareAPI must run first so that mWeiboShareAPI is non-null when registerApp is
		// called.
		this.getShareAPI();
		mWeiboShareAPI.registerApp();
	}

	public int getResponsePage() {
		return mSharePage;
	}

	public int setResponsePage(int sharePage) {
		this.mSharePage = sharePage;
		// Returns its argument unchanged, so the call can be used inline.
		return sharePage;
	}

    public static SinaShareController getInstance() {
        if(sController == null) {
            sController = new SinaShareController();
        }
        return sController;
    }

	public void share(Activity act, String title, String description,
			String actionUrl, String defaultText, Bitmap bitmap) {
		title = TextUtils.isEmpty(title) ? "【刚刚在U秀撸了一发吊炸天的美图，求围观!】"
				: title;
		description = TextUtils.isEmpty(description) ? "U秀-是一款移动秀图交友的应用"
				: description;
		actionUrl = TextUtils.isEmpty(actionUrl) ? "http://www.sharesite.example/share/welcome"
				: actionUrl;
		defaultText = TextUtils.isEmpty(defaultText) ? "U秀-是一款移动秀图交友的应用"
				: defaultText;

		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			// A client reporting 10351 or higher gets the multi-message request; for example,
			// 10350 takes the else branch and sends only the web page.
			if (supportApi >= 10351) {
				sendMultiMessage(mWeiboShareAPI,act, title, description, actionUrl,
						defaultText, bitmap);
			} else {
				sendSingleMessage(mWeiboShareAPI,act, title, description, actionUrl,
						defaultText, bitmap);
			}
		} else {
			// Reached when isWeiboAppSupportAPI is false; nothing is sent.
			ToastUtil.showLongToast(MainApp.getContext(),
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
		}

	}
	
	/**
	 * Same flow as the other overload but with the caller's API instead of the cached one; its
	 * default title has no brackets.
	 */
	public void share(IWeiboShareAPI shareAPI,Activity act, String title, String description,
			String actionUrl, String defaultText, Bitmap bitmap) {
		title = TextUtils.isEmpty(title) ? "刚刚在U秀撸了一发吊炸天的美图，求围观!"
				: title;
		description = TextUtils.isEmpty(description) ? "U秀-是一款移动秀图交友的应用"
				: description;
		actionUrl = TextUtils.isEmpty(actionUrl) ? "http://www.sharesite.example/share/welcome"
				: actionUrl;
		defaultText = TextUtils.isEmpty(defaultText) ? "U秀-是一款移动秀图交友的应用"
				: defaultText;

		if (shareAPI.isWeiboAppSupportAPI()) {
			int supportApi = shareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage(shareAPI,act, title, description, actionUrl,
						defaultText, bitmap);
			} else {
				sendSingleMessage(shareAPI,act, title, description, actionUrl,
						defaultText, bitmap);
			}
		} else {
			ToastUtil.showLongToast(MainApp.getContext(),
					"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
		}

	}
	

	private void sendMultiMessage(IWeiboShareAPI shareAPI,Activity act, String title, String description,
			String actionUrl, String defaultText, Bitmap bitmap) {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// 添加文本到消息主体
		weiboMessage.textObject = getTextObj(title);
		
		//添加图片到消息主体
		weiboMessage.imageObject = getImageObj(bitmap);

		// 添加网页到消息主体
		weiboMessage.mediaObject = getWebpageObj(title, description,
				actionUrl, defaultText, bitmap);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The multi-message carries text, image and web page; the single-message path sends only
		// the web page.
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		shareAPI.sendRequest(act, request);
	}

	private void sendSingleMessage(IWeiboShareAPI shareAPI,Activity act, String title, String description,
			String actionUrl, String defaultText, Bitmap bitmap) {

		// 1. 初始化微博的分享消息
		// 用户可以分享文本、图片、网页、音乐、视频中的一种
		WeiboMessage weiboMessage = new WeiboMessage();
		// A WeiboMessage holds one media object, so only the web page is sent and the text and
		// image are left out.
		weiboMessage.mediaObject = getWebpageObj(title, description,
				actionUrl, defaultText, bitmap);

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		shareAPI.sendRequest(act, request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private static WebpageObject getWebpageObj(String title,
			String description, String actionUrl, String defaultText,
			Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		// Each web-page object gets a fresh GUID as its identify value.
		mediaObject.identify = Utility.generateGUID();
		// The card title is filled from the description argument and its description from the
		// title argument.
		mediaObject.title = description;
		mediaObject.description =  title;
		// 设置缩略图
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = actionUrl;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	/**
	 * 创建多媒体（音乐）消息对象。
	 * 
	 * @return 多媒体（音乐）消息对象。
	 */
	private MusicObject getMusicObj(String title, String description,
			String actionUrl, String defaultText, Bitmap bitmap) {
		// 创建媒体消息
		MusicObject musicObject = new MusicObject();
		musicObject.identify = Utility.generateGUID();
		musicObject.title = title;
		musicObject.description = description;

		// 设置缩略图
		musicObject.setThumbImage(bitmap);
		musicObject.actionUrl = actionUrl;
		// actionUrl is used for the page, data and HD data URLs alike.
		musicObject.dataUrl = actionUrl;
		musicObject.dataHdUrl = actionUrl;
		musicObject.duration = 10;
		musicObject.defaultText = "Music 默认文案";
		return musicObject;
	}
	
	public IWeiboShareAPI getShareAPI() {
		if(mWeiboShareAPI == null) {
			// Built once with the application context; later calls return the cached API.
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(MainApp.getContext(), "YOUR_WEIBO_APP_KEY");
		}
		return mWeiboShareAPI;
	}
}

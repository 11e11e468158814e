/*
 * Shares links to QQ friends and to QQ Zone through the Tencent SDK. Friend shares go straight
 * through the static Tencent client built in the constructor. Zone shares build a QzoneShare on
 * first use from the token of QQHelper's Tencent client, then make the SDK call on a new
 * background thread. Empty title, summary or link arguments are replaced by fixed defaults before
 * the Bundle is filled. releaseResource drops the cached QzoneShare, so the next zone share builds
 * a new one from the current activity and token.
 */
package com.quariria.show.controller.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.core.auth.qq.QQHelper;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QZoneShareController extends BaseController {
	// 微信好友
	public static final int SHARE_WX_FRIEND = 2;
	// 微信朋友圈
	public static final int SHARE_WX_ZONE = 4;
	// 微博好友
	public static final int SHARE_WB_FRIEND = 3;
	// QQ好友
	public static final int SHARE_QQ_FRIEND = 1;
	// QQ空间
	public static final int SHARE_QQ_ZONE = 5;
	static volatile QZoneShareController instance;
	/**
	 * Static, so each construction of this class replaces the client used by all instances.
	 */
	public static Tencent mTencent;
	
	/**
	 * Built on the first zone share and kept until releaseResource; later shares reuse the
	 * activity and token it was built with.
	 */
	private QzoneShare mQzoneShare;

	public static QZoneShareController getInstance() {
		if (instance == null) {
			synchronized (QZoneShareController.class) {
				if (instance == null) {
					instance = new QZoneShareController();
				}
			}
		}
		return instance;
	}

	public QZoneShareController() {
		// The client is built from the application context, not from an activity.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", MainApp.getContext()
				.getApplicationContext());
	}

	/**
	 * @param act 当前activity
	 * @param title 分享标题
	 * @param summary 分享摘要
	 * @param webpageUrl 分享路径
	 * @param photoUrl 
	 * @param listener
	 */
	public void doShareQFriend(Activity act, String title, String summary,
			String webpageUrl, String photoUrl, IUiListener listener) {
		// TextUtils.isEmpty is true for both null and an empty string, so either falls back to the
		// default text.
		title = TextUtils.isEmpty(title) ? "我在U秀嗨翻了" : title;
		summary = TextUtils.isEmpty(summary) ? "和我一起玩U秀，各种美女各种萌，快来哦小伙伴！"
				: summary;
		webpageUrl = TextUtils.isEmpty(webpageUrl) ? "http://www.sharesite.example"
				: webpageUrl;
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title); // 标题
		params.putString("summary", summary); // 摘要
		params.putString("targetUrl", webpageUrl); // 分享路径
		// photoUrl is passed through as given, with no default.
		params.putString("imageUrl", photoUrl);
		params.putString("appName", "Ushow");

		mTencent.shareToQQ(act, params, listener);
	}

	public void doShareQZone(Activity act, String title, String summary,
			String webpageUrl, ArrayList<String> photoList, IUiListener listener) {
		title = TextUtils.isEmpty(title) ? "刚刚在U秀撸了一发吊炸天的美图，求围观!"
				: title;
		summary = TextUtils.isEmpty(summary) ? "U秀-是一款移动秀图交友的应用"
				: summary;
		webpageUrl = TextUtils.isEmpty(webpageUrl) ? "http://www.sharesite.example"
				: webpageUrl;

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", webpageUrl);
		// Zone shares put a list of image URLs under imageUrl, where the friend share puts a
		// single string.
		params.putStringArrayList("imageUrl", photoList);

		doShareToQzone(params, act, listener);
	}

	/**
	 * 执行分享
	 * 
	 * @param params
	 * @param context
	 * @param listener
	 */
	public void doShareToQzone(final Bundle params, final Activity context,
			final IUiListener listener) {
		// The token comes from QQHelper's Tencent client, not from mTencent.
		QQToken qqToken = QQHelper.getInstance(context).getTencent()
				.getQQToken();
		if (mQzoneShare == null) {
			mQzoneShare = new QzoneShare(context, qqToken);
		}
		// The share call runs on a new thread rather than on the caller's thread.
		new Thread(new Runnable() {
			public void run() {
				mQzoneShare.shareToQzone(context, params, listener);
			}
		}).start();
	}
	
	/**
	 * 释放资源
	 */
	public void releaseResource(){
		if(mQzoneShare != null){
			mQzoneShare.releaseResource();
			// Clearing the field makes the next doShareToQzone create a fresh QzoneShare.
			mQzoneShare = null;
		}
	}
}

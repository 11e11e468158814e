/*
 * Handles the QQ and Weibo buttons of the login dialog. Each runs the platform's authorization,
 * stores the returned token in ConfigDao, and then registers or logs in on the server with the
 * openid and access token. A successful reply saves the user info and login type and posts reward,
 * profile and message refresh events through the activity. Weibo results arrive through
 * onActivityResult, which the owning activity forwards here.
 */
package com.quariria.show.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.auth.qq.QQHelper;
import com.quariria.show.core.auth.sina.SinaHelper;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.LoginDialog;
import com.quariria.show.ui.event.RefreshMeEvent;
import com.quariria.show.ui.event.RefreshMsgEvent;
import com.quariria.show.ui.event.RewardEvent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 登录框里的QQ、微博登录：授权后用openid注册或登录
 */
public class AuthLoginListener implements LoginDialog.OnLoginClickListener {

	private BaseActivity mActivity;
	/**
	 * Set in onClickSina so onActivityResult can finish the Weibo flow. It is null until that
	 * button is pressed.
	 */
	private SinaHelper mSinaHelper;

	public AuthLoginListener(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClickQQ() {
		final Tencent tencent = QQHelper.getInstance(mActivity).getTencent();
		if (tencent.isSessionValid()) {
			// QQHelper.login would only end a valid session, so a known user signs in anew
			tencent.logout(mActivity);
		}
		QQHelper.getInstance(mActivity).login("all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// The token and openid are read from the Tencent instance after completion, not
				// from the response object.
				ConfigDao.getInstance().writeQQAccessToken(tencent);
				StatWrapper.onEvent(mActivity, StatWrapper.login_qq);
				reqLogin("QQ用户", tencent.getOpenId(), tencent.getAccessToken(), LoginController.URegeditType.TYPE_QQ);
			}

			@Override
			public void onError(UiError e) {
				ToastUtil.showLongToast(mActivity, e.errorMessage);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onClickSina() {
		mSinaHelper = new SinaHelper(mActivity);
		mSinaHelper.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// The token is rebuilt from the bundle. expires_in is in seconds, so 7200 becomes
				// the current time plus 7,200,000 ms.
				Oauth2AccessToken token = new Oauth2AccessToken();
				token.setUid(values.getString("uid"));
				token.setToken(values.getString("access_token"));
				token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
				ConfigDao.getInstance().writeSinaAccessToken(token);
				StatWrapper.onEvent(mActivity, StatWrapper.login_weibo);
				reqLogin("微博用户", token.getUid(), token.getToken(), LoginController.URegeditType.TYPE_SINA);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				ToastUtil.showLongToast(mActivity, e.getMessage());
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onClickUShow() {
	}

	@Override
	public void onClickLogin() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Weibo flow receives activity results here. Without an earlier onClickSina,
		// nothing happens.
		if (mSinaHelper != null) {
			mSinaHelper.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void reqLogin(String uname, String openid, String accesstoken, final String loginType) {
		// The loading dialog is shown before the request and dismissed first in the callback,
		// whatever the outcome.
		mActivity.showLoading(null);
		// Every third-party user is registered as male with no avatar, and the uname is a fixed
		// label for each platform.
		new LoginController().reqRegisterWithAuth(uname, LoginController.UserSex.MALE, openid, accesstoken, loginType, null,
				new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						mActivity.dismissLoading();
						// Null data means the request itself failed, so the common network error
						// string is shown.
						if (data == null) {
							ToastUtil.showLongToast(mActivity, R.string.common_neterror);
							return;
						}
						RegisterEntity entity = (RegisterEntity) data;
						// Only the status "success" saves the session; any other status shows the
						// server's message.
						if ("success".equals(entity.status)) {
							ToastUtil.showLongToast(mActivity, "登录成功");
							ConfigDao.getInstance().setUserInfo(entity);
							// The saved login type is the one the caller passed in, TYPE_QQ or
							// TYPE_SINA.
							ConfigDao.getInstance().setLoginType(loginType);
							// Events are posted after the user info is saved, so subscribers that
							// refresh read the new login.
							mActivity.post(new RewardEvent());
							mActivity.post(new RefreshMeEvent());
							mActivity.post(new RefreshMsgEvent());
						} else {
							ToastUtil.showLongToast(mActivity, entity.getMsg());
						}
					}
				});
	}
}

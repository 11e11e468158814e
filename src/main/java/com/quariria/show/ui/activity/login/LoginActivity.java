/*
 * Logs in with phone number and password through LoginController. On a success status it stores
 * the returned user info, the login type and the password in mConfigDao, posts refresh events for
 * the reward, profile and message screens, records login statistics, updates a stored login
 * timestamp, and closes. Any other status shows the server message, and a null result shows a
 * network error.
 */
package com.quariria.show.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.event.RefreshMeEvent;
import com.quariria.show.ui.event.RefreshMsgEvent;
import com.quariria.show.ui.event.RewardEvent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * @description 登陆
 * 
 */
public class LoginActivity extends BaseActivity {

	private EditText mEtAccount, mEtPwd;

	private LoginController mLoginController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mLoginController = new LoginController();

		initView();
		initListener();
	}

	private void initListener() {
		findViewById(R.id.tv_login_find_pwd).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
	}

	private void initView() {
		// top bar
		initTopBarForLeft(getString(R.string.login_title), "返回", null);
		setTopBarBackgrountNull();

		mEtAccount = (EditText) findViewById(R.id.et_login_account);
		mEtPwd = (EditText) findViewById(R.id.et_password);

	}

	private void reqLogin() {
		final String utel = mEtAccount.getText().toString();
		final String upass = mEtPwd.getText().toString();

		// Only emptiness is checked; the first empty field is reported and no request is sent.
		if (TextUtils.isEmpty(utel)) {
			ToastUtil.showShortToast(mContext, "请输入手机号码");
		} else if (TextUtils.isEmpty(upass)) {
			ToastUtil.showShortToast(mContext, "请输入密码");
		} else {
			showLoading(null);
			mLoginController.reqLogin(utel, upass, new SimpleCallback() {
				@Override
				public void onCallback(Object data) {
					dismissLoading();
					if (null == data) {
						ToastUtil.showLongToast(mContext,
								R.string.common_neterror);
					} else {
						RegisterEntity entity = (RegisterEntity) data;
						if("success".equals(entity.status)){
							ToastUtil.showLongToast(mContext, "登录成功");
							mConfigDao.setUserInfo(entity);
							mConfigDao.setLoginType(LoginController.URegeditType.TYPE_USHOW);//登录类型
							mConfigDao.setUserPwd(upass);

							// 刷新打赏
							post(new RewardEvent());
							// 刷新我
							post(new RefreshMeEvent());
							// 刷新消息
							post(new RefreshMsgEvent());

							//Umeng添加统计登录
							StatWrapper.onEvent(LoginActivity.this, "login_totalNum");
							StatWrapper.onEvent(LoginActivity.this, "login_ushow");
							// Any usex other than m in either case, including null, is counted as
							// login_female.
							if("m".equalsIgnoreCase(entity.retData.usex)){
								StatWrapper.onEvent(LoginActivity.this, "login_male");
							}else{
								StatWrapper.onEvent(LoginActivity.this, "login_female");
							}
							
							//连续登录
							if(mConfigDao.getStatLoginContinueTimeInLong() != 0 && System.currentTimeMillis() - mConfigDao.getStatLoginContinueTimeInLong() > 1000*60*60*24*2){
								StatWrapper.onEvent(LoginActivity.this, "login_continue");
							}
							
							// The timestamp is set on the first login (value 0) or when it is
							// older than two days, and left alone otherwise, so a login 1 day
							// later keeps the earlier time and the two-day window keeps counting
							// from it.
							if(mConfigDao.getStatLoginContinueTimeInLong() == 0 || System.currentTimeMillis() - mConfigDao.getStatLoginContinueTimeInLong() > 1000*60*60*24*2){
								mConfigDao.setStatLoginContinueTimeInLong(System.currentTimeMillis());
							}
							
							finish();
						}else{
							ToastUtil.showLongToast(mContext, entity.getMsg());
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tv_login_find_pwd:
			startAnimActivity(new Intent(mContext, FindPwdActivity.class));
			break;
		case R.id.btn_login:
			reqLogin();
			break;
		default:
			break;
		}
	}
}

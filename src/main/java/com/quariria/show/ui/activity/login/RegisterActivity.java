/*
 * Completes account creation with phone, verification code, sex and avatar path received as Intent
 * extras; this screen only collects a nickname and a password. reqRegister validates those two and
 * sends everything, with the avatar path as the file to upload, through LoginController. A success
 * or info status records registration statistics, saves the user info and login type, and returns
 * to MainActivity; other statuses show the server message.
 */
package com.quariria.show.ui.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * @description 注册
 * 
 */
public class RegisterActivity extends BaseActivity {

	private LoginController mLoginController;

	private ImageView mIvAvatar;
	private EditText mEtName, mEtPwd;// 用户名、密码

	private String mUserAvatar;
	private String mUserSex;
	private String mUserTel;
	private String mUserCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mLoginController = new LoginController();

		// Any missing extra stays null; these values are passed unchanged to reqRegister and are
		// not validated there.
		mUserAvatar = getIntent().getStringExtra("user_avatar");
		mUserSex = getIntent().getStringExtra("user_sex");
		mUserTel = getIntent().getStringExtra("user_tel");
		mUserCode = getIntent().getStringExtra("user_code");
		initView();
		initListener();
	}

	private void initView() {
		// top bar
		initTopBarForLeft(getString(R.string.register_title), "返回", null);
		setTopBarBackgrountNull();

		mIvAvatar = (ImageView) findViewById(R.id.iv_register_avatar);
		mEtName = (EditText) findViewById(R.id.et_register_nick);
		mEtPwd = (EditText) findViewById(R.id.et_register_pwd);
		setAvatar();

		ImageView sex = (ImageView) findViewById(R.id.iv_register_sex);
		// Only the exact value g selects the female icon; anything else, including null, shows the
		// male icon.
		sex.setBackgroundResource("g".equals(mUserSex) ? R.drawable.icon_login_femal
				: R.drawable.icon_login_male);
	}

	private void setAvatar() {
		// Skipped when no avatar path was passed; if decoding returns null, the ImageView keeps
		// its layout default.
		if (!TextUtils.isEmpty(mUserAvatar)) {
			Bitmap bmp = BitmapUtil.createPurgeableBitmap(mUserAvatar);
			if (null != bmp) {
				mIvAvatar.setImageBitmap(bmp);
			}
		}
	}

	private void initListener() {
		findViewById(R.id.btn_register_ok).setOnClickListener(this);
		findViewById(R.id.btn_register_pre).setOnClickListener(this);
		// 用户协议
		findViewById(R.id.tv_agreement_link).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_register_ok:
			reqRegister();
			break;
		case R.id.btn_register_pre:
			// Only closes this screen; the nickname and password typed here are not kept.
			finish();
			break;
		case R.id.tv_agreement_link:
			startAnimActivity(new Intent(mContext, AgreementActivity.class));
			break;
		default:
			break;
		}
	}

	private void reqRegister() {
		final String phone = mUserTel;
		final String code = mUserCode;
		final String uname = mEtName.getText().toString();
		final String upass = mEtPwd.getText().toString();
		final String usex = mUserSex;

		final String fileToUpload = mUserAvatar;
		if (TextUtils.isEmpty(uname)) {
			ToastUtil.showLongToast(mContext, "请输入昵称");
		} else if (TextUtils.isEmpty(upass)) {
			ToastUtil.showLongToast(mContext, "请输入密码");
		} else if (upass.length() > 16 || upass.length() < 6) {
			ToastUtil.showLongToast(mContext, "用户的密码要求为为6-16位");
		} else {
			showLoading(null);
			mLoginController.reqRegister(uname, usex, upass, phone, code,
					LoginController.URegeditType.TYPE_USHOW, fileToUpload,
					new SimpleCallback() {

						@Override
						public void onCallback(Object data) {
							dismissLoading();
							if (null == data) {
								ToastUtil.showLongToast(mContext,
										R.string.common_neterror);
							} else {

								RegisterEntity entity = (RegisterEntity) data;
								// Both success and info count as a completed registration here,
								// whereas login accepts only success.
								if ("success".equals(entity.status)
										|| "info".equals(entity.status)) {
									ToastUtil.showLongToast(mContext, "注册成功");
									StatWrapper.onEvent(RegisterActivity.this, "reg_totalNum");
									StatWrapper.onEvent(RegisterActivity.this, "reg_mobile");
									mConfigDao.setUserInfo(entity);
									// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in
									// the task and removes the activities above it, instead of
									// stacking a new one.
									startAnimActivity(new Intent(mContext,
											MainActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
													| Intent.FLAG_ACTIVITY_SINGLE_TOP));
									mConfigDao.setLoginType(LoginController.URegeditType.TYPE_USHOW);// 登录类型为电话
									finish();
								} else {
									ToastUtil.showLongToast(mContext,
											entity.getMsg());
								}
							}
						}
					});
		}
	}
}

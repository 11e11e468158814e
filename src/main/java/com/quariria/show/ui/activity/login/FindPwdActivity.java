/*
 * Resets a forgotten password in two steps driven by button clicks: first request an SMS
 * verification code for the entered phone, then submit phone, code and a new password typed twice.
 * Both requests go through LoginController and answer through SimpleCallback, where a null result
 * means a network failure. A successful code request starts a 60-second countdown that disables
 * the verify button and registers a SmsContent observer on the SMS provider. onDestroy cancels the
 * timer and removes the observer and all SMSSDK handlers.
 */
package com.quariria.show.ui.activity.login;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.observer.SmsContent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * @description 找回密码
 */
public class FindPwdActivity extends BaseActivity {
	private LoginController mLoginController;
	
	/**
	 * Counts down the resend wait; created in initView, started only after a successful code
	 * request and cancelled in onDestroy.
	 */
	private VerifyDownTimer mCountDownTimer; 
	
	private EditText mEtPhone, mEtCode;
	private EditText mEtPwd, mEtConfPwd;
	private Button mBtnVerify;
	/**
	 * Observer on the SMS content provider, given the code field; at most one is registered at a
	 * time, and it is replaced on each successful request.
	 */
	private SmsContent mSmsContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		
		mLoginController = new LoginController();
		
		initView();
		initListener();
		initData();
	}

	private void initData() {
		
	}

	private void initView() {
		//top bar
		initTopBarForLeft(getString(R.string.find_pwd_title), "返回", null);
		setTopBarBackgrountNull();

		mBtnVerify = (Button) findViewById(R.id.btn_verify);
		mEtPhone = (EditText) findViewById(R.id.et_verify_phone);
		mEtCode = (EditText) findViewById(R.id.et_verify_code);
		
		mEtPwd = (EditText) findViewById(R.id.et_find_new_pwd);
		mEtConfPwd = (EditText) findViewById(R.id.et_find_conf_pwd);
		
		// 60000 ms in total with a 1000 ms tick gives about 60 button updates before onFinish
		// re-enables the button.
		mCountDownTimer = new VerifyDownTimer(60000, 1000);
	}

	private void initListener() {
		mBtnVerify.setOnClickListener(this);
		findViewById(R.id.btn_find_sure).setOnClickListener(this);
	}
	
	private void reqSms(){
		final String phone = mEtPhone.getText().toString();
		if(checkPhone(phone)){
			showLoading(null);
			mLoginController.reqSmsSend(phone, new SimpleCallback() {
				@Override
				public void onCallback(Object obj) {
					dismissLoading();
					if(null == obj){
						ToastUtil.showLongToast(mContext, R.string.common_neterror);
					}else{
						final Message msg = (Message) obj;
					    int event = msg.arg1;
					    int result = msg.arg2;
					    // arg1 carries the SMSSDK event and arg2 its result; only a completed
					    // get-code event counts as sent, and any other pair shows msg.obj as the
					    // error text.
					    if (result == SMSSDK.RESULT_COMPLETE && event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
							mCountDownTimer.start();
							mBtnVerify.setEnabled(false);
							
							/** 设置短信监听 */
							if(null != mSmsContent){
								getContentResolver().unregisterContentObserver(mSmsContent);
							}
							mSmsContent = new SmsContent(FindPwdActivity.this, new Handler(), mEtCode);
							getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContent);
							ToastUtil.showLongToast(mContext, "验证码已经发送");
						}else{
							ToastUtil.showLongToast(mContext, msg.obj.toString());
						}
					}
				}
			});
		}
	}
	
	private void reqRestPwd(){
		final String phone = mEtPhone.getText().toString();
		final String code = mEtCode.getText().toString();
		final String upassnew = mEtPwd.getText().toString();
		final String confirm = mEtConfPwd.getText().toString();
		
		// Checks run in order and only the first failing one is shown; the request is sent only
		// when all four fields are filled and both passwords match exactly.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showLongToast(mContext, "请输入手机号");
		}else if (TextUtils.isEmpty(code)) {
			ToastUtil.showLongToast(mContext, "请输入验证码");
		}else if (TextUtils.isEmpty(upassnew)) {
			ToastUtil.showLongToast(mContext, "请输入密码");
		}else if (TextUtils.isEmpty(confirm)) {
			ToastUtil.showLongToast(mContext, "请输入确认密码");
		}else if(!upassnew.equals(confirm)){
			ToastUtil.showLongToast(mContext, "密码不一致");
		}else{
			showLoading(null);
			mLoginController.reqRestPwd(phone, code, upassnew, new SimpleCallback() {
				@Override
				public void onCallback(Object data) {
					dismissLoading();
					if(null == data){
						ToastUtil.showLongToast(mContext, R.string.common_neterror);
					}else{
						BaseEntity entity = (BaseEntity)data;
						// Only the exact status string success closes the screen; any other status
						// shows the server's message.
						if ("success".equals(entity.status)) {
							ToastUtil.showLongToast(
									mContext,
									getResources().getString(R.string.alert_success));
							finish();
						} else {
							ToastUtil.showLongToast(mContext, entity.message);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Only an empty number is rejected; no format or length check is made here.
	 */
	private boolean checkPhone(String phone){
		boolean flag = true;
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showLongToast(mContext, "请输入手机号码");
			flag = false;
		}
		
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_verify:
			reqSms();
			break;
			
		case R.id.btn_find_sure:
			reqRestPwd();
			break;
			
		case R.id.btn_verify_cancel:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	class VerifyDownTimer extends CountDownTimer{

		public VerifyDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String sec60 = "重新发送(%s)";
			if(null != mBtnVerify){
				// Integer division truncates, so 59999 ms left shows 59.
				mBtnVerify.setText(String.format(sec60, String.valueOf(millisUntilFinished / 1000)));
			}
		}

		@Override
		public void onFinish() {
			if(null != mBtnVerify){
				mBtnVerify.setText(getString(R.string.login_get_verify_code));
				mBtnVerify.setEnabled(true);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Cancel so that no tick or finish callback touches the button of a destroyed activity.
		if(null != mCountDownTimer){
			mCountDownTimer.cancel();
		}
		
		/**取消短信接收事件*/
		SMSSDK.unregisterAllEventHandler();
		if(null != mSmsContent){
			getContentResolver().unregisterContentObserver(mSmsContent);
		}
		super.onDestroy();
	}
}

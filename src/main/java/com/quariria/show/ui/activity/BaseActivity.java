/*
 * Gives subclasses a shared title bar, a login gate, a reusable loading dialog, fade transitions
 * and EventBus helpers. The login gate creates one AuthLoginListener per activity and keeps it, so
 * onActivityResult can forward third-party sign-in results back to it. The loading dialog is built
 * once, reused, and dismissed in onDestroy.
 */
package com.quariria.show.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.login.AuthLoginListener;
import com.quariria.show.ui.custom.my.BaseTopBarView;
import com.quariria.show.ui.custom.my.LoginDialog;
import com.quariria.ushow.R;

import de.greenrobot.event.EventBus;

/**
 * 所有Activity的基类：标题栏、登录检查、加载框、事件总线
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context mContext = this;
	protected ConfigDao mConfigDao = ConfigDao.getInstance();

	/**
	 * Built in the field initializer with this activity as click listener, so the left title-bar
	 * button reaches onClick below.
	 */
	private BaseTopBarView mTopBar = new BaseTopBarView(this, this);
	private ProgressDialog mLoadingDialog;
	private AuthLoginListener mAuthLogin;

	@Override
	public void onClick(View v) {
		// Only the left title-bar button is handled here. A subclass overriding onClick must call
		// super to keep this back action.
		if (v.getId() == R.id.rl_title_bar_left) {
			finish();
		}
	}

	public void initTopBarForOnlyTitle(String title) {
		mTopBar.initTopBarForOnlyTitle(title);
	}

	/**
	 * The left icon is applied after the texts, and the right icon is cleared with null.
	 */
	public void initTopBarForLeft(String title, String leftText, Drawable leftIcon) {
		mTopBar.initTopBarForLeft(title, leftText);
		mTopBar.setIcons(leftIcon, null);
	}

	public void initTopBarForBoth(String title, String leftText, Drawable leftIcon, String rightText, Drawable rightIcon) {
		mTopBar.initTopBarForBoth(title, leftText, rightText, 0);
		mTopBar.setIcons(leftIcon, rightIcon);
	}

	public void setTopBarRightTitle(String rightText) {
		mTopBar.setTopBarRightTitle(rightText);
	}

	public void setTopBarBackgrountNull() {
		mTopBar.setTopBarBackgrountNull();
	}

	/**
	 * 未登录时弹出登录框并返回false
	 */
	public boolean checkLogin() {
		if (mConfigDao.isLogin()) {
			return true;
		}
		// Each failed check shows a new dialog, but all of them share the one listener from
		// getAuthLogin.
		LoginDialog dialog = new LoginDialog(this);
		dialog.registerLoginListener(getAuthLogin());
		dialog.show();
		return false;
	}

	private AuthLoginListener getAuthLogin() {
		// Created lazily and kept, so onActivityResult has a listener to forward to after a
		// sign-in started from the dialog.
		if (mAuthLogin == null) {
			mAuthLogin = new AuthLoginListener(this);
		}
		return mAuthLogin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This stays null until checkLogin has shown a login dialog once, so results are forwarded
		// only after that.
		if (mAuthLogin != null) {
			mAuthLogin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void startAnimActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void startAnimActivity(Class<?> cls) {
		startAnimActivity(new Intent(this, cls));
	}

	public void showLoading(String msg) {
		// The dialog is built once and reused, and later calls only change its message.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		mLoadingDialog.setMessage(msg == null ? "加载中..." : msg);
		// Skipped while the activity is finishing, so no dialog is attached to a closing window.
		if (!isFinishing()) {
			mLoadingDialog.show();
		}
	}

	public void dismissLoading() {
		// Does nothing when the dialog was never created or is already hidden.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public void showDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public void showSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public void hideSoftKeyBoard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void register(Object subscriber) {
		// EventBus throws on a second registration of the same subscriber, so a repeated call is
		// ignored.
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public void post(Object event) {
		EventBus.getDefault().post(event);
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
		dismissLoading();
		super.onDestroy();
	}
}

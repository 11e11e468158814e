/*
 * Logs in with phone and password through the dialog on MainActivity's Me tab and checks that
 * ConfigDao holds the user. Also checks that LoginActivity rejects an empty phone, then an empty
 * password, before asking the server. When the server refuses the password, the screen stays open
 * and nobody is logged in.
 */
package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginActivityTest extends AccountTestBase {

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		// The account for the login is created directly through LoginController first.
		register("13800000001", "小明", "secret1");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_main_me);
		clickInLoginDialog(R.id.tv_login_txt);
		final LoginActivity login = next(main, LoginActivity.class);

		type(login, R.id.et_login_account, "13800000001");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		// The login screen finishing marks success.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(ConfigDao.getInstance().isLogin());
		assertEquals("小明", ConfigDao.getInstance().getUserName());
		// the Me tab already shows the user
		assertEquals("小明", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() throws Exception {
		register("13800000005", "小明", "secret1");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, the phone is reported first. The toasts are read without
		// waiting, so these checks make no request.
		click(login, R.id.btn_login);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_account, "13800000005");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// secret9 is typed instead of the registered secret1.
		type(login, R.id.et_password, "secret9");
		click(login, R.id.btn_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A refused password keeps the screen open and leaves nobody logged in.
		assertFalse(login.isFinishing());
		assertFalse(ConfigDao.getInstance().isLogin());
	}
}

/*
 * Checks QQ and Weibo sign-in from the login dialog. The Me tab shows each service's default user
 * name, and ConfigDao records the login type. After a logout, a second sign-in through the same
 * service must return the same user id, not a new account.
 */
package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class AuthLoginTest extends AccountTestBase {

	@Test
	public void signInWithQQ() throws Exception {
		MainActivity main = signInFromLoginDialog(R.id.btn_login_qq);
		assertEquals("QQ用户", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals(LoginController.URegeditType.TYPE_QQ, ConfigDao.getInstance().getLoginType());
		// The id is kept to compare with the one the repeated sign-in yields.
		long uid = ConfigDao.getInstance().getUserId();

		ConfigDao.getInstance().logout();
		signInFromLoginDialog(R.id.btn_login_qq);
		assertEquals(uid, ConfigDao.getInstance().getUserId());
	}

	@Test
	public void signInWithWeibo() throws Exception {
		MainActivity main = signInFromLoginDialog(R.id.btn_login_sina);
		assertEquals("微博用户", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		assertEquals(LoginController.URegeditType.TYPE_SINA, ConfigDao.getInstance().getLoginType());
		long uid = ConfigDao.getInstance().getUserId();

		ConfigDao.getInstance().logout();
		signInFromLoginDialog(R.id.btn_login_sina);
		assertEquals(uid, ConfigDao.getInstance().getUserId());
	}

	/** Taps the Me tab, then a sign-in button of the login dialog, and waits for the sign-in. */
	private static MainActivity signInFromLoginDialog(int button) throws Exception {
		// A new MainActivity is built on every call, so after a logout the Me tab again shows the
		// login dialog that clickInLoginDialog requires.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_main_me);
		clickInLoginDialog(button);
		// The sign-in finishes asynchronously, so this waits until ConfigDao reports a login.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ConfigDao.getInstance().isLogin();
			}
		});
		return main;
	}
}

package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		long uid = signInFromLoginDialog(R.id.btn_login_qq);
		assertEquals("QQ用户", ConfigDao.getInstance().getUserName());
		assertEquals(LoginController.URegeditType.TYPE_QQ, ConfigDao.getInstance().getLoginType());

		ConfigDao.getInstance().logout();
		assertEquals(uid, signInFromLoginDialog(R.id.btn_login_qq));
	}

	@Test
	public void signInWithWeibo() throws Exception {
		long uid = signInFromLoginDialog(R.id.btn_login_sina);
		assertEquals("微博用户", ConfigDao.getInstance().getUserName());
		assertEquals(LoginController.URegeditType.TYPE_SINA, ConfigDao.getInstance().getLoginType());

		ConfigDao.getInstance().logout();
		assertEquals(uid, signInFromLoginDialog(R.id.btn_login_sina));
	}

	/** Taps the Me tab, then a sign-in button of the login dialog; gives the uid signed in. */
	private static long signInFromLoginDialog(int button) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_main_me);
		clickInLoginDialog(button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ConfigDao.getInstance().isLogin();
			}
		});
		return ConfigDao.getInstance().getUserId();
	}
}

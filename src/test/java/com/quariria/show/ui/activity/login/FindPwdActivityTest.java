/*
 * Covers FindPwdActivity. One test does a full reset from the login screen, then logs in with the
 * new password. Another checks the order of the field checks made before any request and the
 * server's refusal of an unregistered phone. The last checks how the screen registers and removes
 * its observer on the SMS content URI.
 */
package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.Button;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class FindPwdActivityTest extends AccountTestBase {

	@Test
	public void resetAForgottenPassword() throws Exception {
		register("13800000004", "小刚", "oldpass");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Msg tab also asks for a login, and the dialog's text link opens LoginActivity.
		click(main, R.id.btn_main_msg);
		clickInLoginDialog(R.id.tv_login_txt);
		final LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.tv_login_find_pwd);
		final FindPwdActivity find = next(login, FindPwdActivity.class);

		type(find, R.id.et_verify_phone, "13800000004");
		click(find, R.id.btn_verify);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码已经发送".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The code is typed only after the toast confirms a code was requested.
		type(find, R.id.et_verify_code, "5930");
		type(find, R.id.et_find_new_pwd, "newpass");
		type(find, R.id.et_find_conf_pwd, "newpass");
		click(find, R.id.btn_find_sure);
		// The screen finishing after the sure button means the reset succeeded; the toast is
		// checked after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find.isFinishing();
			}
		});
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

		// The same LoginActivity is still open behind the finished reset screen, and the new
		// password must work on it.
		type(login, R.id.et_login_account, "13800000004");
		type(login, R.id.et_password, "newpass");
		click(login, R.id.btn_login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals("小刚", ConfigDao.getInstance().getUserName());
	}

	@Test
	public void resetChecksItsFieldsAndShowsTheServersMessage() throws Exception {
		final FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.et_verify_phone, "13800000008");
		// These toasts are asserted without waiting, so the checks run on the click before any
		// request. A missing code is reported first even though the password fields are empty too.
		click(find, R.id.btn_find_sure);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_verify_code, "5930");
		type(find, R.id.et_find_new_pwd, "newpass");
		click(find, R.id.btn_find_sure);
		assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_find_conf_pwd, "newpas");
		click(find, R.id.btn_find_sure);
		// newpas against newpass is one letter short, so the two differ.
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

		type(find, R.id.et_find_conf_pwd, "newpass");
		click(find, R.id.btn_find_sure);
		// Every field now passes the local checks. The refusal comes from the server, and the
		// screen stays open.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该手机号未注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(find.isFinishing());
	}

	@Test
	public void theSmsWatchIsOneAtATimeAndEndsWithTheScreen() throws Exception {
		ActivityController<FindPwdActivity> control = Robolectric.buildActivity(FindPwdActivity.class).setup();
		FindPwdActivity find = control.get();
		final Button verify = (Button) find.findViewById(R.id.btn_verify);
		type(find, R.id.et_verify_phone, "13800000009");
		// The button is pressed twice. Each press waits for it to turn disabled, then idles the
		// main looper for 61 seconds.
		for (int i = 0; i < 2; i++) {
			click(find, R.id.btn_verify);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !verify.isEnabled();
				}
			});
			ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		}
		ShadowContentResolver resolver = Shadows.shadowOf(find.getContentResolver());
		Uri sms = Uri.parse("content://sms/");
		assertEquals(1, resolver.getContentObservers(sms).size());
		// Pausing, stopping and destroying the screen must leave no observer behind.
		control.pause().stop().destroy();
		assertTrue(resolver.getContentObservers(sms).isEmpty());
	}
}

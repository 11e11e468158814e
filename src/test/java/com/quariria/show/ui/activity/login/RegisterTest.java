/*
 * Registration through the screens toRegisterScreen leads to. One test signs up and is logged in
 * with the chosen nickname, sex and avatar. Another opens the agreement page from the link. The
 * last covers the nickname and password checks, then the server's refusal of a phone that is
 * already registered.
 */
package com.quariria.show.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class RegisterTest extends AccountTestBase {

	@Test
	public void registerWithAnSmsCode() throws Exception {
		final RegisterActivity register = toRegisterScreen("13800000002");
		type(register, R.id.et_register_nick, "小红");
		type(register, R.id.et_register_pwd, "secret2");
		click(register, R.id.btn_register_ok);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		// next asserts that the finished screen started MainActivity.
		next(register, MainActivity.class);
		assertTrue(ConfigDao.getInstance().isLogin());
		assertEquals("小红", ConfigDao.getInstance().getUserName());
		// g is the stored form of the female choice made in toRegisterScreen.
		assertEquals("g", ConfigDao.getInstance().getUserSex());
		// the avatar went up with the registration
		assertNotNull(ConfigDao.getInstance().getUserUrl());
	}

	@Test
	public void readTheUserAgreement() throws Exception {
		RegisterActivity register = toRegisterScreen("13800000003");
		click(register, R.id.tv_agreement_link);
		AgreementActivity agreement = next(register, AgreementActivity.class);

		// The WebView is found as the first child of the container, not by an id of its own.
		WebView web = (WebView) ((LinearLayout) agreement.findViewById(R.id.ll_help_web_wapp)).getChildAt(0);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/libraries.html", url);
		InputStream in = agreement.getAssets().open("libraries.html");
		// The \\A delimiter matches only at the start of input, so next returns the whole asset as
		// one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page.contains("<title>用户协议</title>"));
	}

	@Test
	public void registerChecksThePasswordAndRefusesAKnownPhone() throws Exception {
		// The phone is registered first so that the final request is refused.
		register("13800000006", "小明", "secret1");
		final RegisterActivity register = toRegisterScreen("13800000006");
		click(register, R.id.btn_register_ok);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		type(register, R.id.et_register_nick, "小红");
		// Five characters is below the six-character minimum the message names; 123456 then
		// passes.
		type(register, R.id.et_register_pwd, "12345");
		click(register, R.id.btn_register_ok);
		assertEquals("用户的密码要求为为6-16位", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_register_pwd, "123456");
		click(register, R.id.btn_register_ok);
		// This message comes from the server, so the test waits for it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该手机号已注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(register.isFinishing());
		assertFalse(ConfigDao.getInstance().isLogin());
	}
}

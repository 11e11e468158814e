package com.quariria.show.ui.activity;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Makes users on the replacement server through the app's controllers, and keeps one as logged in
 * the way LoginActivity does.
 */
public final class HomeUsers {

	private interface Request {
		void send(SimpleCallback callback);
	}

	private HomeUsers() {
	}

	/**
	 * Blocks until the callback answers and fails on a non-success status.
	 */
	private static BaseEntity await(Request request) throws Exception {
		final BaseEntity[] result = new BaseEntity[1];
		request.send(new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				result[0] = (BaseEntity) data;
			}
		});
		// This loop polls at most 200 times, idling the main looper 50 ms and then sleeping 50 ms,
		// so about 10 s in all.
		for (int i = 0; i < 200 && result[0] == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		if (result[0] == null || !"success".equals(result[0].status)) {
			throw new AssertionError("request failed");
		}
		return result[0];
	}

	public static RegisterEntity register(final String tel, final String name) throws Exception {
		// Note the swapped order: the parameters are tel then name, but reqRegister takes the name
		// first.
		return (RegisterEntity) await(c -> new LoginController().reqRegister(name, "m", "secret", tel, "1234", "10", null, c));
	}

	/** Registers a user and keeps it as the logged-in phone user; its daily reward time stays unset. */
	public static RegisterEntity logIn(String tel, String name) throws Exception {
		RegisterEntity user = register(tel, name);
		// The stored password and login type must match those that register used ("secret", "10").
		ConfigDao.getInstance().setUserInfo(user);
		ConfigDao.getInstance().setLoginType("10");
		ConfigDao.getInstance().setUserPwd("secret");
		return user;
	}

	public static void follow(final long uid, final long uidto) throws Exception {
		await(c -> UserController.getInstance().setFollows(uid, uidto, c));
	}
}

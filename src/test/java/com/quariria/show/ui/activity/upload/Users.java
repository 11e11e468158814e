package com.quariria.show.ui.activity.upload;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.RegisterEntity;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Registers users through LoginController, as RegisterActivity does. */
final class Users {

	private Users() {
	}

	/** Registers a phone user and keeps them logged in, as RegisterActivity does; returns the uid. */
	static long registerAndLogIn(String phone, String name) throws Exception {
		final RegisterEntity[] reply = new RegisterEntity[1];
		new LoginController().reqRegister(name, "g", "secret", phone, "1234", "10", null, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				reply[0] = (RegisterEntity) data;
			}
		});
		for (int i = 0; i < 200 && reply[0] == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		ConfigDao.getInstance().setUserInfo(reply[0]);
		ConfigDao.getInstance().setLoginType("10");
		return reply[0].retData.uid;
	}
}

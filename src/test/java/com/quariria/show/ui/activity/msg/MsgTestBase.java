package com.quariria.show.ui.activity.msg;

import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.util.MsgIdCreator;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Users registered and logged in through the app's own controllers.
 */
abstract class MsgTestBase extends ServerTestBase {

	static final String PASSWORD = "123456";

	/** Registers a user by phone through LoginController and returns the server's answer. */
	static RegisterEntity register(String name, String tel) throws Exception {
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		new LoginController().reqRegister(name, "m", PASSWORD, tel, "0000", "10", null, new SimpleCallback() {
			public void onCallback(Object data) {
				answer.set(data);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer.get() != null;
			}
		});
		return (RegisterEntity) answer.get();
	}

	/** Keeps the user as LoginActivity does after a phone login. */
	static void logIn(RegisterEntity user) {
		ConfigDao.getInstance().setUserInfo(user);
		ConfigDao.getInstance().setLoginType("10");
		ConfigDao.getInstance().setUserPwd(PASSWORD);
	}

	/** from sends text to uidto through MsgController, then the logged-in user is back to me. */
	static void sendAs(RegisterEntity from, long uidto, String text, RegisterEntity me) throws Exception {
		logIn(from);
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		MsgController.getInstance().reqSendMsg(String.valueOf(uidto), text, String.valueOf(MsgIdCreator.createMsgId(from.retData.uid)), 0,
				new SimpleCallback() {
					public void onCallback(Object data) {
						answer.set(data);
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answer.get() != null;
			}
		});
		logIn(me);
		if (!"success".equals(((BaseEntity) answer.get()).status)) {
			throw new AssertionError(((BaseEntity) answer.get()).getMsg());
		}
	}
}

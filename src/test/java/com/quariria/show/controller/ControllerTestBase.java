package com.quariria.show.controller;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.pay.PayController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.UserPageEntity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Runs controller calls against the test's server and waits for what reaches their callbacks. */
public abstract class ControllerTestBase extends ServerTestBase {

	/**
	 * The password every registered test user gets.
	 */
	protected static final String PASSWORD = "secret1";

	/** A controller call that hands its result to cb. */
	protected interface Call {
		void run(SimpleCallback cb);
	}

	/** What the call's callback receives (null = network error). */
	@SuppressWarnings("unchecked")
	protected static <T> T await(Call call) throws Exception {
		// Slot 0 holds the data and slot 1 marks arrival, since null data, a network error, cannot
		// show that the callback ran.
		final Object[] result = new Object[2];
		call.run(data -> {
			result[0] = data;
			result[1] = Boolean.TRUE;
		});
		// Fails with "timed out" if no callback comes within about 10 s.
		waitFor(() -> result[1] != null);
		// Unchecked cast; a wrong T only fails where the caller uses the result.
		return (T) result[0];
	}

	protected static String status(Call call) throws Exception {
		return ((BaseEntity) await(call)).status;
	}

	/** As await, and the reply must be a success. */
	protected static <T extends BaseEntity> T ok(Call call) throws Exception {
		T reply = await(call);
		// A failed reply's message is shown in the assertion.
		assertEquals(reply.getMsg(), "success", reply.status);
		return reply;
	}

	/** Registers by phone with an avatar through LoginController, and logs that user in. */
	protected static User register(String uname, String tel) throws Exception {
		// Logs the new user in, so later calls in the test act as this user.
		RegisterEntity reg = ok(cb -> new LoginController().reqRegister(uname, "g", PASSWORD, tel, "1234", "10", png(uname), cb));
		logIn(reg.retData);
		return reg.retData;
	}

	protected static void logIn(User u) {
		RegisterEntity entity = new RegisterEntity();
		entity.retData = u;
		// Only stores the user as ConfigDao's current user; no request is made.
		ConfigDao.getInstance().setUserInfo(entity);
	}

	/** The user as the server now holds it. */
	protected static User profile(long uid) throws Exception {
		return ControllerTestBase.<UserPageEntity>ok(cb -> UserController.getInstance().getpersonPage(uid, uid, cb)).retData;
	}

	/** Adds gold to the logged-in user, as the recharge screen does after a payment. */
	protected static void addGold(int gold) throws Exception {
		ok(cb -> new PayController().reqNotifyGoldPayResult(String.valueOf(gold), cb));
	}

	/** A small PNG in the app's cache dir. */
	protected static String png(String name) {
		// 8x8 solid blue.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// The same name overwrites the earlier file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file.getAbsolutePath();
	}

	protected static ArrayList<String> list(String... paths) {
		return new ArrayList<String>(Arrays.asList(paths));
	}
}

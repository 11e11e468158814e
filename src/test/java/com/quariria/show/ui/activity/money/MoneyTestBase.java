package com.quariria.show.ui.activity.money;

import android.view.View;
import android.widget.AbsListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.user.GiftController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.show.ui.entity.GiftItemEntity;
import com.quariria.ushow.R;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.net.URL;

/**
 * Users and money for the money tests, made through the app's own requests.
 */
public abstract class MoneyTestBase extends ServerTestBase {

	/** Registers a user by phone as RegisterActivity does, who is then the logged-in user; returns the uid. */
	protected long register(String phone, String name) throws Exception {
		// A one-slot array, because the callback lambda cannot assign a local.
		final Object[] result = new Object[1];
		new LoginController().reqRegister(name, "m", "secret1", phone, "1234", "10", null, data -> result[0] = data);
		waitFor(() -> result[0] != null);
		// Storing the answer makes this user the logged-in one for all later requests.
		ConfigDao.getInstance().setUserInfo((RegisterEntity) result[0]);
		// The same login type "10" that reqRegister was given.
		ConfigDao.getInstance().setLoginType("10");
		return ConfigDao.getInstance().getUserId();
	}

	/** Logs a registered user in again as LoginActivity does. */
	protected void login(String phone) throws Exception {
		final Object[] result = new Object[1];
		new LoginController().reqLogin(phone, "secret1", data -> result[0] = data);
		waitFor(() -> result[0] != null);
		ConfigDao.getInstance().setUserInfo((RegisterEntity) result[0]);
		ConfigDao.getInstance().setLoginType("10");
	}

	/** The logged-in user sends count gold gifts giftId (GiftItemEntity) to the user to. */
	protected void sendGifts(long to, int giftId, int count) throws Exception {
		final Object[] result = new Object[1];
		GiftController.getInstance().sendGaveGift(String.valueOf(ConfigDao.getInstance().getUserId()), to,
				GiftItemEntity.getGiftEntity(giftId).pid, "gold", String.valueOf(count), data -> result[0] = data);
		waitFor(() -> result[0] != null);
	}

	/** Buys the gold pack at position in the wallet with a paid Alipay answer. */
	protected void buyGold(int position) throws Exception {
		// Read before paying, so the wait below ends on the new credit and not on gold already
		// held.
		final long before = ConfigDao.getInstance().getUserGold();
		ReChargeActivity wallet = Robolectric.buildActivity(ReChargeActivity.class).setup().get();
		// Reset in finally so a failed wait cannot leave later tests paying.
		PayTask.setPaidForTest(true);
		try {
			row(wallet.findViewById(R.id.discuss_signlist), position).findViewById(R.id.recharge_button).performClick();
			waitFor(() -> ConfigDao.getInstance().getUserGold() > before);
		} finally {
			PayTask.setPaidForTest(false);
		}
	}

	/** The row view at position of a laid-out list or grid. */
	protected static View row(View list, int position) {
		AbsListView l = (AbsListView) list;
		// getChildAt counts only rows on screen, so the adapter position is shifted by the first
		// visible one; a row off screen gives null.
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	/** The user as the server holds it now. */
	protected JsonObject serverUser(long uid) throws Exception {
		// The user's fields sit under retData in the server's answer.
		return serverGet("ususer/getuser?uid=" + uid).getAsJsonObject("retData");
	}

	protected JsonObject serverGet(String pathAndQuery) throws Exception {
		// Read as UTF-8 because the answers hold Chinese text; the stream is closed even when
		// parsing fails.
		InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + pathAndQuery).openStream(), "UTF-8");
		try {
			return JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}
}

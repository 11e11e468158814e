package com.quariria.show.ui.activity.money;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.userpage.SettingActivity;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class ReChargeActivityTest extends MoneyTestBase {

	private ReChargeActivity openWallet() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.my_money_layout).performClick();
		Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
		return Robolectric.buildActivity(ReChargeActivity.class, next).setup().get();
	}

	/** The row at position of the wallet's page (0 gold, 1 silver). */
	private static View walletRow(ReChargeActivity wallet, int page, int position) {
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// page 0 is the gold list and page 1 the silver list.
		View list = wallet.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpagerfriend + ":" + page)
				.getView().findViewById(R.id.discuss_signlist);
		return row(list, position).findViewById(R.id.recharge_button);
	}

	@Test
	public void buyGoldWithAlipay() throws Exception {
		final long uid = register("13800000001", "小明");
		ReChargeActivity wallet = openWallet();
		PayTask.setPaidForTest(true);
		try {
			// The wait compares the local gold to 3300 exactly, and the server and the toast are
			// checked only after the local balance has been credited.
			walletRow(wallet, 0, 1).performClick(); // 3300 gold for 30 yuan
			waitFor(() -> ConfigDao.getInstance().getUserGold() == 3300);
		} finally {
			PayTask.setPaidForTest(false);
		}
		assertEquals(3300, serverUser(uid).get("gold").getAsLong());
		assertEquals("恭喜充值成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exchangeGoldForSilver() throws Exception {
		final long uid = register("13800000001", "小明");
		buyGold(0); // 600
		ReChargeActivity wallet = openWallet();
		// Worked example: 600 from buyGold, minus 50 for 500 silver, leaves 550 gold in both
		// ConfigDao and the server.
		walletRow(wallet, 1, 0).performClick(); // 500 silver for 50 gold
		waitFor(() -> ConfigDao.getInstance().getUserSilver() == 500);
		assertEquals(550, ConfigDao.getInstance().getUserGold());
		assertEquals(550, serverUser(uid).get("gold").getAsLong());
		assertEquals(500, serverUser(uid).get("silver").getAsLong());
	}

	@Test
	public void unpaidAlipayCreditsNothingAndTooLittleGoldExchangesNothing() throws Exception {
		final long uid = register("13800000001", "小明");
		ReChargeActivity wallet = openWallet();
		// Unpaid by default, so the payment is cancelled and nothing is credited.
		walletRow(wallet, 0, 0).performClick();
		waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));

		walletRow(wallet, 1, 0).performClick();
		// With 0 gold, the silver exchange is refused before any balance changes.
		waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, serverUser(uid).get("gold").getAsLong());
		assertEquals(0, serverUser(uid).get("silver").getAsLong());
		assertEquals(0, ConfigDao.getInstance().getUserGold());
	}
}

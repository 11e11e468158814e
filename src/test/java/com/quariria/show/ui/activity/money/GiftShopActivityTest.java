/*
 * Drives the gift shop end to end through Robolectric against the test server: it registers a
 * receiver and a sender, tops up gold through the wallet, sends gifts from the shop's dialog, and
 * checks both the server's records and what the screens show. Each test builds its users through
 * MoneyTestBase, so the last user registered is the logged-in sender. The shop is reached either
 * from a user's page, which passes the receiver as a User, or built directly with the touid and
 * to_user_name extras. Received gifts are then read back through the user info screen and the gift
 * list.
 */
package com.quariria.show.ui.activity.money;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.gift.GiftEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.gift.GiftListActivity;
import com.quariria.show.ui.activity.gift.GiftShopActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.activity.userpage.UserAllInfoActivity;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.show.ui.custom.my.OkDialog;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;


public class GiftShopActivityTest extends MoneyTestBase {

	@Test
	public void sendGoldGiftFromUsersPage() throws Exception {
		final long receiver = register("13800000001", "小红");
		final long sender = register("13800000002", "小明");
		buyGold(0); // 600

		User user = new User();
		user.uid = receiver;
		user.uname = "小红";
		// The shop is not built directly here; the page's gift button supplies the Intent, so the
		// test also covers the extras the page passes on.
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class,
				new Intent().putExtra("ismy", 0).putExtra("userid", user)).setup().get();
		page.findViewById(R.id.btn_gift).performClick();
		Intent next = Shadows.shadowOf(page).getNextStartedActivity();
		final GiftShopActivity shop = Robolectric.buildActivity(GiftShopActivity.class, next).setup().get();
		assertEquals("600", ((TextView) shop.findViewById(R.id.giftshop_my_goldcoin)).getText().toString());

		// The dialog starts at one item, and the plus button makes it two, so the trace is 2 × 50
		// = 100 gold spent, 600 − 100 = 500 left, and 2 × 5 = 10 charm for the receiver.
		row(shop.findViewById(R.id.gv_charmshop), 1).performClick(); // 小白, 50 gold, charm 5
		ShadowDialog.getLatestDialog().findViewById(R.id.addbutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sendbutton).performClick();
		final JsonArray notices = new JsonArray();
		// Each poll appends the rows the server returns; the wait ends as soon as one notice has
		// arrived, and only the first one is checked.
		waitFor(() -> {
			notices.addAll(serverGet("umessage/getumessageall?uidto=" + receiver).getAsJsonArray("rows"));
			return notices.size() > 0;
		});
		assertEquals("我会告诉你我送了2个 小白 给你吗", notices.get(0).getAsJsonObject().get("message").getAsString());
		assertEquals(500, serverUser(sender).get("gold").getAsLong());
		assertEquals(10, serverUser(receiver).get("charm").getAsLong());
		// The shop's own balance line must drop too, not only the server's figure, so the screen
		// is refreshed after the send.
		assertEquals("500", ((TextView) shop.findViewById(R.id.giftshop_my_goldcoin)).getText().toString());
	}

	@Test
	public void tooLittleGoldOffersRechargeAndTooLittleSilverSaysSo() throws Exception {
		// No gold is bought in this test, so the sender holds neither gold nor silver, and both
		// kinds of gift fail.
		long receiver = register("13800000001", "小红");
		register("13800000002", "小明");
		GiftShopActivity shop = Robolectric.buildActivity(GiftShopActivity.class,
				new Intent().putExtra("touid", receiver).putExtra("to_user_name", "小红")).setup().get();

		row(shop.findViewById(R.id.gv_charmshop), 1).performClick(); // 小白, gold
		ShadowDialog.getLatestDialog().findViewById(R.id.sendbutton).performClick();
		// A gold gift the sender can't afford opens a dialog with a recharge prompt, and its right
		// button leads to the wallet.
		Dialog recharge = ShadowDialog.getLatestDialog();
		assertEquals("您的账户余额不足，请充值后再购买", ((TextView) recharge.findViewById(R.id.tv_title)).getText().toString());
		recharge.findViewById(R.id.btn_common_right).performClick();
		assertEquals(ReChargeActivity.class.getName(), Shadows.shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		row(shop.findViewById(R.id.gv_charmshop), 0).performClick(); // 小苹果, silver
		ShadowDialog.getLatestDialog().findViewById(R.id.sendbutton).performClick();
		assertEquals("银币不足，在设置中分享一下或在我的钱包中兑换都可获取银币哦",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		// The silver notice closes by itself, so the test waits until it is no longer showing
		// before reading the receiver's charm, which stays 0.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, serverUser(receiver).get("charm").getAsLong());
	}

	@Test
	public void receivedGiftsAreListed() throws Exception {
		long receiver = register("13800000001", "小红");
		register("13800000002", "小明");
		buyGold(0);
		// One send of three of the same gift, so the info screen counts one gift record, not
		// three.
		sendGifts(receiver, 2, 3); // 3 小白
		login("13800000001");

		final UserAllInfoActivity info = Robolectric.buildActivity(UserAllInfoActivity.class,
				new Intent().putExtra("uid", receiver).putExtra("uname", "小红")).setup().get();
		waitFor(() -> "收到礼物（1）".equals(((TextView) info.findViewById(R.id.gift_no)).getText().toString()));
		View strip = info.findViewById(R.id.gift_listview); // a tap on the received gifts
		// A DOWN then an UP at the same point, 50 ms apart, is a tap on the strip; a performClick
		// on it is not used here.
		long t = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// The one-slot array lets the lambda hand back the Intent it found, since a lambda can't
		// assign a local variable.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = Shadows.shadowOf(info).getNextStartedActivity()) != null);
		GiftListActivity list = Robolectric.buildActivity(GiftListActivity.class, next[0]).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.pull_refresh_grid);
		waitFor(() -> grid.getChildCount() > 0);
		View gift = row(grid, 0);
		// The row names the sender and the quantity from the single send.
		assertEquals("小明", ((TextView) gift.findViewById(R.id.rechargename)).getText().toString());
		assertEquals("赠送了3个[小白]", ((TextView) gift.findViewById(R.id.giftInfo)).getText().toString());
	}

	@Test
	public void aTypedQuantityIsWhereThePlusButtonCountsFrom() throws Exception {
		long receiver = register("13800000001", "小红");
		register("13800000002", "小明");
		GiftShopActivity shop = Robolectric.buildActivity(GiftShopActivity.class,
				new Intent().putExtra("touid", receiver).putExtra("to_user_name", "小红")).setup().get();
		row(shop.findViewById(R.id.gv_charmshop), 1).performClick();
		Dialog buy = ShadowDialog.getLatestDialog();
		EditText count = (EditText) buy.findViewById(R.id.numbercredit);
		// The typed 5 must be read back before the plus is applied, giving 6 rather than the
		// default of one plus one.
		count.setText("5");
		buy.findViewById(R.id.addbutton).performClick();
		assertEquals("6", count.getText().toString());
	}

	@Test
	public void leavingTheShopStopsTheNoticesAutoClose() throws Exception {
		long receiver = register("13800000001", "小红");
		register("13800000002", "小明");
		GiftShopActivity shop = Robolectric.buildActivity(GiftShopActivity.class,
				new Intent().putExtra("touid", receiver).putExtra("to_user_name", "小红")).setup().get();
		// With no silver held, sending opens the OkDialog notice, which closes itself later.
		row(shop.findViewById(R.id.gv_charmshop), 0).performClick(); // silver, none held
		ShadowDialog.getLatestDialog().findViewById(R.id.sendbutton).performClick();
		shop.onBackPressed();
		// Each live thread whose class is nested in OkDialog counts as the notice's timer, and the
		// wait passes once none is left after the shop is closed.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(OkDialog.class.getName() + "$")));
	}

	@Test
	public void aGiftWithNoPictureInThisVersionIsStillListed() throws Exception {
		GiftEntity gift = new GiftEntity();
		gift.pid = "GNO01505010808080010"; // a gift newer than the app
		gift.pname = "新礼物";
		gift.pnum = 1;
		gift.uname = "小明";
		// An empty url and a pid the app has no picture for must still give a row in the list.
		gift.url = "";
		// The list is handed to GiftListActivity in the GIFT_LIST extra, so no server request is
		// needed to fill the grid.
		CommResEntity<GiftEntity> gifts = new CommResEntity<GiftEntity>();
		gifts.rows = new ArrayList<GiftEntity>();
		gifts.rows.add(gift);
		GiftListActivity list = Robolectric.buildActivity(GiftListActivity.class,
				new Intent().putExtra("username", "小红").putExtra("GIFT_LIST", gifts)).setup().get();
		final GridView grid = (GridView) list.findViewById(R.id.pull_refresh_grid);
		waitFor(() -> grid.getChildCount() > 0);
		assertEquals("赠送了1个[新礼物]", ((TextView) row(grid, 0).findViewById(R.id.giftInfo)).getText().toString());
	}
}

/*
 * Drives the charm shop. A user who earned charm from gifts exchanges it for coupons one for one,
 * then spends the coupons on goods. The figurine at grid position 0 asks for an address first,
 * while a user with no address can still exchange the recharge card at position 2. Balances are
 * read from the shop's text views and from the server's user record through serverUser. The static
 * helpers text, choose and saveAddress are also used by AddressManageActivityTest.
 */
package com.quariria.show.ui.activity.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quariria.show.ui.activity.charm.AddressEditActivity;
import com.quariria.show.ui.activity.charm.CharmShopActivity;
import com.quariria.show.ui.activity.charm.ExchangeActivity;
import com.quariria.show.ui.entity.CharmShopEntity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CharmShopActivityTest extends MoneyTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks the row at position in the list dialog that a tap on the view id opened. */
	static void choose(Activity a, int id, int position) {
		a.findViewById(id).performClick();
		AdapterView<?> list = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.lv_single_list);
		// The list dialog is the latest one shown. The position is passed as both position and id,
		// with no row view.
		list.performItemClick(null, position, position);
	}

	/** Fills in the address form and saves it. */
	static void saveAddress(AddressEditActivity edit, String contact, int province, int city, String street) throws Exception {
		((EditText) edit.findViewById(R.id.et_address_uname)).setText(contact);
		((EditText) edit.findViewById(R.id.et_address_utel)).setText("13900000000");
		((EditText) edit.findViewById(R.id.et_address_code)).setText("510000");
		// Province is chosen before city because the same city index names different cities in
		// different provinces: 2 under 0 is 朝阳区, and 1 under 4 is 深圳.
		choose(edit, R.id.et_address_province, province);
		choose(edit, R.id.et_address_city, city);
		((EditText) edit.findViewById(R.id.et_address_detail)).setText(street);
		// The title bar's right button saves, and the helper returns only after the form closes.
		edit.findViewById(R.id.rl_title_bar_right).performClick();
		waitFor(edit::isFinishing);
	}

	/** A user with 5000 charm from gifts, logged in. */
	private long charmedUser() throws Exception {
		// The earner registers first; 小明 then buys the gold and sends the gifts.
		long earner = register("13800000001", "小红");
		register("13800000002", "小明");
		buyGold(4); // 58600
		// Five gifts of 1000 charm give 5 * 1000 = 5000.
		sendGifts(earner, 9, 5); // 大黄蜂, 1000 charm each
		// Switches to the earner so the shop shows that user's balance.
		login("13800000001");
		return earner;
	}

	@Test
	public void charmToCouponsThenGoodsToTheDefaultAddress() throws Exception {
		long uid = charmedUser();
		final CharmShopActivity shop = Robolectric.buildActivity(CharmShopActivity.class).setup().get();
		assertEquals("5000", text(shop, R.id.tv_charm_shop_value));

		shop.findViewById(R.id.rl_title_bar_right).performClick(); // 兑换礼券
		Dialog exchange = ShadowDialog.getLatestDialog();
		((EditText) exchange.findViewById(R.id.et_charm_exchange)).setText("5000");
		// Charm turns into coupons one for one: 5000 charm in, 5000 coupons out, 0 charm left.
		exchange.findViewById(R.id.btn_charm_exchange).performClick();
		waitFor(() -> "5000".equals(text(shop, R.id.tv_liquan_shop_value)));
		assertEquals("0", text(shop, R.id.tv_charm_shop_value));

		// no address yet: the shop offers to set one
		final AdapterView<?> goods = (AdapterView<?>) shop.findViewById(R.id.gv_charmshop);
		goods.performItemClick(null, 0, 0); // 火影手办, 5000 coupons
		assertEquals("您还没有设置收货地址", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dlg_content)).getText());
		// The dialog's right button leads to AddressEditActivity for the first address.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_right).performClick();
		Intent next = Shadows.shadowOf(shop).getNextStartedActivity();
		saveAddress(Robolectric.buildActivity(AddressEditActivity.class, next).setup().get(), "小红", 4, 1, "天河路1号"); // 广东 深圳

		final Intent[] toExchange = new Intent[1];
		// The shop may not know about the new address at once, so the tap is repeated until it
		// starts a screen. The array lets the lambda hand the intent out.
		waitFor(() -> {
			goods.performItemClick(null, 0, 0);
			return (toExchange[0] = Shadows.shadowOf(shop).getNextStartedActivity()) != null;
		});
		final ExchangeActivity confirm = Robolectric.buildActivity(ExchangeActivity.class, toExchange[0]).setup().get();
		// The exchange screen loads the default address itself; indexes 4 and 1 came out as 广东 深圳.
		waitFor(() -> "广东 深圳  天河路1号".equals(text(confirm, R.id.tv_exc_address)));
		assertEquals("火影手办", text(confirm, R.id.tv_exchange_name));
		confirm.findViewById(R.id.btn_common_right).performClick();
		waitFor(confirm::isFinishing);

		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// 5000 coupons minus the figurine's 5000 leaves 0, and the server agrees.
		assertEquals("0", text(shop, R.id.tv_liquan_shop_value));
		JsonObject user = serverUser(uid);
		assertEquals(0, user.get("coupon").getAsLong());
		assertEquals(0, user.get("charm").getAsLong());
	}

	@Test
	public void aRechargeCardNeedsNoAddress() throws Exception {
		long earner = register("13800000001", "小红");
		register("13800000002", "小明");
		buyGold(4);
		buyGold(4); // 117200
		// Ten gifts of 1000 charm give 10000 charm, of which 9800 become coupons.
		sendGifts(earner, 9, 10); // 10000 charm
		login("13800000001");
		final CharmShopActivity shop = Robolectric.buildActivity(CharmShopActivity.class).setup().get();
		shop.findViewById(R.id.rl_title_bar_right).performClick();
		Dialog exchange = ShadowDialog.getLatestDialog();
		((EditText) exchange.findViewById(R.id.et_charm_exchange)).setText("9800");
		exchange.findViewById(R.id.btn_charm_exchange).performClick();
		waitFor(() -> "9800".equals(text(shop, R.id.tv_liquan_shop_value)));

		// the card as the shop hands it on, confirmed by a user who has no address
		AdapterView<?> goods = (AdapterView<?>) shop.findViewById(R.id.gv_charmshop);
		// Builds the intent the shop would send, with the CharmShopEntity at position 2 under
		// extra_exchange_entity, without tapping the grid.
		Intent intent = new Intent(shop, ExchangeActivity.class).putExtra("extra_exchange_entity", (CharmShopEntity) goods.getItemAtPosition(2));
		final ExchangeActivity confirm = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
		assertEquals("移动充值卡", text(confirm, R.id.tv_exchange_name));
		confirm.findViewById(R.id.btn_common_right).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// The card uses up all 9800 coupons.
		assertEquals(0, serverUser(earner).get("coupon").getAsLong());
	}

	@Test
	public void tooLittleCharmOrCouponsExchangesNothing() throws Exception {
		long uid = charmedUser();
		final CharmShopActivity shop = Robolectric.buildActivity(CharmShopActivity.class).setup().get();
		shop.findViewById(R.id.rl_title_bar_right).performClick();
		Dialog exchange = ShadowDialog.getLatestDialog();
		EditText count = (EditText) exchange.findViewById(R.id.et_charm_exchange);
		count.setText("6000");
		exchange.findViewById(R.id.btn_charm_exchange).performClick();
		// 6000 asks for more than the 5000 charm held, so nothing is exchanged and the balance
		// stays the same.
		waitFor(() -> "魅力值不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5000", text(shop, R.id.tv_charm_shop_value));
		// The same dialog is used again; 4000 of the 5000 charm is exchanged, leaving 1000.
		count.setText("4000");
		exchange.findViewById(R.id.btn_charm_exchange).performClick();
		waitFor(() -> "4000".equals(text(shop, R.id.tv_liquan_shop_value)));

		// with a default address, goods dearer than the coupons are refused
		final AdapterView<?> goods = (AdapterView<?>) shop.findViewById(R.id.gv_charmshop);
		// With no address yet, this opens the address prompt, whose right button leads to the edit
		// screen.
		goods.performItemClick(null, 0, 0); // 火影手办, 5000 coupons
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_right).performClick();
		saveAddress(Robolectric.buildActivity(AddressEditActivity.class, Shadows.shadowOf(shop).getNextStartedActivity()).setup().get(),
				"小红", 0, 0, "长安街1号");
		// The tap repeats until the shop, now aware of the address, refuses on price: 5000 needed
		// against 4000 held.
		waitFor(() -> {
			goods.performItemClick(null, 0, 0);
			return "礼券不足".equals(ShadowToast.getTextOfLatestToast());
		});
		// A refused exchange starts no ExchangeActivity.
		assertNull(Shadows.shadowOf(shop).getNextStartedActivity());
		JsonObject user = serverUser(uid);
		// The server shows 5000 - 4000 = 1000 charm, and the 4000 coupons are untouched.
		assertEquals(1000, user.get("charm").getAsLong());
		assertEquals(4000, user.get("coupon").getAsLong());
	}
}

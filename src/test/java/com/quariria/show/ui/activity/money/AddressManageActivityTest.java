/*
 * Exercises AddressManageActivity: adding two addresses through AddressEditActivity, with the
 * first becoming the default, then switching the default by picking the other row, editing an
 * address in edit mode and deleting it. Each check reads the list back from the server's
 * uaddress/getaddress endpoint for the user that manageWithTwoAddresses registered. That method
 * must therefore run before serverAddresses.
 */
package com.quariria.show.ui.activity.money;

import static com.quariria.show.ui.activity.money.CharmShopActivityTest.saveAddress;
import static com.quariria.show.ui.activity.money.CharmShopActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quariria.show.ui.activity.charm.AddressEditActivity;
import com.quariria.show.ui.activity.charm.AddressManageActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class AddressManageActivityTest extends MoneyTestBase {

	/**
	 * Set by manageWithTwoAddresses and used in every server query.
	 */
	private long uid;

	private JsonArray serverAddresses() throws Exception {
		// The rows array holds the user's addresses, the first one added at index 0.
		return serverGet("uaddress/getaddress?uid=" + uid).getAsJsonArray("rows");
	}

	private String serverAddress(int index, String key) throws Exception {
		return serverAddresses().get(index).getAsJsonObject().get(key).getAsString();
	}

	/** The manage screen with two addresses added through it: 小红 in 北京 朝阳区, then 小明 in 上海 浦东新区. */
	private AddressManageActivity manageWithTwoAddresses() throws Exception {
		uid = register("13800000001", "小红");
		AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		final ListView list = (ListView) manage.findViewById(R.id.lv_address_mgr);
		manage.findViewById(R.id.btn_address_add).performClick();
		// Province index 0 and city index 2 give 北京 朝阳区, as asserted in the first test.
		saveAddress(Robolectric.buildActivity(AddressEditActivity.class, Shadows.shadowOf(manage).getNextStartedActivity()).setup().get(),
				"小红", 0, 2, "建国路1号");
		// Waiting for the first row before the second add keeps the next started intent from being
		// the first add's.
		waitFor(() -> list.getCount() == 1);
		manage.findViewById(R.id.btn_address_add).performClick();
		saveAddress(Robolectric.buildActivity(AddressEditActivity.class, Shadows.shadowOf(manage).getNextStartedActivity()).setup().get(),
				"小明", 1, 5, "世纪大道2号");
		// A child count of 2 means both rows are laid out, so row can find their views.
		waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		return manage;
	}

	@Test
	public void addAddressesAndSetTheDefault() throws Exception {
		AddressManageActivity manage = manageWithTwoAddresses();
		ListView list = (ListView) manage.findViewById(R.id.lv_address_mgr);
		assertEquals("北京 朝阳区  建国路1号", serverAddress(0, "province") + " " + serverAddress(0, "city") + "  " + serverAddress(0, "address"));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_tttttttt_right).getVisibility()); // the first is the default
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_tttttttt_right).getVisibility());

		// Outside edit mode, picking a row makes it the default and closes the screen. On the
		// server the flags go from Y, N to N, Y.
		list.performItemClick(row(list, 1), 1, 1);
		waitFor(manage::isFinishing);
		assertEquals("N", serverAddress(0, "isdefault"));
		assertEquals("Y", serverAddress(1, "isdefault"));
	}

	@Test
	public void editAndDeleteAnAddress() throws Exception {
		AddressManageActivity manage = manageWithTwoAddresses();
		final ListView list = (ListView) manage.findViewById(R.id.lv_address_mgr);

		manage.findViewById(R.id.rl_title_bar_right).performClick(); // 编辑
		// In edit mode, tapping a row opens AddressEditActivity filled with that address instead
		// of choosing it.
		list.performItemClick(row(list, 0), 0, 0);
		AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, Shadows.shadowOf(manage).getNextStartedActivity())
				.setup().get();
		assertEquals("北京", text(edit, R.id.et_address_province));
		assertEquals("朝阳区", text(edit, R.id.et_address_city));
		assertEquals("建国路1号", ((EditText) edit.findViewById(R.id.et_address_detail)).getText().toString());
		saveAddress(edit, "小红红", 0, 3, "中关村3号"); // 北京 海淀区
		// The edited address keeps its place and its default flag.
		assertEquals("小红红", serverAddress(0, "contact"));
		assertEquals("海淀区", serverAddress(0, "city"));
		assertEquals("Y", serverAddress(0, "isdefault"));

		// Waits until the list shows the edit before tapping the row again.
		waitFor(() -> "小红红".equals(((TextView) row(list, 0).findViewById(R.id.tv_address_receiver)).getText().toString()));
		manage.findViewById(R.id.rl_title_bar_right).performClick();
		list.performItemClick(row(list, 0), 0, 0);
		edit = Robolectric.buildActivity(AddressEditActivity.class, Shadows.shadowOf(manage).getNextStartedActivity()).setup().get();
		// Deleting the default leaves 小明's address, which the server then marks as default.
		edit.findViewById(R.id.btn_address_del).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, serverAddresses().size());
		assertEquals("小明", serverAddress(0, "contact"));
		assertEquals("Y", serverAddress(0, "isdefault"));
	}
}

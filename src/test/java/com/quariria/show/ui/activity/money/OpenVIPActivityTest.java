package com.quariria.show.ui.activity.money;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quariria.show.ui.activity.userpage.SettingActivity;
import com.quariria.show.ui.activity.vip.OpenVIPActivity;
import com.quariria.show.ui.activity.vip.VipPrivilegeActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class OpenVIPActivityTest extends MoneyTestBase {

	private OpenVIPActivity openVip() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.my_vip_layout).performClick();
		Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
		// The settings row's click decides which extras OpenVIPActivity gets.
		return Robolectric.buildActivity(OpenVIPActivity.class, next).setup().get();
	}

	/** Opens the privileges from the VIP screen and returns the count line it shows. */
	private String privileges(final OpenVIPActivity vip) throws Exception {
		vip.findViewById(R.id.vip_title).performClick();
		final Intent[] next = new Intent[1];
		// The privileges screen opens after the click, so the test polls for the started Intent.
		waitFor(() -> (next[0] = Shadows.shadowOf(vip).getNextStartedActivity()) != null);
		VipPrivilegeActivity privileges = Robolectric.buildActivity(VipPrivilegeActivity.class, next[0]).setup().get();
		return ((TextView) privileges.findViewById(R.id.vip_title_info)).getText().toString();
	}

	@Test
	public void openVipForThreeMonthsAndSeeThePrivilegesWithTheVipCount() throws Exception {
		final long uid = register("13800000001", "小明");
		OpenVIPActivity vip = openVip();
		PayTask.setPaidForTest(true);
		try {
			row(vip.findViewById(R.id.chargelist), 2).findViewById(R.id.recharge_button).performClick(); // 3个月
			// An empty vip string means no VIP, so any text there shows the purchase reached the
			// server.
			waitFor(() -> serverUser(uid).get("vip").getAsString().length() > 0);
		} finally {
			PayTask.setPaidForTest(false);
		}
		Calendar until = Calendar.getInstance();
		until.add(Calendar.MONTH, 3);
		// Only the year and month are compared: today plus three months in yyyy-MM, with Calendar
		// rolling into the next year when needed, against the first seven characters of the
		// server's date.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(until.getTime()), serverUser(uid).get("vip").getAsString().substring(0, 7));
		waitFor(() -> "恭喜购买成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("已有1位用户成为VIP", privileges(vip));
	}

	@Test
	public void unpaidAlipayOpensNoVip() throws Exception {
		final long uid = register("13800000001", "小明");
		OpenVIPActivity vip = openVip();
		// Without setPaidForTest the payment comes back as cancelled, so the server keeps an empty
		// vip and the count stays at 0.
		row(vip.findViewById(R.id.chargelist), 3).findViewById(R.id.recharge_button).performClick(); // 1个月
		waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", serverUser(uid).get("vip").getAsString());
		assertEquals("已有0位用户成为VIP", privileges(vip));
	}
}

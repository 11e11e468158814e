/*
 * Checks the full profile screen opened from a user's page. It shows level, experience, gifts
 * received and ID. It shows the secret section only to friends and VIP viewers, and otherwise
 * offers the VIP screen. The tests also cover a profile passed in the intent, and a profile whose
 * own request never answers while gifts and chat must still work. openFullProfile goes the path a
 * user takes: the personal page, then its info row, then the started intent rebuilt as the full
 * profile activity.
 */
package com.quariria.show.ui.activity.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quariria.show.controller.pay.PayController;
import com.quariria.show.core.net.NetManager;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.ui.activity.gift.GiftListActivity;
import com.quariria.show.ui.activity.vip.OpenVIPActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class UserAllInfoTest extends PeopleTestBase {

	/** The text view shows all its text, unclipped. */
	private static boolean fits(TextView t) {
		// The width comes from the view's own paint, so it matches how the text is drawn. A need
		// of 0 means empty text, which does not count as fitting.
		float need = t.getPaint().measureText(t.getText().toString());
		return need > 0 && t.getWidth() >= need;
	}

	@Test
	public void fullProfileShowsLevelAndGiftsAndOffersVipForSecretInfo() throws Exception {
		User me = register("me");
		User other = register("other");
		publish(other);
		// After one gift worth 100, the receiver's profile is expected to show "10/500" experience
		// and one gift received.
		giveGift(me, other, 100);

		UserAllInfoActivity info = openFullProfile(other);
		waitFor(() -> "10/500".equals(text(info, R.id.user_exp)) && "收到礼物（1）".equals(text(info, R.id.gift_no)));
		assertEquals("LV0", text(info, R.id.vip_no));
		assertEquals("ID:" + other.uid, text(info, R.id.user_id));

		tap(info.findViewById(R.id.gift_listview));
		// The gift list is built from the intent that the profile started when its gift row was
		// tapped.
		GiftListActivity gifts = Robolectric.buildActivity(GiftListActivity.class, Shadows.shadowOf(info).getNextStartedActivity())
				.setup().get();
		assertEquals("other的礼物", text(gifts, R.id.tv_main_title));
		View row = waitForRow(gifts.getWindow().getDecorView(), "me");
		// one readable row a gift: the name and the gift text get room on screen
		TextView gift = (TextView) row.findViewById(R.id.giftInfo);
		// Each row reads as one gift. Both the giver's name and the gift text must be measured as
		// fully visible.
		assertEquals("赠送了1个[小白]", gift.getText().toString());
		assertEquals("+5魅力", ((TextView) row.findViewById(R.id.reward_label)).getText().toString());
		assertTrue(fits(gift) && fits((TextView) row.findViewById(R.id.rechargename)));

		// A viewer who is neither friend nor VIP sees no secret section. The "get" row opens a
		// dialog whose confirm button leads to OpenVIPActivity.
		assertEquals(View.GONE, info.findViewById(R.id.sec_layout).getVisibility());
		info.findViewById(R.id.getsec_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_right).performClick();
		assertEquals(OpenVIPActivity.class.getName(), Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secretInfoShowsToFriendsAndVips() throws Exception {
		User me = register("me");
		User friend = register("friend");
		User stranger = register("stranger");
		// Each user follows the other, which makes them friends, so the secret section shows and
		// the offer row hides.
		follow(me, friend);
		follow(friend, me);
		logIn(me);
		UserAllInfoActivity info = openFullProfile(friend);
		assertEquals(View.VISIBLE, info.findViewById(R.id.sec_layout).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.getsec_layout).getVisibility());

		info = openFullProfile(stranger);
		assertEquals(View.GONE, info.findViewById(R.id.sec_layout).getVisibility());

		final Object[] reply = new Object[1];
		// A VIP payment result is reported, and the login is refreshed with the user fetched again
		// so the local state includes VIP. After that, even a stranger's secret section is
		// visible.
		new PayController().reqNotifyVIPPayResult("1", store(reply));
		waitFor(done(reply));
		logIn(fetch(me));
		info = openFullProfile(stranger);
		assertEquals(View.VISIBLE, info.findViewById(R.id.sec_layout).getVisibility());
	}

	@Test
	public void aPassedProfileIsShown() throws Exception {
		User other = register("other");
		logIn(register("me"));
		UserPageEntity profile = new UserPageEntity();
		profile.retData = fetch(other);
		// The profile is handed over ready-made under EXTRA_PERSONALINFO, and the screen shows it
		// as it opens.
		Intent intent = new Intent().putExtra("uid", other.uid).putExtra(UserAllInfoActivity.EXTRA_PERSONALINFO, profile);
		UserAllInfoActivity info = Robolectric.buildActivity(UserAllInfoActivity.class, intent).setup().get();
		assertEquals("ID:" + other.uid, text(info, R.id.user_id));
		assertEquals("LV0", text(info, R.id.vip_no));
	}

	@Test
	public void giftsAndChatOpenWhileTheProfileIsStillLoading() throws Exception {
		User me = register("me");
		User other = register("other");
		giveGift(me, other, 100);
		Intent intent = new Intent().putExtra("uid", other.uid).putExtra("uname", "other").putExtra("uavatar", other.url);
		// The activity is only created here, so its profile request is sent but not yet answered.
		// Cancelling the "UserController" requests ensures that reply never comes.
		ActivityController<UserAllInfoActivity> control = Robolectric.buildActivity(UserAllInfoActivity.class, intent).create();
		// the profile's reply has not come yet
		NetManager.getInstance().getRequestQueue().cancelAll("UserController");
		UserAllInfoActivity info = control.start().postCreate(null).resume().visible().get();
		waitFor(() -> "收到礼物（1）".equals(text(info, R.id.gift_no)));

		tap(info.findViewById(R.id.gift_listview));
		// With no profile loaded, the gift list and the chat must use the name and id from the
		// intent extras ("uname" and "uid").
		assertEquals("other", Shadows.shadowOf(info).getNextStartedActivity().getStringExtra("username"));
		info.findViewById(R.id.btn_discuss).performClick();
		Intent chat = Shadows.shadowOf(info).getNextStartedActivity();
		assertEquals("other", chat.getStringExtra("from_user_name"));
		assertEquals(other.uid, chat.getLongExtra("from_user_id", 0));
	}

	/** Opens the user's page and from there the full profile, as the logged-in user. */
	private static UserAllInfoActivity openFullProfile(User u) throws Exception {
		// With "ismy" 0, the page shows another user, passed whole as "userid". Tapping its info
		// row starts the full profile.
		Intent intent = new Intent().putExtra("ismy", 0).putExtra("userid", u);
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();
		page.findViewById(R.id.userInfoLayout).performClick();
		return Robolectric.buildActivity(UserAllInfoActivity.class, nextStarted(page)).setup().get();
	}
}

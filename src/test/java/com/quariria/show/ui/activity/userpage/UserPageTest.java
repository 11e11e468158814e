/*
 * Checks another user's personal page: its three list tabs and their counts, follow and unfollow,
 * the chat and gift buttons, and the "more" menu that blocks or reports. Users and follow links
 * are set up on the server first. The tests then wait on the pager's page titles and list rows,
 * because every count and row arrives asynchronously. Two tests target row reuse and empty
 * replies. Another points the base URL at a dead address to check the network-error toast.
 */
package com.quariria.show.ui.activity.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.core.net.Config;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.FeedBackActivity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.gift.GiftShopActivity;
import com.quariria.show.ui.activity.msg.PrivateMsgActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class UserPageTest extends PeopleTestBase {

	@Test
	public void userPageFromAnAvatarShowsTheirListsFollowsChatAndGift() throws Exception {
		User me = register("me");
		User other = register("other");
		User third = register("third");
		// The follows give other one work, two follows (me and third) and one fan (third). The
		// pager titles must show exactly "1\n作品", "2\n关注" and "1\n粉丝".
		follow(other, me);
		follow(other, third);
		follow(third, other);
		publish(other);
		logIn(me);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Other follows me, so other has a row on my page, and tapping its avatar starts other's
		// personal page.
		waitForRow(openMyPage(main), "other").findViewById(R.id.avtar_user_image).performClick();
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		waitFor(() -> "1\n作品".equals(pager.getAdapter().getPageTitle(0)) && "2\n关注".equals(pager.getAdapter().getPageTitle(1))
				&& "1\n粉丝".equals(pager.getAdapter().getPageTitle(2)));
		assertEquals("other", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
		waitForRow(pager, "third");

		TextView follow = (TextView) page.findViewById(R.id.btn_follow);
		// Following changes the button to "取消关注", raises the fan count from 1 to 2 and adds me to
		// the fans list. Tapping again reverses all of it, and the server agrees with 1 fan.
		follow.performClick();
		waitFor(() -> "取消关注".equals(follow.getText().toString()) && "2\n粉丝".equals(pager.getAdapter().getPageTitle(2)));
		waitForRow(pager, "me");
		follow.performClick();
		waitFor(() -> "关注".equals(follow.getText().toString()) && "1\n粉丝".equals(pager.getAdapter().getPageTitle(2)));
		assertEquals(1, fetch(other).fans);

		// The chat intent carries the user's id as "from_user_id", and the conversation built from
		// it shows their name as its title.
		page.findViewById(R.id.btn_discuss).performClick();
		Intent chat = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(other.uid, chat.getLongExtra("from_user_id", 0));
		PrivateMsgActivity conversation = Robolectric.buildActivity(PrivateMsgActivity.class, chat).setup().get();
		assertEquals("other", ((TextView) conversation.findViewById(R.id.tv_main_title)).getText().toString());

		page.findViewById(R.id.btn_gift).performClick();
		Intent gift = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(GiftShopActivity.class.getName(), gift.getComponent().getClassName());
		// The gift shop receives the recipient as "touid".
		assertEquals(other.uid, gift.getLongExtra("touid", 0));
	}

	@Test
	public void theirListsReloadWithoutAnEarlierAvatarOrRows() throws Exception {
		// Only star has a picture. Star and other follow each other, so star is first in both of
		// other's lists.
		User star = register("star", png("star"));
		User other = register("other");
		User plain = register("plain");
		User me = register("me");
		follow(star, other);
		follow(other, star);
		logIn(me);
		Intent intent = new Intent().putExtra("ismy", 0).putExtra("userid", other);
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		// Selecting the third page and idling the looper builds the fans page, so both fragments
		// have views to search.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		View follows = page.mFollowYouFragment.getView();
		View fans = page.mFansFragment.getView();
		waitForRow(follows, "star");
		waitForRow(fans, "star");

		// the new fan comes first, in the row that showed star's avatar
		page.findViewById(R.id.btn_follow).performClick();
		// My new follow puts me first among the fans, in the row view that showed star's picture.
		// That row must show no URL, not star's.
		assertNull(((NetworkImageView) waitForRow(fans, "me").findViewById(R.id.avtar_user_image)).getImageURL());

		// the follow list loaded again: plain comes first, likewise
		follow(other, plain);
		// The follow list is reloaded by hand after other follows plain. Plain takes the first row
		// and must likewise show no picture.
		page.mFollowYouFragment.getFollowList();
		assertNull(((NetworkImageView) waitForRow(follows, "plain").findViewById(R.id.avtar_user_image)).getImageURL());

		// a reply without rows empties the list
		answerWithoutRows("ufollow/getfollowyou");
		page.mFollowYouFragment.getFollowList();
		// A reply without rows must clear the list and set its count to 0, and must not keep the
		// earlier rows.
		waitFor(() -> "0\n关注".equals(pager.getAdapter().getPageTitle(1)) && row(follows, "plain") == null);
	}

	@Test
	public void moreBlocksOrReportsTheUser() throws Exception {
		User me = register("me");
		User other = register("other");
		follow(me, other);
		follow(other, me);
		logIn(me);
		Intent intent = new Intent().putExtra("ismy", 0).putExtra("userid", other);
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();

		// The title-bar right button opens the "more" dialog, and btn_0 blocks. Blocking also
		// removes the follows both ways, so each user ends with 0 fans.
		page.findViewById(R.id.rl_title_bar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
		waitFor(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, fetch(me).fans);
		assertEquals(0, fetch(other).fans);
		page.findViewById(R.id.rl_title_bar_right).performClick();
		// Blocking a second time is refused with an "already in blacklist" toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
		waitFor(() -> "该用户已在黑名单中".equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.rl_title_bar_right).performClick();
		// btn_1 opens the report choices. The first choice reports at once, and the third opens
		// the feedback screen titled "举报".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
		assertEquals("感谢你的举报我们会尽快处理", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.rl_title_bar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
		FeedBackActivity report = Robolectric.buildActivity(FeedBackActivity.class,
				Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("举报", ((TextView) report.findViewById(R.id.tv_main_title)).getText().toString());
		((EditText) report.findViewById(R.id.et_sendmessage)).setText("冒充他人");
		report.findViewById(R.id.rl_title_bar_right).performClick();
		waitFor(() -> report.isFinishing());
		assertEquals("感谢你的举报我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockingWithoutANetworkSaysSo() throws Exception {
		User other = register("other");
		logIn(register("me"));
		// The name is changed locally so the wait below can pass only once the server's profile
		// ("other") has loaded.
		other.uname = "?";
		Intent intent = new Intent().putExtra("ismy", 0).putExtra("userid", other);
		PersonalHomePageActivity page = Robolectric.buildActivity(PersonalHomePageActivity.class, intent).setup().get();
		// the page has its profile from the server before the network goes away
		waitFor(() -> "other".equals(text(page, R.id.user_name)));
		// Nothing listens on port 1 of the loopback address, so the block request fails and the
		// page must show the common network-error text.
		Config.setBaseUrl("http://127.0.0.1:1/");
		page.findViewById(R.id.rl_title_bar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
		String neterror = page.getString(R.string.common_neterror);
		waitFor(() -> neterror.equals(ShadowToast.getTextOfLatestToast()));
	}
}

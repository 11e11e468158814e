/*
 * Checks the my-page tab of the home screen against users set up through the app's controllers:
 * coin balances, charm and spending counts, the work, follow and fan counts in the pager titles,
 * and the rows of the follow and fan lists. Tapping a row's follow button follows back or
 * unfollows, and the titles and rows are awaited until the server's new state shows. The other two
 * tests check that shrinking lists leave no earlier avatar in reused rows, that a reply without
 * rows empties a list, and that recreated tabs load again. shown collects the on-screen views of
 * one tab kind from MeeFragment's child fragments.
 */
package com.quariria.show.ui.activity.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.charm.CharmShopActivity;
import com.quariria.show.ui.fragment.home.MeeFragment;
import com.quariria.show.ui.fragment.user.MeFansFragment;
import com.quariria.show.ui.fragment.user.MeFollowFragment;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class MyPageTest extends PeopleTestBase {

	@Test
	public void myPageShowsMyAccountsAndMyFollowLists() throws Exception {
		User me = register("me");
		User idol = register("idol");
		User fan = register("fan");
		follow(me, idol);
		follow(fan, me);
		giveGift(fan, me, 100);
		giveGift(me, idol, 120);
		// publish logs me in last, so the home screen built next shows me even though giveGift
		// left other users logged in.
		publish(me);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = openMyPage(main);
		// fan's gift gives me 5 charm; me buys 120 gold and spends 50 on a gift to idol, leaving
		// 70, and nabob_no shows that 50 spent.
		waitFor(() -> "金币： 70".equals(text(main, R.id.user_moneyname)));
		assertEquals("银币： 0", text(main, R.id.user_yin));
		assertEquals("5", text(main, R.id.charm_no));
		assertEquals("50", text(main, R.id.nabob_no));
		// the charm count opens the charm shop
		main.findViewById(R.id.charm_no).performClick();
		assertEquals("5", text(next(main, CharmShopActivity.class), R.id.tv_charm_shop_value));

		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		View fanRow = waitForRow(pager, "fan");
		// Each title puts count and label on two lines: one work from publish, one follow for idol
		// and one fan for fan.
		waitFor(() -> "1\n作品".equals(pager.getAdapter().getPageTitle(0)) && "1\n关注".equals(pager.getAdapter().getPageTitle(1))
				&& "1\n粉丝".equals(pager.getAdapter().getPageTitle(2)));
		TextView followBack = (TextView) fanRow.findViewById(R.id.follow_button);
		assertEquals("+关注", followBack.getText().toString());

		followBack.performClick();
		waitFor(() -> "2\n关注".equals(pager.getAdapter().getPageTitle(1)) && followBack.getVisibility() == View.GONE);

		// idol's row offers 取消关注; after the unfollow the row disappears and the server reports
		// idol with no fans.
		TextView unfollow = (TextView) row(pager, "idol").findViewById(R.id.follow_button);
		assertEquals("取消关注", unfollow.getText().toString());
		unfollow.performClick();
		waitFor(() -> "1\n关注".equals(pager.getAdapter().getPageTitle(1)) && row(pager, "idol") == null);
		assertEquals(0, fetch(idol).fans);
	}

	@Test
	public void myListsReloadWithoutAnEarlierAvatarOrRows() throws Exception {
		User me = register("me");
		// Only star has an avatar, so a reused row still showing star's image after the lists
		// shrink would fail the null checks below.
		User star = register("star", png("star"));
		User plain = register("plain");
		follow(me, plain);
		follow(me, star);
		follow(plain, me);
		follow(star, me);
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) openMyPage(main).findViewById(R.id.viewpager);
		waitForRow(pager, "plain");
		// Each tab's list is awaited on its own, so both lists, not just the first match in the
		// pager, have loaded.
		View follows = shown(main, MeFollowFragment.class).get(0);
		View fans = shown(main, MeFansFragment.class).get(0);
		waitForRow(follows, "plain");
		waitForRow(fans, "plain");

		// star leaves both lists; plain comes first, in the row that showed star's avatar
		row(follows, "star").findViewById(R.id.follow_button).performClick();
		Object[] reply = new Object[1];
		// star unfollows me straight through UserController, outside the UI, and the fan list is
		// then checked after tapping the my tab again.
		UserController.getInstance().setUnFollows(star.uid, me.uid, store(reply));
		waitFor(done(reply));
		waitFor(() -> "1\n关注".equals(pager.getAdapter().getPageTitle(1)) && row(follows, "star") == null);
		main.findViewById(R.id.btn_main_me).performClick();
		waitFor(() -> "1\n粉丝".equals(pager.getAdapter().getPageTitle(2)) && row(fans, "star") == null);
		// plain has no avatar, so its rows must show no image URL in both lists.
		assertNull(((NetworkImageView) row(follows, "plain").findViewById(R.id.avtar_user_image)).getImageURL());
		assertNull(((NetworkImageView) row(fans, "plain").findViewById(R.id.avtar_user_image)).getImageURL());

		// a reply without rows empties the list
		answerWithoutRows("ufollow/getfollowyou");
		// With getfollowyou answering success and no rows, unfollowing plain must drop the title
		// to 0 and remove plain's row rather than keep the old rows.
		row(follows, "plain").findViewById(R.id.follow_button).performClick();
		waitFor(() -> "0\n关注".equals(pager.getAdapter().getPageTitle(1)) && row(follows, "plain") == null);
	}

	@Test
	public void myListsLoadAgainWhenTheScreenIsRecreated() throws Exception {
		User me = register("me");
		User idol = register("idol");
		User fan = register("fan");
		follow(me, idol);
		follow(fan, me);
		logIn(me);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		waitForRow(openMyPage(screen.get()), "fan");

		// the tabs the system brings back load my lists again
		screen.recreate();
		// Recreation may bring back more than one view of a tab kind, so every view found is
		// awaited.
		List<View> follows = shown(screen.get(), MeFollowFragment.class);
		List<View> fans = shown(screen.get(), MeFansFragment.class);
		// Both kinds must have restored views, otherwise the loops below would check nothing.
		assertFalse(follows.isEmpty() || fans.isEmpty());
		for (View list : follows) {
			waitForRow(list, "idol");
		}
		for (View list : fans) {
			waitForRow(list, "fan");
		}
	}

	/** The views of the my-page tabs of kind cls that are on screen. */
	private static List<View> shown(MainActivity main, Class<? extends Fragment> cls) {
		List<View> views = new ArrayList<View>();
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			// The support library's getFragments can return null, hence the check; only
			// MeeFragment's child fragments are searched, since the my-page tabs live there.
			if (page instanceof MeeFragment && page.getChildFragmentManager().getFragments() != null) {
				for (Fragment tab : page.getChildFragmentManager().getFragments()) {
					// A tab whose view is null is skipped.
					if (cls.isInstance(tab) && tab.getView() != null) {
						views.add(tab.getView());
					}
				}
			}
		}
		return views;
	}
}

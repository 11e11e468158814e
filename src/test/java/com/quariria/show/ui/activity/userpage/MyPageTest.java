package com.quariria.show.ui.activity.userpage;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.charm.CharmShopActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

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
		publish(me);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View page = openMyPage(main);
		waitFor(() -> "金币： 70".equals(text(main, R.id.user_moneyname)));
		assertEquals("银币： 0", text(main, R.id.user_yin));
		assertEquals("5", text(main, R.id.charm_no));
		assertEquals("50", text(main, R.id.nabob_no));
		// the charm count opens the charm shop
		main.findViewById(R.id.charm_no).performClick();
		assertEquals("5", text(next(main, CharmShopActivity.class), R.id.tv_charm_shop_value));

		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		View fanRow = waitForRow(pager, "fan");
		waitFor(() -> "1\n作品".equals(pager.getAdapter().getPageTitle(0)) && "1\n关注".equals(pager.getAdapter().getPageTitle(1))
				&& "1\n粉丝".equals(pager.getAdapter().getPageTitle(2)));
		TextView followBack = (TextView) fanRow.findViewById(R.id.follow_button);
		assertEquals("+关注", followBack.getText().toString());

		followBack.performClick();
		waitFor(() -> "2\n关注".equals(pager.getAdapter().getPageTitle(1)) && followBack.getVisibility() == View.GONE);

		TextView unfollow = (TextView) row(pager, "idol").findViewById(R.id.follow_button);
		assertEquals("取消关注", unfollow.getText().toString());
		unfollow.performClick();
		waitFor(() -> "1\n关注".equals(pager.getAdapter().getPageTitle(1)) && row(pager, "idol") == null);
		assertEquals(0, fetch(idol).fans);
	}
}

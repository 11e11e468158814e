/*
 * Drives AddFriendActivity under Robolectric. Each test registers users, logs one in and builds
 * the screen. The first two tests cover invitation shares through QQ, WeChat chat, WeChat
 * timeline, QZone and Weibo, each worth 300 silver, and a cap of ten paid invites that applies to
 * each channel separately. The last two cover the friend list, which shows only mutual follows,
 * and its remove button. Silver is first polled from ConfigDao's local copy through waitForSilver,
 * then checked against the figure fetch reads back.
 */
package com.quariria.show.ui.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.SinaShareTrsonActivity;
import com.quariria.show.ui.activity.userpage.PeopleTestBase;
import com.quariria.ushow.R;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXShareAPI;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddFriendActivityTest extends PeopleTestBase {

	@Test
	public void invitingFriendsThroughEachChannelEarnsSilver() throws Exception {
		User me = register("me", png("me"));
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openMyPage(main).findViewById(R.id.rl_title_bar_right).performClick();
		AddFriendActivity invite = next(main, AddFriendActivity.class);

		invite.findViewById(R.id.newFriend_layout_qq).performClick();
		// Each channel adds 300, so after the n-th channel the total is 300*n: 300, 600, 900, 1200
		// and finally 1500.
		waitForSilver(300);
		// The payload of the QQ share carries the inviter's uid.
		assertTrue(Tencent.getLastShared().toString().contains(String.valueOf(me.uid)));

		invite.findViewById(R.id.newFriend_layout_wechat).performClick();
		waitForSilver(600);
		assertEquals(WXShareAPI.SCENE_SESSION, WXShareAPI.getLastRequest().scene);
		// The newFriend_layout_friend button uses the same WeChat API as the chat button, but
		// sends to the timeline scene instead.
		invite.findViewById(R.id.newFriend_layout_friend).performClick();
		waitForSilver(900);
		assertEquals(WXShareAPI.SCENE_TIMELINE, WXShareAPI.getLastRequest().scene);

		invite.findViewById(R.id.newFriend_layout_qzone).performClick();
		waitForSilver(1200);

		// This keeps the earlier request so the Weibo request made by the click can be told apart
		// from it. The wait below compares the two by reference.
		Object weiboBefore = WeiboShareSDK.getLastRequest();
		invite.findViewById(R.id.newFriend_layout_sina).performClick();
		waitFor(() -> WeiboShareSDK.getLastRequest() != weiboBefore);
		// The Weibo silver is awaited only after SinaShareTrsonActivity has been built and set up
		// with an empty intent.
		Robolectric.buildActivity(SinaShareTrsonActivity.class, new Intent()).setup();
		waitForSilver(1500);
		// fetch reads the server's figure, which must match the 1500 seen locally.
		assertEquals(1500, fetch(me).silver);
	}

	@Test
	public void friendAndZoneInvitesEachEarnSilverTenTimesADay() throws Exception {
		User me = register("me");
		logIn(me);
		AddFriendActivity invite = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		// Ten QQ invites raise silver by 300 each, ending at 3000.
		for (int i = 1; i <= 10; i++) {
			invite.findViewById(R.id.newFriend_layout_qq).performClick();
			waitForSilver(300 * i);
		}
		// An eleventh QQ invite earns nothing, while the first QZone invite still earns 300: 3000
		// + 0 + 300 = 3300.
		invite.findViewById(R.id.newFriend_layout_qq).performClick();
		invite.findViewById(R.id.newFriend_layout_qzone).performClick();
		waitForSilver(3300);
		assertEquals(3300, fetch(me).silver);
	}

	@Test
	public void friendListShowsMutualFollowsAndRemovesAFriend() throws Exception {
		User me = register("me");
		User friend = register("friend");
		User fan = register("fan");
		follow(me, friend);
		follow(friend, me);
		follow(fan, me);
		logIn(me);
		AddFriendActivity friends = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		View list = friends.findViewById(R.id.pull_refresh_grid);
		View row = waitForRow(list, "friend");
		// fan follows me but is not followed back, so fan gets no row.
		assertNull(row(list, "fan"));

		row.findViewById(R.id.avtar_user_image).performClick();
		// Tapping the avatar starts a screen whose userid extra is the friend's User.
		assertEquals(friend.uid, ((User) nextStarted(friends).getSerializableExtra("userid")).uid);
		row.findViewById(R.id.unblack_button).performClick();
		waitFor(() -> row(list, "friend") == null);
		// Removing the friend also drops me from friend's fans, leaving the count at 0.
		assertEquals(0, fetch(friend).fans);
	}

	@Test
	public void aFriendWithoutAvatarShowsNoOtherFriendsAvatar() throws Exception {
		User me = register("me");
		User plain = register("plain");
		User pictured = register("pictured", png("pictured"));
		follow(me, plain);
		follow(me, pictured);
		follow(plain, me);
		follow(pictured, me);
		logIn(me);
		AddFriendActivity friends = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		View list = friends.findViewById(R.id.pull_refresh_grid);
		waitForRow(list, "plain");
		// the newest follow comes first, so plain moves into pictured's row
		waitForRow(list, "pictured").findViewById(R.id.unblack_button).performClick();
		// Once pictured's row is gone, plain's row must show no avatar URL rather than one left
		// over from pictured's view.
		waitFor(() -> row(list, "pictured") == null);
		assertNull(((NetworkImageView) row(list, "plain").findViewById(R.id.avtar_user_image)).getImageURL());
	}

	/**
	 * Blocks until ConfigDao's local silver equals the given total exactly, so a total that
	 * overshoots it never matches.
	 */
	private static void waitForSilver(final long silver) throws Exception {
		waitFor(() -> ConfigDao.getInstance().getUserSilver() == silver);
	}
}

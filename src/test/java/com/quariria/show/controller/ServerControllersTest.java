/*
 * Drives the app's own controllers end to end against a replacement server. Each test registers
 * users through ControllerTestBase, calls controllers with callbacks, and asserts on the replies
 * and on profiles read back from the server. Order inside a test matters: register also logs the
 * new user in, so later requests act for whoever signed up or logged in last. ServerTestBase
 * empties settings and tables and starts a new server before each test, so tests don't see each
 * other's data.
 */
package com.quariria.show.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.login.RewardController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.controller.pay.PayController;
import com.quariria.show.controller.rank.RankController;
import com.quariria.show.controller.search.SearchController;
import com.quariria.show.controller.user.GiftController;
import com.quariria.show.controller.vip.VipController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.RankCharmEntity;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.UpgradeEntity;
import com.quariria.show.entity.gift.GaveGiftEntity;
import com.quariria.show.entity.gift.GiftEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.entity.msg.ServerMsgEntity;
import com.quariria.show.entity.pay.AliPayCfg;
import com.quariria.show.entity.search.SearchEntity;
import com.quariria.show.entity.theme.ThemeEntity;
import com.quariria.show.entity.userpage.DiscussListResultEntity;
import com.quariria.show.entity.userpage.PicGroupEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.entity.vip.VIPNumEntity;
import com.quariria.show.entity.vip.VIPmoneyEntity;
import com.quariria.show.ui.activity.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The existing controllers against the replacement server. */
public class ServerControllersTest extends ControllerTestBase {

	@Test
	public void registerThenLogInAndClaimTheDailyReward() throws Exception {
		RetDataEntity<UpgradeEntity> version = ok(cb -> VersionController.getInstance().reqUpgrade(cb));
		int versionCode = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionCode;
		// currentVersion arrives as a string. A non-numeric value fails with NumberFormatException
		// rather than at the assertion.
		assertTrue(Integer.parseInt(version.retData.currentVersion) <= versionCode);

		User u = register("小红", "13800000001");
		assertFalse(u.url.isEmpty());
		// A second sign-up with a phone already used is rejected, even with another name and
		// password.
		assertEquals("error", status(cb -> new LoginController().reqRegister("小绿", "m", "x", "13800000001", "1", "10", null, cb)));
		assertEquals("error", status(cb -> new LoginController().reqLogin("13800000001", "wrong", cb)));
		RegisterEntity login = ok(cb -> new LoginController().reqLogin("13800000001", PASSWORD, cb));
		assertEquals(u.uid, login.retData.uid);
		// The first login counts as day 1 of a streak and carries a reward object.
		assertEquals(1, login.retData.lcontinuous);
		assertNotNull(login.reward);

		// Stores this login so that RewardController acts for this user.
		ConfigDao.getInstance().setUserInfo(login);
		ok(cb -> new RewardController().reqGetReward(cb));
		// A second claim is answered with status "info" rather than success or error.
		assertEquals("info", status(cb -> new RewardController().reqGetReward(cb)));
		RegisterEntity later = ok(cb -> new LoginController().reqLogin("13800000001", PASSWORD, cb));
		assertNull(later.reward);
		// The claimed amount shows up as silver equal to day1, and the later login has no reward
		// to offer.
		assertEquals(login.reward.day1, later.retData.silver);

		// Reset uses the same code as sign-up; only the new password is tried afterwards.
		ok(cb -> new LoginController().reqRestPwd("13800000001", "1234", "reset1", cb));
		ok(cb -> new LoginController().reqLogin("13800000001", "reset1", cb));
		RegisterEntity qq = ok(cb -> new LoginController().reqRegisterWithAuth("QQ用户", "m", "openid-1", "token", "20", null, cb));
		RegisterEntity qqAgain = ok(cb -> new LoginController().reqRegisterWithAuth("QQ用户", "m", "openid-1", "token2", "20", null, cb));
		// The same openid twice gives one account: the second auth sign-up returns the existing
		// uid.
		assertEquals(qq.retData.uid, qqAgain.retData.uid);
	}

	@Test
	public void uploadedGroupIsListedInItsThemeFoundAndOpened() throws Exception {
		User author = register("阿猫", "13800000002");
		// Two pictures, price 0.
		ok(cb -> new UploadController().uploadPhotoList("海边的猫", "gam-mei", 0, list(png("a"), png("b")), cb));
		// One upload is expected to leave the author with 20 experience.
		assertEquals(20, profile(author.uid).experience);

		ArrayList<ThemeEntity> themes = this.<CommResEntity<ThemeEntity>>ok(cb -> new SubjectContrller().reqThemeModule(cb)).rows;
		List<String> tids = themes.stream().map(t -> t.tid).collect(Collectors.toList());
		assertTrue(tids.containsAll(Arrays.asList("10002", "10003", "10004", "10005")));
		// The theme with tid 10002 is looked up by its ttype, which must list the new upload first
		// under order "new" and filter "g".
		WorkEntity w = works(themes.get(tids.indexOf("10002")).ttype, "new", "g").get(0);
		assertEquals("海边的猫", w.pgsummary);
		assertEquals(author.uid, w.uid);
		assertEquals(2, w.picCount);
		// register signs users up with sex "g", so a filter of "m" finds none of their works.
		assertTrue(works("mei", null, "m").isEmpty());

		PicGroupEntity group = ok(cb -> new WorksContrller().reqWorksGroup(w.pgid, cb));
		assertEquals(2, group.rows.size());
		// The group's cover URL is its first picture's URL.
		assertEquals(w.pgurl, group.rows.get(0).purl);

		SearchEntity byText = ok(cb -> SearchController.getInstance().getSearch("猫", null, cb));
		// Text search matches the summary. array holds works and rows holds users.
		assertEquals(w.pgid, byText.array.get(0).pgid);
		assertEquals(author.uid, byText.rows.get(0).uid);
	}

	@Test
	public void commentsAndAskMoreAreListedAndRankTheHotList() throws Exception {
		register("阿狗", "13800000003");
		ok(cb -> new UploadController().uploadPhotoList("旧的", "dou", 0, list(png("a")), cb));
		ok(cb -> new UploadController().uploadPhotoList("新的", "dou", 0, list(png("b")), cb));
		// "new" lists the newest first, so index 1 is the earlier upload.
		String older = works("dou", "new", null).get(1).pgid;

		// Registering switches the logged-in user, so the comment and ask-more below come from
		// this second user.
		register("读者", "13800000004");
		ok(cb -> new WorksContrller().reqComment(older, "好看", cb));
		CommResEntity<DiscussListResultEntity> comments = ok(cb -> new WorksContrller().reqCommentList(older, "com", cb));
		assertEquals(1, comments.rows.size());
		assertEquals("好看", comments.rows.get(0).message);
		assertEquals("读者", comments.rows.get(0).uname);
		ok(cb -> new WorksContrller().reqAskMore(older, cb));
		// The same user asking again is refused.
		assertEquals("error", status(cb -> new WorksContrller().reqAskMore(older, cb)));
		// List type "may" holds the ask-more entries, one here.
		assertEquals(1, this.<CommResEntity<DiscussListResultEntity>>ok(cb -> new WorksContrller().reqCommentList(older, "may", cb)).rows.size());

		// Under "hot" the commented older work ranks above the newer one, which leads under "new".
		assertEquals(older, works("dou", "hot", null).get(0).pgid);
		ok(cb -> new ExposeController().reqExpose(ConfigDao.getInstance().getUserId(), older, "pho", "色情", cb));
		// a reason typed with spaces and '&' reaches the server whole
		ok(cb -> new ExposeController().reqExpose(ConfigDao.getInstance().getUserId(), older, "pho", "盗图 & 广告", cb));
		// The server keeps reports in its mApi object's mReports list, read by reflection. Index 1
		// is the second report.
		Object api = ReflectionHelpers.getField(server, "mApi");
		List<Map<String, Object>> reports = ReflectionHelpers.getField(api, "mReports");
		assertEquals("盗图 & 广告", reports.get(1).get("reportReason"));
	}

	@Test
	public void paidWorkIsChargedOnceAndVipPaysLess() throws Exception {
		User author = register("画师", "13800000005");
		// Priced at 5.
		ok(cb -> new UploadController().uploadPhotoList("付费作品", "man", 5, list(png("a")), cb));
		User fan = register("粉丝", "13800000006");
		addGold(600);
		// Stores the server's copy of the fan, with the 600 gold, as the logged-in user.
		logIn(profile(fan.uid));
		// This reqWorksGroup overload needs an activity, so that it can open the detail screen or
		// show a dialog.
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
		WorkEntity w = works("man", null, null).get(0);
		assertEquals("0", w.isbuy);
		new WorksContrller().reqWorksGroup(w, screen);
		// The purchase ends in an activity start, so the test waits for that rather than for a
		// callback.
		waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
		Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
		assertTrue(detail.getBooleanExtra("extra_works_detail_cost", false));
		// The fan's 600 gold falls to 550 and the author gains 5 charm.
		assertEquals(550, profile(fan.uid).gold);
		assertEquals(5, profile(author.uid).charm);

		// Opening a work already bought charges nothing more.
		ok(cb -> new WorksContrller().reqWorksGroup(w.pgid, cb));
		assertEquals(550, profile(fan.uid).gold);

		User vip = register("会员", "13800000007");
		addGold(600);
		assertNotNull(this.<RetDataEntity<AliPayCfg>>ok(cb -> new PayController().reqAliKeyCfg(cb)).retData.PARTNER);
		ok(cb -> new PayController().reqNotifyVIPPayResult("1", cb));
		assertEquals(1, this.<CommResEntity<VIPNumEntity>>ok(cb -> VipController.getInstance().getVipnum(cb)).retData.vipnum);
		ok(cb -> new WorksContrller().reqWorksGroup(w.pgid, cb));
		assertEquals("vip", profile(vip.uid).utype);
		// A VIP with the same 600 gold ends at 555 rather than 550.
		assertEquals(555, profile(vip.uid).gold);

		register("没钱", "13800000008");
		// A new user with no added gold tries the same paid work.
		new WorksContrller().reqWorksGroup(works("man", null, null).get(0), screen);
		// A dialog is shown instead, and no screen is started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void giftAndExchangeMoveBothBalancesAndTheRanking() throws Exception {
		User to = register("收礼", "13800000009");
		User from = register("送礼", "13800000010");
		addGold(600);
		// Two units of this gift, paid in gold. pvalue 500 is also the sender's balance checked
		// below.
		CommResEntity<GaveGiftEntity> sent = ok(cb -> GiftController.getInstance().sendGaveGift(String.valueOf(from.uid), to.uid,
				"GNO01505010808080002", "gold", "2", cb));
		assertEquals(500, sent.retData.pvalue);
		assertEquals(10, profile(to.uid).charm);
		assertEquals(100, profile(from.uid).rich);
		// Another gift id with count 1 fails, and the sender's gold stays at 500.
		assertEquals("error", status(cb -> GiftController.getInstance().sendGaveGift(String.valueOf(from.uid), to.uid,
				"GNO01505010808080009", "gold", "1", cb)));
		assertEquals(500, profile(from.uid).gold);

		GiftEntity received = this.<CommResEntity<GiftEntity>>ok(cb -> GiftController.getInstance().getGiveList(to.uid, cb)).rows.get(0);
		assertEquals(2, received.pnum);
		assertEquals("送礼", received.uname);

		CommResEntity<RankCharmEntity> charm = ok(cb -> new RankController().reqSortList("charm", "week", cb));
		assertEquals(to.uid, charm.rows.get(0).uid);
		// The ranking's value arrives as the string "10", matching the receiver's charm.
		assertEquals("10", charm.rows.get(0).pvalue);
		CommResEntity<RankCharmEntity> rich = ok(cb -> new RankController().reqSortList("rich", "all", cb));
		assertEquals(from.uid, rich.rows.get(0).uid);

		CommResEntity<VIPmoneyEntity> exchanged = ok(cb -> VipController.getInstance().exchangemoney(from.uid, 50, cb));
		// The exchange of 50 returns two rows, 450 and 500: 450 is the 500 gold minus 50.
		assertEquals(450, exchanged.rows.get(0).pvalue);
		assertEquals(500, exchanged.rows.get(1).pvalue);
		// 1000 is more than the 450 gold left, so it is refused.
		assertEquals("error", status(cb -> VipController.getInstance().exchangemoney(from.uid, 1000, cb)));
		logIn(profile(from.uid));
		new PayController().addSilver(true);
		// addSilver(true) updates the local silver asynchronously, so the test polls ConfigDao
		// until it reads 800.
		waitFor(() -> ConfigDao.getInstance().getUserSilver() == 800);
	}

	@Test
	public void messagesAreDeliveredOnce() throws Exception {
		User to = register("乙", "13800000011");
		User from = register("甲", "13800000012");
		// Sent by the user who registered last, to the first.
		ok(cb -> MsgController.getInstance().reqSendMsg(String.valueOf(to.uid), "你好", "123", MsgController.MsgType.MSG_TYPE_TXT, cb));

		// Switches only the local login to the receiver, without a server login.
		logIn(to);
		RetRowsEntity<ServerMsgEntity> inbox = ok(cb -> MsgController.getInstance().reqOfflineMsg(cb));
		assertEquals(1, inbox.rows.size());
		// MsgEntity is built from the server row, and its sender and text must carry over.
		MsgEntity msg = new MsgEntity(inbox.rows.get(0));
		assertEquals(from.uid, msg.fromUid);
		assertEquals("甲", msg.senderName);
		assertEquals("你好", msg.content);
		// A second fetch is empty, so offline messages are handed out only once.
		assertTrue(this.<RetRowsEntity<ServerMsgEntity>>ok(cb -> MsgController.getInstance().reqOfflineMsg(cb)).rows.isEmpty());
	}

	/** A theme's works as the theme screens list them. */
	private static ArrayList<WorkEntity> works(String ttype, String order, String sex) throws Exception {
		// The explicit type argument is needed because the lambda gives ok no target to infer the
		// reply type from.
		return ServerControllersTest.<CommResEntity<WorkEntity>>ok(cb -> new SubjectContrller().reqSubjectList(ttype, order, sex, cb)).rows;
	}
}

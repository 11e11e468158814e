/*
 * Drives the works detail screen end to end under Robolectric against the test server. Each test
 * registers users and uploads works through the base class's controller helpers, then opens the
 * screen from a theme's grid or from search. It clicks through the screen's buttons and popups and
 * waits for list rows, tab titles, toasts, started intents or server state. The user registered or
 * logged in last is the app's user, so the order of register and login calls decides who views,
 * pays or comments. The static helpers at the end read the screen back: the share popup path, the
 * comment and ask-more lists of the pager tabs, and the tab titles.
 */
package com.quariria.show.ui.activity.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.controller.WorksContrller;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.FeedBackActivity;
import com.quariria.show.ui.activity.SinaShareTrsonActivity;
import com.quariria.show.ui.activity.lookpic.SendDiscussActivity;
import com.quariria.show.ui.activity.search.SearchActivity;
import com.quariria.show.ui.activity.search.SearchActivityTest;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.show.ui.fragment.works.AskMoreFragment;
import com.quariria.show.ui.fragment.works.CommentFragment;
import com.quariria.ushow.R;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.WXShareAPI;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class WorksDetailActivityTest extends WorksTestBase {

	@Test
	public void openingAFreeWorkShowsItsDetail() throws Exception {
		register("13800000001", "阿明", "m");
		upload("今天的cos", "gam", 0, 3);
		// Logging out after the upload leaves the viewer anonymous; a work with charm 0 still
		// opens.
		ConfigDao.getInstance().logout();

		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, "阿明");
		// The grid cell shows the work's picture count, here the 3 uploaded PNGs.
		assertEquals("3", ((TextView) latest.getAdapter().getView(0, null, latest).findViewById(R.id.tv_lookpic_photocound)).getText().toString());

		final WorksDetailActivity detail = openWork(works, latest, 0);
		assertEquals("阿明", text(detail, R.id.rechargename));
		assertEquals("今天的cos", text(detail, R.id.describe));
		// The cover loads asynchronously, so the test polls until the image view holds a decoded
		// bitmap.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.network_imageview)).getDrawable() instanceof BitmapDrawable;
			}
		});
		// Both tab titles carry counts, each zero for a fresh work.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tabs(detail).equals(Arrays.asList("评论：0", "求更多：0"));
			}
		});
	}

	@Test
	public void aPaidWorkAsksForItsGoldOnce() throws Exception {
		register("13800000001", "阿明", "m");
		upload("收费的cos", "gam", 5, 2);
		// 小红 registers last, so she views 阿明's charm-5 work with no gold yet.
		register("13800000002", "小红", "g");

		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, "阿明");
		// Without enough gold, clicking the cell shows a dialog instead of the detail screen; the
		// dialog's right button starts the recharge screen.
		latest.getAdapter().getView(0, null, latest).findViewById(R.id.iv_lookpic_top).performClick();
		Dialog recharge = ShadowDialog.getLatestDialog();
		assertEquals("收费图片", ((TextView) recharge.findViewById(R.id.tv_title)).getText().toString());
		recharge.findViewById(R.id.btn_common_right).performClick();
		assertEquals(ReChargeActivity.class.getName(), nextStarted(works).getComponent().getClassName());

		// After 60 gold are credited, opening the work charges 50 and toasts it: 60 - 50 leaves
		// the 10 read back from a fresh login.
		rechargedGold("13800000002", 60);
		openWork(works, latest, 0);
		assertEquals("打赏了50金币给该作者", ShadowToast.getTextOfLatestToast());
		assertEquals(10, login("13800000002").retData.gold);

		// bought: opens with too little gold left, from the list or from search, and is not charged again
		works = openTheme(0);
		latest = grid(works, 0);
		waitForNames(latest, "阿明");
		// Clearing the toasts lets the later null check show that neither reopening path charges
		// or toasts again, even though 10 gold is below the 50 asked.
		ShadowToast.reset();
		assertEquals("收费的cos", text(openWork(works, latest, 0), R.id.describe));
		// A search for part of the description must find this single work, and its cell click
		// starts the detail screen from the search activity.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.etSearch)).setText("收费");
		search.findViewById(R.id.btnSearch).performClick();
		final GridView found = SearchActivityTest.worksGrid(search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() == 1;
			}
		});
		found.getAdapter().getView(0, null, found).findViewById(R.id.iv_work_pic).performClick();
		WorksDetailActivity detail = Robolectric.buildActivity(WorksDetailActivity.class, nextStarted(search)).setup().get();
		assertEquals("收费的cos", text(detail, R.id.describe));
		// No toast and an unchanged balance show the bought work is not charged a second time.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(10, login("13800000002").retData.gold);
	}

	@Test
	public void paidWorksAreFreeForTheAuthorCheaperForVipAndRefusedWhenGoldRunsShort() throws Exception {
		register("13800000001", "阿明", "m");
		upload("付费一", "gam", 5, 1);
		upload("付费二", "gam", 5, 1);
		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, "阿明", "阿明");
		// The author views his own paid work with no toast, so he is not charged; index 1 holds
		// the first upload, 付费一.
		ShadowToast.reset();
		assertEquals("付费一", text(openWork(works, latest, 1), R.id.describe));
		assertNull(ShadowToast.getLatestToast());

		register("13800000002", "小红", "g");
		// 小红 becomes VIP before her 60 gold arrive, so opening a charm-5 work takes 45 instead of
		// 50, leaving 15.
		openedVip("13800000002");
		rechargedGold("13800000002", 60);
		works = openTheme(0);
		latest = grid(works, 0);
		waitForNames(latest, "阿明", "阿明");
		openWork(works, latest, 1);
		assertEquals("打赏了45金币给该作者", ShadowToast.getTextOfLatestToast());

		// the app still holds the gold it had at login (60), the server 15: the server refuses
		latest.getAdapter().getView(0, null, latest).findViewById(R.id.iv_lookpic_top).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "余额不足".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused purchase starts no activity, and the server balance stays at 15.
		assertNull(Shadows.shadowOf(works).getNextStartedActivity());
		assertEquals(15, login("13800000002").retData.gold);
	}

	@Test
	public void commentingThroughSendDiscussAndReplyingInline() throws Exception {
		register("13800000001", "阿明", "m");
		upload("求评论", "gam", 0, 1);
		register("13800000002", "小红", "g");
		// 小红, logged in last, comments on 阿明's work.
		WorksDetailActivity detail = openOnlyWork("阿明");

		detail.findViewById(R.id.btn_img_discuss).performClick();
		SendDiscussActivity send = Robolectric.buildActivity(SendDiscussActivity.class, nextStarted(detail)).setup().get();
		// button1 puts a canned phrase into the message box, and the title bar's right button then
		// sends it.
		send.findViewById(R.id.button1).performClick();
		assertEquals("萌萌哒！", text(send, R.id.et_sendmessage));
		send.findViewById(R.id.rl_title_bar_right).performClick();
		waitForComments(detail, "小红 萌萌哒！");
		// Sending finishes the send screen, and the new row shows on the still-open detail screen,
		// raising the comment count to 1.
		assertTrue(send.isFinishing());
		assertEquals("评论：1", tabs(detail).get(0));

		// A fresh detail screen opened as the author loads the same comment back.
		login("13800000001");
		detail = openOnlyWork("阿明");
		waitForComments(detail, "小红 萌萌哒！");
		ListView list = commentList(detail);
		// Clicking a comment's text opens the inline reply bar with the commenter's name as hint;
		// the sent reply is listed as that hint plus the text, above the older comment.
		list.getAdapter().getView(0, null, list).findViewById(R.id.discussText).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.edit_bottom).getVisibility());
		EditText edit = (EditText) detail.findViewById(R.id.et_sendmessage);
		assertEquals("@小红：", edit.getHint().toString());
		edit.setText("谢谢");
		detail.findViewById(R.id.btn_send).performClick();
		waitForComments(detail, "阿明 @小红：谢谢", "小红 萌萌哒！");
		// The reply earns an experience toast and raises the count to 2.
		assertEquals("评论发表成功!+5经验值", ShadowToast.getTextOfLatestToast());
		assertEquals("评论：2", tabs(detail).get(0));
	}

	@Test
	public void pastingPastTheLimitKeepsTheCursorAfterWhatIsKept() throws Exception {
		register("13800000001", "阿明", "m");
		upload("字数", "gam", 0, 1);
		register("13800000002", "小红", "g");
		WorksDetailActivity detail = openOnlyWork("阿明");
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard holds 10 characters, while each box will hold 45 with the cursor after the
		// tenth.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "0123456789"));
		String a45 = new String(new char[45]).replace('\0', 'a');

		detail.findViewById(R.id.btn_img_discuss).performClick();
		SendDiscussActivity send = Robolectric.buildActivity(SendDiscussActivity.class, nextStarted(detail)).setup().get();
		EditText comment = (EditText) send.findViewById(R.id.et_sendmessage);
		comment.setText(a45);
		comment.setSelection(10);
		// The paste is cut to the 50-character limit: 50 - 45 leaves room for 5, so 01234 goes in
		// at position 10, the cursor lands at 10 + 5 = 15 and the counter reads 50/50.
		comment.onTextContextMenuItem(android.R.id.paste);
		assertEquals(a45.substring(0, 10) + "01234" + a45.substring(10), comment.getText().toString());
		assertEquals(15, comment.getSelectionStart());
		assertEquals("50/50", text(send, R.id.text_number));

		// The same limit holds for the report screen's typed reason, reached through 更多, the
		// report entry and its third button.
		detail.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		popup().findViewById(R.id.btn_2).performClick();
		FeedBackActivity report = Robolectric.buildActivity(FeedBackActivity.class, nextStarted(detail)).setup().get();
		EditText reason = (EditText) report.findViewById(R.id.et_sendmessage);
		reason.setText(a45);
		reason.setSelection(10);
		reason.onTextContextMenuItem(android.R.id.paste);
		assertEquals(a45.substring(0, 10) + "01234" + a45.substring(10), reason.getText().toString());
		assertEquals(15, reason.getSelectionStart());
		assertEquals("50/50", text(report, R.id.text_number));
	}

	@Test
	public void commentingAndAskingForMoreNeedALogin() throws Exception {
		register("13800000001", "阿明", "m");
		String pgid = upload("没登录", "gam", 0, 1);
		register("13800000002", "小红", "g");
		// The comment is posted directly through the controller while 小红 is logged in, so after
		// logout the list has a row to reply to.
		Reply reply = new Reply();
		new WorksContrller().reqComment(pgid, "好看", reply);
		reply.await();
		ConfigDao.getInstance().logout();
		WorksDetailActivity detail = openOnlyWork("阿明");
		waitForComments(detail, "小红 好看");

		// Logged out, the comment button toasts, opens the login dialog with its QQ button
		// showing, and starts no activity.
		detail.findViewById(R.id.btn_img_discuss).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_qq).isShown());
		assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		detail.findViewById(R.id.btn_img_askmore).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		// Ask-more likewise only toasts: no request to its action is queued or running.
		assertEquals(0, requestsInFlight("ucomment/setucomment"));

		ListView list = commentList(detail);
		// An inline reply while logged out is stopped in the app when empty and refused with 请先登录
		// when not, so the list keeps only the first comment.
		list.getAdapter().getView(0, null, list).findViewById(R.id.discussText).performClick();
		detail.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.et_sendmessage)).setText("路过");
		detail.findViewById(R.id.btn_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(Arrays.asList("小红 好看"), comments(detail));
	}

	@Test
	public void askingForMoreOncePerUserAndWork() throws Exception {
		register("13800000001", "阿明", "m");
		upload("求更多", "gam", 0, 1);
		register("13800000002", "小红", "g");
		WorksListTabActivity works = openTheme(0);
		final GridView latest = grid(works, 0);
		waitForNames(latest, "阿明");
		final WorksDetailActivity detail = openWork(works, latest, 0);

		// Ask-more switches the pager to tab 1, lists the viewer, toasts, and updates both the tab
		// title and the grid cell on the list screen.
		detail.findViewById(R.id.btn_img_askmore).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return askMoreNames(detail).equals(Arrays.asList("小红"));
			}
		});
		assertEquals("+1求更多", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("求更多：1", tabs(detail).get(1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View item = latest.getAdapter().getView(0, null, latest);
				return "1求更多".equals(((TextView) item.findViewById(R.id.tv_lookpic_value)).getText().toString());
			}
		});

		// A second ask-more by the same user on the same work is refused with a toast and adds no
		// row.
		detail.findViewById(R.id.btn_img_askmore).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "你已经求过更多了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(Arrays.asList("小红"), askMoreNames(detail));
	}

	@Test
	public void commentsAndAskMoreComeBackWhenTheScreenIsRecreated() throws Exception {
		register("13800000001", "阿明", "m");
		String pgid = upload("重建", "gam", 0, 1);
		register("13800000002", "小红", "g");
		// 小红's comment here and her ask-more below give each tab one row before the screen is
		// recreated.
		Reply reply = new Reply();
		new WorksContrller().reqComment(pgid, "好看", reply);
		reply.await();
		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, "阿明");
		latest.getAdapter().getView(0, null, latest).findViewById(R.id.iv_lookpic_top).performClick();
		ActivityController<WorksDetailActivity> screen = Robolectric.buildActivity(WorksDetailActivity.class, nextStarted(works)).setup();
		screen.get().findViewById(R.id.btn_img_askmore).performClick();
		waitFor(() -> tabs(screen.get()).equals(Arrays.asList("评论：1", "求更多：1")));

		// After recreate, the fragments are taken from the fragment manager and told apart by
		// type; each list's first row must still show the comment and the asking user.
		screen.recreate();
		waitFor(() -> tabs(screen.get()).equals(Arrays.asList("评论：1", "求更多：1")));
		ListView comments = null;
		ListView askMore = null;
		for (Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
			if (tab instanceof CommentFragment) {
				comments = (ListView) tab.getView().findViewById(R.id.discuss_signlist);
			} else if (tab instanceof AskMoreFragment) {
				askMore = (ListView) tab.getView().findViewById(R.id.discuss_signlist);
			}
		}
		assertEquals("好看", ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.discussText)).getText().toString());
		assertEquals("小红", ((TextView) askMore.getAdapter().getView(0, null, askMore).findViewById(R.id.may_username)).getText().toString());
	}

	@Test
	public void reportingAWorkForAFixedReasonOrAnother() throws Exception {
		register("13800000001", "阿明", "m");
		final String pgid = upload("被举报", "gam", 0, 1);
		// The reporter's uid is kept so it can be checked against every stored report.
		long reporter = register("13800000002", "小红", "g").retData.uid;
		WorksDetailActivity detail = openOnlyWork("阿明");

		// 更多 opens a popup whose btn_1 shows the report choices; btn_0 and btn_1 there send fixed
		// reasons, and btn_2 opens the feedback screen for a typed one.
		detail.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		popup().findViewById(R.id.btn_0).performClick();
		assertEquals("感谢你的举报我们会尽快处理", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		detail.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		popup().findViewById(R.id.btn_2).performClick();
		final FeedBackActivity other = Robolectric.buildActivity(FeedBackActivity.class, nextStarted(detail)).setup().get();
		assertEquals("举报", text(other, R.id.tv_main_title));
		((EditText) other.findViewById(R.id.et_sendmessage)).setText("广告");
		other.findViewById(R.id.rl_title_bar_right).performClick();
		// Sending the typed reason should leave three reports, each naming the work, type pho and
		// the reporter.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return serverList("mReports").size() == 3;
			}
		});
		List<String> reasons = new ArrayList<String>();
		for (Map<String, Object> report : serverList("mReports")) {
			assertEquals(pgid, report.get("xid"));
			assertEquals("pho", report.get("xtype"));
			assertEquals(reporter, report.get("uid"));
			reasons.add((String) report.get("reportReason"));
		}
		// Reports may be stored in any order, so both lists are sorted before they are compared.
		Collections.sort(reasons);
		List<String> want = Arrays.asList("色情", "盗用", "广告");
		Collections.sort(want);
		assertEquals(want, reasons);
		// The feedback screen finishes once its report has been sent.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return other.isFinishing();
			}
		});
	}

	@Test
	public void sharingAWorkToWeChatMomentsQZoneAndWeibo() throws Exception {
		register("13800000001", "阿明", "m");
		upload("分享我", "gam", 0, 1);
		// Nobody registers after 阿明, so he shares his own work.
		final WorksDetailActivity detail = openOnlyWork("阿明");
		// The cover is loaded first; sharing before it loads is the next test's case.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.network_imageview)).getDrawable() instanceof BitmapDrawable;
			}
		});
		String title = detail.getString(R.string.share_other_title);
		// The expected summary is the author's name followed by a fixed string resource.
		final String summary = "阿明" + detail.getString(R.string.share_other_summary);

		// btn_0 sends a WeChat session share with the title, the summary and a thumbnail.
		share(detail, R.id.btn_0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WXShareAPI.getLastRequest() != null && WXShareAPI.getLastRequest().scene == WXShareAPI.SCENE_SESSION;
			}
		});
		assertEquals(title, WXShareAPI.getLastRequest().title);
		assertEquals(summary, WXShareAPI.getLastRequest().description);
		assertNotNull(WXShareAPI.getLastRequest().thumbData);

		// btn_1 sends to the WeChat timeline, which uses the summary as its title.
		share(detail, R.id.btn_1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WXShareAPI.getLastRequest().scene == WXShareAPI.SCENE_TIMELINE;
			}
		});
		assertEquals(summary, WXShareAPI.getLastRequest().title);

		// The QZone share gives no request to poll, so the test waits on the share_picNum
		// analytics count; the shared picture must be a non-empty local file.
		final int shared = MobclickAgent.getEventCount("share_picNum");
		share(detail, R.id.btn_2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MobclickAgent.getEventCount("share_picNum") == shared + 1;
			}
		});
		Bundle qzone = QzoneShare.getLastShared();
		assertEquals(summary, qzone.getString("summary"));
		assertTrue(new File(qzone.getStringArrayList("imageUrl").get(0)).length() > 0);

		// Weibo gets a multi-message whose media title is the summary and whose link is the share
		// web page resource.
		share(detail, R.id.btn_3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WeiboShareSDK.getLastRequest() instanceof SendMultiMessageToWeiboRequest
						&& summary.equals(((SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest()).multiMessage.mediaObject.title);
			}
		});
		assertEquals(detail.getString(R.string.share_other_webpageUrl),
				((SendMultiMessageToWeiboRequest) WeiboShareSDK.getLastRequest()).multiMessage.mediaObject.actionUrl);
		// Weibo answers by starting its callback screen
		SinaShareTrsonActivity answer = Robolectric.buildActivity(SinaShareTrsonActivity.class, new Intent()).setup().get();
		// Weibo's callback screen with no error code toasts success, counts a second share and
		// finishes; with error code 1 it toasts a cancel.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(shared + 2, MobclickAgent.getEventCount("share_picNum"));
		assertTrue(answer.isFinishing());
		Robolectric.buildActivity(SinaShareTrsonActivity.class, new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 1)).setup();
		assertEquals("您取消了分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingBeforeTheCoverHasLoadedWaitsForIt() throws Exception {
		register("13800000001", "阿明", "m");
		upload("还没加载", "gam", 0, 1);
		final WorksDetailActivity detail = openOnlyWork("阿明");
		final ImageView cover = (ImageView) detail.findViewById(R.id.network_imageview);
		// Right after the screen opens, the cover has no drawable yet.
		assertNull(cover.getDrawable());
		// A default uncaught handler records any crash from another thread during the early share;
		// the finally block restores the previous handler so later tests are unaffected.
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crash[0] = e;
			}
		});
		// The last WeChat request is kept by identity: after a second's sleep it must still be the
		// same object, so the early share sent nothing.
		final WXShareAPI.Request last = WXShareAPI.getLastRequest();
		try {
			share(detail, R.id.btn_0);
			Thread.sleep(1000);
			assertNull(crash[0]);
			assertTrue(last == WXShareAPI.getLastRequest());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		// Once the cover has loaded, the same share does send a new request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cover.getDrawable() instanceof BitmapDrawable;
			}
		});
		share(detail, R.id.btn_0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WXShareAPI.getLastRequest() != last;
			}
		});
	}

	/** 更多, then 分享, then the target. */
	static void share(WorksDetailActivity detail, int target) {
		// In the first popup btn_0 is the share entry; the second popup holds the share targets.
		detail.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_0).performClick();
		popup().findViewById(target).performClick();
	}

	/**
	 * Tab 0 of the detail pager holds the comments.
	 */
	static ListView commentList(WorksDetailActivity detail) {
		return tabList(detail, 0);
	}

	/**
	 * The list is read from the view of the fragment the pager adapter gives for that position;
	 * both tabs use the list id discuss_signlist.
	 */
	static ListView tabList(WorksDetailActivity detail, int tab) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return (ListView) view.findViewById(R.id.discuss_signlist);
	}

	/**
	 * Names of the users who asked for more, read from tab 1; the result is empty while the list
	 * has no adapter.
	 */
	static List<String> askMoreNames(WorksDetailActivity detail) {
		ListView list = tabList(detail, 1);
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.may_username)).getText().toString());
		}
		return names;
	}

	/** The comments as the list shows them, each as "name message". */
	static List<String> comments(WorksDetailActivity detail) {
		ListView list = commentList(detail);
		List<String> rows = new ArrayList<String>();
		// A list with no adapter yet gives an empty result.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.rechargename)).getText() + " "
					+ ((TextView) row.findViewById(R.id.discussText)).getText());
		}
		return rows;
	}

	/**
	 * Polls until the comment rows match. If waitFor gives up with an AssertionError, assertEquals
	 * repeats the check so the failure shows both lists.
	 */
	static void waitForComments(final WorksDetailActivity detail, String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return want.equals(comments(detail));
				}
			});
		} catch (AssertionError e) {
			assertEquals(want, comments(detail));
		}
	}

	/**
	 * Tab titles as shown: the indicator's first child holds one TextView per tab, such as 评论：1
	 * then 求更多：1.
	 */
	static List<String> tabs(WorksDetailActivity detail) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.indicator)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}
}

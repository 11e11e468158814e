/*
 * Drives MainActivity under Robolectric against the server that ServerTestBase runs, checking tab
 * switching, the login prompt shown to logged-out users, press-back-twice to exit, the theme list,
 * the ranking tab, the daily reward, the upgrade check and tab selection from a new intent. Users
 * are made and logged in through HomeUsers before the activity is built, since the activity reads
 * the login state when it starts. Server replies arrive asynchronously, so tests poll with waitFor
 * until the list, dialog or toast appears, and clicks idle the main looper so their posted work
 * runs before assertions.
 */
package com.quariria.show.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.ServerTestBase;
import com.quariria.show.core.service.SService;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.login.LoginActivity;
import com.quariria.show.ui.activity.rank.AllRankActivity;
import com.quariria.show.ui.activity.search.SearchActivity;
import com.quariria.show.ui.activity.theme.WorksListTabActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.show.ui.fragment.ranking.BaseRankFragment;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MainActivityTest extends ServerTestBase {

	/** Index of the tab whose fragment is showing in the container (fragments are added in tab order). */
	private static int shownTab(MainActivity main) {
		// The visible child is taken as the shown fragment; the inner assertion fails if two are
		// visible, and -1 comes back when none is.
		ViewGroup container = (ViewGroup) main.findViewById(R.id.fragment_container);
		int shown = -1;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				assertEquals("one fragment showing", -1, shown);
				shown = i;
			}
		}
		return shown;
	}

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Runs the work the click posted, so the tab switch or dialog exists before the test
		// looks.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tabButtonsSwitchFragments() throws Exception {
		// A logged-in user is needed, since logged out the message and me buttons show a login
		// dialog instead of switching tabs.
		HomeUsers.logIn("13800000001", "tabber");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, shownTab(main));

		int[] buttons = { R.id.btn_main_rank, R.id.btn_main_msg, R.id.btn_main_me, R.id.btn_main_subject };
		// Tab index for each button above; ending on the subject button returns to tab 0.
		int[] tabs = { 1, 2, 3, 0 };
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(tabs[i], shownTab(main));
			assertTrue(main.findViewById(buttons[i]).isSelected());
		}
		// Only the last pressed button stays selected, so the me button is no longer selected.
		assertFalse(main.findViewById(R.id.btn_main_me).isSelected());
	}

	@Test
	public void loggedOutMsgMeAndCameraAskToLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.btn_main_msg, R.id.btn_main_me, R.id.btn_main_camera };
		// The camera button is tried with the two tabs, and each one must leave tab 0 showing once
		// its dialog is dismissed.
		for (int id : buttons) {
			click(main, id);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertNotNull(dialog.findViewById(R.id.btn_login_register));
			dialog.dismiss();
			assertEquals(0, shownTab(main));
		}
		assertTrue(main.findViewById(R.id.btn_main_subject).isSelected());

		// the dialog's phone login leads to LoginActivity
		click(main, R.id.btn_main_msg);
		// The dialog's phone login text starts LoginActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_txt).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first press only shows the toast and starts the window.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出U秀", ShadowToast.getTextOfLatestToast());

		// the window is measured in real time
		Thread.sleep(3100);
		// Sleeping 3.1 s lets the three-second window lapse, so this press counts as a first press
		// again; the next one, at once, finishes the activity.
		main.onBackPressed();
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void themeTabListsTheServersThemes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pull-to-refresh view wraps the ListView that holds the adapter.
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		// More than two rows means the server's themes have arrived beyond the two fixed rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		// pull label and search header, then one big theme (10002), the row of three (10003-10005)
		// and one row each for 10006-10008
		ListAdapter rows = list.getAdapter();
		assertEquals(2 + 5, rows.getCount());
		// View types of the five theme rows from position 2: 0 for the big theme, 1 for the row of
		// three, 2 for each single row.
		int[] kinds = { 0, 1, 2, 2, 2 };
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], rows.getItemViewType(2 + i));
		}

		// the search header opens SearchActivity
		rows.getView(1, null, list).performClick();
		Intent search = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// Building SearchActivity from the started intent confirms the screen it opens is titled
		// 搜索.
		SearchActivity searching = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		assertEquals("搜索", ((TextView) searching.findViewById(R.id.tv_main_title)).getText().toString());

		// the second picture of the row of three opens that theme's works
		View three = rows.getView(3, null, list);
		three.findViewById(R.id.row_three_Image_2).performClick();
		Intent works = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(WorksListTabActivity.class.getName(), works.getComponent().getClassName());
		// The theme's subject id travels as the subjectid extra, and WorksListTabActivity built
		// from that intent shows the theme's name as title.
		assertEquals("man", works.getStringExtra("subjectid"));
		WorksListTabActivity screen = Robolectric.buildActivity(WorksListTabActivity.class, works).setup().get();
		assertEquals("动漫", ((TextView) screen.findViewById(R.id.tv_main_title)).getText().toString());
	}

	@Test
	public void rowOfThreeWithTwoThemesHidesTheThirdPicture() throws Exception {
		// the server offers two of the three small themes
		Object api = ReflectionHelpers.getField(server, "mApi");
		List<Map<String, Object>> themes = ReflectionHelpers.getField(api, "mThemes");
		synchronized (api) {
			themes.removeIf(t -> "10005".equals(t.get("tid")));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 2);

		View two = list.getAdapter().getView(3, null, list);
		// With 10005 gone the row has two themes: the second picture stays and still opens its
		// theme, the third is GONE.
		assertEquals(View.VISIBLE, two.findViewById(R.id.row_three_Image_2).getVisibility());
		assertEquals(View.GONE, two.findViewById(R.id.row_three_Image_3).getVisibility());
		two.findViewById(R.id.row_three_Image_2).performClick();
		assertEquals("man", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("subjectid"));
	}

	@Test
	public void rankingTabShowsFourRankingsWithTheTopThreeOnTheHeader() throws Exception {
		long[] uids = new long[5];
		for (int i = 0; i < uids.length; i++) {
			// Five users, rank0 to rank4, with phone numbers 13800000100 to 13800000104.
			uids[i] = HomeUsers.register("1380000010" + i, "rank" + i).retData.uid;
		}
		// rank0 follows rank4, giving rank4 one fan, so rank4 leads the popularity page with 粉丝数:1
		// while every other page's values are 0 and list rank0 first.
		HomeUsers.follow(uids[0], uids[4]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_main_rank);
		// Fragments are added in tab order, so index 1 is the ranking fragment.
		Fragment ranking = main.getSupportFragmentManager().getFragments().get(1);
		// The indicator's first child holds the four page titles as TextViews.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ranking.getView().findViewById(R.id.indicator)).getChildAt(0);

		String[] titles = { "魅力榜", "富豪榜", "人气榜", "等级榜" };
		String[] first = { "rank0", "rank0", "rank4", "rank0" };
		String[] value = { "魅力值:0", "土豪值:0", "粉丝数:1", "等级:0" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			tabs.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper();
			final BaseRankFragment page = (BaseRankFragment) ranking.getChildFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.viewpager + ":" + i);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Of the five users, three sit on the header, so the page is loaded when its
					// adapter holds the remaining two.
					return page.mCharmAdapter.getCount() == 2;
				}
			});
			// ranks 1 to 3 on the header, 4 and 5 in the grid below its row of three cells
			assertEquals(first[i], page.tVLev1Name.getText().toString());
			assertEquals(value[i], page.tVLev1Value.getText().toString());
			assertEquals(View.VISIBLE, page.mHeaderView.findViewById(R.id.layout_charm_top_3).getVisibility());
			assertEquals(3 + 2, page.mGridView.getRefreshableView().getAdapter().getCount());

			// 总榜 opens the all-time ranking of the page showing
			ranking.getView().findViewById(R.id.rl_title_bar_right).performClick();
			Intent all = Shadows.shadowOf(main).getNextStartedActivity();
			assertEquals(AllRankActivity.class.getName(), all.getComponent().getClassName());
			assertEquals(i, all.getIntExtra("extra_ranking_page_index", -1));
			// Only the charm page's all-time screen is built, to check its title.
			if (i == 0) {
				AllRankActivity charm = Robolectric.buildActivity(AllRankActivity.class, all).setup().get();
				assertEquals("魅力总榜", ((TextView) charm.findViewById(R.id.tv_main_title)).getText().toString());
			}
		}
	}

	@Test
	public void loggedInUserClaimsTheDailyRewardOnceAndTheServiceStarts() throws Exception {
		HomeUsers.logIn("13800000002", "daily");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Building the activity as a logged-in user starts SService.
		Intent service = Shadows.shadowOf(main).getNextStartedService();
		assertEquals(SService.class.getName(), service.getComponent().getClassName());

		// The reward dialog is recognised by its ok button, since other dialogs may show first.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_incent_ok) != null;
			}
		});
		Dialog reward = ShadowDialog.getLatestDialog();
		assertEquals("第一天\n20银币", ((TextView) reward.findViewById(R.id.tv_incent_1)).getText().toString());
		// Pressing ok closes the dialog, and the claim's success arrives later as a toast.
		reward.findViewById(R.id.btn_incent_ok).performClick();
		assertFalse(reward.isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "领取奖励成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// the same day the app asks no more
		ShadowDialog.reset();
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) again.findViewById(R.id.list_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void qqLoginFromTheLoginDialogBringsTheDailyReward() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btn_main_me);
		// Logged out, the me button shows the login dialog, whose QQ button starts the login.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_qq).performClick();
		// the login posts a RewardEvent: MainActivity logs in again by openid and offers the reward
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d.isShowing() && d.findViewById(R.id.btn_incent_ok) != null;
			}
		});
		// The login state is set by the time the reward dialog shows.
		assertTrue(ConfigDao.getInstance().isLogin());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_incent_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "领取奖励成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Now logged in, the me button switches straight to tab 3 with no login dialog.
		click(main, R.id.btn_main_me);
		assertEquals(3, shownTab(main));
	}

	@Test
	public void upgradeCheckAsksOnlyWhenTheServersVersionIsNewer() throws Exception {
		// the server's version 1 is the app's own
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		// Matching versions bring no upgrade dialog, checked once the theme list shows the
		// activity's startup has answered.
		assertNull(ShadowDialog.getLatestDialog());

		// Lowering the installed versionCode to 0 makes the server's 1 newer; a freshly built
		// activity checks again and shows the upgrade dialog.
		Shadows.shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 0;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertTrue(upgrade.isShowing());
		assertEquals("发现新版本，建议更新后使用", ((TextView) upgrade.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("确定", ((TextView) upgrade.findViewById(R.id.btn_common_right)).getText().toString());
	}

	@Test
	public void newIntentWithTabIndexSelectsThatTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// A new intent carrying main_tab_index 1 selects the ranking tab and its button.
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("main_tab_index", 1));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shownTab(main));
		assertTrue(main.findViewById(R.id.btn_main_rank).isSelected());

		// without an index the tab stays
		controller.newIntent(new Intent(main, MainActivity.class));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shownTab(main));
	}
}

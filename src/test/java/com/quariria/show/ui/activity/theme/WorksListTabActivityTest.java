/*
 * Checks a theme's works list opened from the main screen's theme tab: its newest and hottest
 * grids, the gender filter in the title bar popup, and that the filter still reaches both grids
 * after the activity is recreated. Users and works come from the base class helpers, so the user
 * who registered last uploads next.
 */
package com.quariria.show.ui.activity.theme;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.GridView;

import com.quariria.show.controller.WorksContrller;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

public class WorksListTabActivityTest extends WorksTestBase {

	@Test
	public void themesWorksNewestAndHottestFilteredByGender() throws Exception {
		register("13800000001", "阿明", "m");
		String older = upload("男生的作品", "gam", 0, 1);
		register("13800000002", "小红", "g");
		// gam-mei lists under the same theme as gam but dou does not, so theme 0 shows two works.
		upload("女生的作品", "gam-mei", 0, 2);
		upload("别的主题", "dou", 0, 1);
		// 小红's ask-more ranks the older work first in the hot grid, while the newest grid puts
		// 小红's later upload first.
		Reply reply = new Reply();
		new WorksContrller().reqAskMore(older, reply);
		reply.await();

		WorksListTabActivity works = openTheme(0);
		assertEquals("游戏", text(works, R.id.tv_main_title));
		final GridView latest = grid(works, 0);
		final GridView hot = grid(works, 1);
		waitForNames(latest, "小红", "阿明");
		waitForNames(hot, "阿明", "小红");

		// In the filter popup, btn_1 keeps men's works and marks the title, btn_2 keeps women's,
		// btn_3 cancels with no new list request, and btn_0 shows all and clears the mark.
		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		waitForNames(latest, "阿明");
		waitForNames(hot, "阿明");
		assertEquals("筛选(男)", text(works, R.id.tv_title_bar_right));

		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_2).performClick();
		waitForNames(latest, "小红");
		waitForNames(hot, "小红");

		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_3).performClick();
		assertEquals("cancel keeps the filter", 0, requestsInFlight("theme/getthemetype"));

		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_0).performClick();
		waitForNames(latest, "小红", "阿明");
		assertEquals("筛选", text(works, R.id.tv_title_bar_right));
	}

	@Test
	public void theFilterReachesTheShownListsAfterTheScreenIsRecreated() throws Exception {
		register("13800000001", "阿明", "m");
		upload("男生的作品", "gam", 0, 1);
		register("13800000002", "小红", "g");
		upload("女生的作品", "gam", 0, 1);
		// The grids are read from the rebuilt pager's child views, and the filter set after
		// recreate must reach both.
		ActivityController<WorksListTabActivity> controller = Robolectric.buildActivity(WorksListTabActivity.class,
				openTheme(0).getIntent()).setup();
		controller.recreate();
		WorksListTabActivity works = controller.get();
		ViewGroup pager = (ViewGroup) works.findViewById(R.id.viewpager);
		assertEquals(2, pager.getChildCount());
		final GridView first = ((PullToRefreshGridView) pager.getChildAt(0).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		final GridView second = ((PullToRefreshGridView) pager.getChildAt(1).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(first).size() == 2 && names(second).size() == 2;
			}
		});

		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		waitForNames(first, "阿明");
		waitForNames(second, "阿明");
	}
}

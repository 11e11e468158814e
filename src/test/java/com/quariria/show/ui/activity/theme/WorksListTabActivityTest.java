package com.quariria.show.ui.activity.theme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.controller.WorksContrller;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class WorksListTabActivityTest extends WorksTestBase {

	@Test
	public void themesWorksNewestAndHottestFilteredByGender() throws Exception {
		register("13800000001", "阿明", "m");
		String older = upload("男生的作品", "gam", 0, 1);
		register("13800000002", "小红", "g");
		upload("女生的作品", "gam-mei", 0, 2);
		upload("别的主题", "dou", 0, 1);
		Reply reply = new Reply();
		new WorksContrller().reqAskMore(older, reply);
		reply.await();

		WorksListTabActivity works = openTheme(0);
		assertEquals("游戏", ((TextView) works.findViewById(R.id.tv_main_title)).getText().toString());
		final GridView latest = grid(works, 0);
		final GridView hot = grid(works, 1);
		waitForNames(latest, "小红", "阿明");
		waitForNames(hot, "阿明", "小红");
		View first = latest.getAdapter().getView(0, null, latest);
		assertEquals("2", ((TextView) first.findViewById(R.id.tv_lookpic_photocound)).getText().toString());

		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_1).performClick();
		waitForNames(latest, "阿明");
		waitForNames(hot, "阿明");
		assertEquals("筛选(男)", ((TextView) works.findViewById(R.id.tv_title_bar_right)).getText().toString());

		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_2).performClick();
		waitForNames(latest, "小红");
		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_3).performClick();
		assertEquals("cancel keeps the filter", 0, requestsInFlight("theme/getthemetype"));

		works.findViewById(R.id.rl_title_bar_right).performClick();
		popup().findViewById(R.id.btn_0).performClick();
		waitForNames(latest, "小红", "阿明");
		assertEquals("筛选", ((TextView) works.findViewById(R.id.tv_title_bar_right)).getText().toString());
	}

	/** MainActivity's theme tab: clicks the theme at adapter position, builds the works list it starts. */
	static WorksListTabActivity openTheme(int position) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		ListAdapter adapter = list.getAdapter();
		int row = position + list.getHeaderViewsCount();
		adapter.getView(row, null, list).findViewById(R.id.network_imageview).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(WorksListTabActivity.class, next).setup().get();
	}

	static GridView grid(WorksListTabActivity works, int tab) {
		ViewPager pager = (ViewPager) works.findViewById(R.id.viewpager);
		View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return ((PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** Names of the works' authors as the grid shows them. */
	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, grid);
			names.add(((TextView) item.findViewById(R.id.civ_lookpic_name)).getText().toString());
		}
		return names;
	}

	static void waitForNames(final GridView grid, String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return want.equals(names(grid));
				}
			});
		} catch (AssertionError e) {
			assertEquals(want, names(grid));
		}
	}
}

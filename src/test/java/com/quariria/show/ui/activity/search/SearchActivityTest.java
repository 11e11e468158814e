/*
 * Exercises SearchActivity reached from a header of MainActivity's theme list. Users and works are
 * created, a keyword is typed and the search button pressed, and results are read from the user
 * list and from the works grid on the pager's second page. The tests cover the follow button,
 * opening a work, the no-result state, a reused row for a user without an avatar, and searching
 * after recreation. mSearch and mSearchController hold the screen the helpers act on, so they must
 * be replaced when the activity is recreated.
 */
package com.quariria.show.ui.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.MainApp;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.theme.WorksDetailActivity;
import com.quariria.show.ui.activity.theme.WorksTestBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class SearchActivityTest extends WorksTestBase {

	@Test
	public void searchingUsersAndWorksByKeyword() throws Exception {
		register("13800000001", "阿明", "m");
		upload("海边的cos", "gam", 0, 1);
		register("13800000002", "小明", "m");
		register("13800000003", "小红", "g");
		upload("小红的日常", "mei", 0, 1);
		SearchActivity search = openSearch();

		search("");
		// Checked right away, since nothing should be queued for an empty keyword.
		assertEquals("an empty keyword is not searched", 0, requestsInFlight("uspgu/getSearch"));

		search("明");
		// 明 matches two user names, in order, plus one work. Each user row is built fresh through
		// the adapter, so its text is read without layout.
		final ListView users = (ListView) search.findViewById(R.id.discuss_signlist);
		final GridView works = worksGrid(search);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return users(users).equals(Arrays.asList("阿明 关注", "小明 关注")) && works.getAdapter().getCount() == 1;
			}
		});
		assertEquals(View.GONE, search.findViewById(R.id.ivNoResult).getVisibility());

		// Following from a freshly built row updates the adapter: the first row's button turns to
		// 取消关注 while the second stays unchanged.
		users.getAdapter().getView(0, null, users).findViewById(R.id.follow_button).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return users(users).equals(Arrays.asList("阿明 取消关注", "小明 关注"));
			}
		});
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		works.getAdapter().getView(0, null, works).findViewById(R.id.iv_work_pic).performClick();
		// Clicking the work's picture starts WorksDetailActivity, built here from the Intent the
		// search screen started.
		WorksDetailActivity detail = Robolectric.buildActivity(WorksDetailActivity.class, nextStarted(search)).setup().get();
		assertEquals("海边的cos", text(detail, R.id.describe));

		search("没有这个");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// mSearch is the same instance as search here.
				return mSearch.findViewById(R.id.ivNoResult).getVisibility() == View.VISIBLE;
			}
		});
		// With no match, the no-result image shows and the pager is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.viewpager).getVisibility());
	}

	@Test
	public void aUserWithoutAvatarShowsNoneInTheRowReused() throws Exception {
		// An 8 by 8 PNG written to the cache dir serves as the first user's avatar, registered
		// through LoginController directly.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		File avatar = File.createTempFile("avatar", ".png", MainApp.getContext().getCacheDir());
		FileOutputStream out = new FileOutputStream(avatar);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// A one-slot array lets the lambda hand its reply out, and the poll waits on it.
		final Object[] reply = new Object[1];
		new LoginController().reqRegister("阿明", "m", PASSWORD, "13800000001", "1234", LoginController.URegeditType.TYPE_USHOW,
				avatar.getAbsolutePath(), data -> reply[0] = data);
		waitFor(() -> reply[0] != null);
		register("13800000002", "小明", "m");
		SearchActivity search = openSearch();
		final ListView users = (ListView) search.findViewById(R.id.discuss_signlist);

		search("阿明");
		waitFor(() -> users.getChildCount() == 1 && "阿明".equals(name(users.getChildAt(0))));
		// The second search reuses the single child row, and a user without an avatar must leave
		// the image URL null rather than keep the first user's.
		search("小明");
		waitFor(() -> users.getChildCount() == 1 && "小明".equals(name(users.getChildAt(0))));
		assertNull(((NetworkImageView) users.getChildAt(0).findViewById(R.id.avtar_user_image)).getImageURL());
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.rechargename)).getText().toString();
	}

	@Test
	public void searchingAfterTheScreenIsRecreated() throws Exception {
		register("13800000001", "阿明", "m");
		upload("海边的cos", "gam", 0, 1);
		register("13800000003", "小红", "g");
		openSearch();
		// recreate builds a new activity instance, so mSearch is replaced before search() types
		// into it.
		mSearchController.recreate();
		mSearch = mSearchController.get();

		search("明");
		final ListView users = (ListView) mSearch.findViewById(R.id.discuss_signlist);
		// The grid is found through the activity's view tree rather than through the pager lookup
		// in worksGrid.
		final GridView works = ((PullToRefreshGridView) mSearch.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return users(users).equals(Arrays.asList("阿明 关注")) && works.getAdapter().getCount() == 1;
			}
		});
	}

	/**
	 * The screen that search() acts on; openSearch sets it and the recreation test replaces it.
	 */
	private SearchActivity mSearch;
	private ActivityController<SearchActivity> mSearchController;

	/** The theme tab's search header opens the search screen. */
	private SearchActivity openSearch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView themes = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		// Builds every header view the list's adapter supplies and clicks those with a listener;
		// the one that opens search starts the Intent read by nextStarted.
		for (int i = 0; i < themes.getHeaderViewsCount(); i++) {
			View header = themes.getAdapter().getView(i, null, themes);
			if (header.hasOnClickListeners()) {
				header.performClick();
			}
		}
		mSearchController = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup();
		mSearch = mSearchController.get();
		return mSearch;
	}

	private void search(String keyword) {
		((EditText) mSearch.findViewById(R.id.etSearch)).setText(keyword);
		mSearch.findViewById(R.id.btnSearch).performClick();
	}

	public static GridView worksGrid(SearchActivity search) {
		ViewPager pager = (ViewPager) search.findViewById(R.id.viewpager);
		// Page 1 of the pager holds the works fragment, and its pull-to-refresh grid wraps the
		// GridView returned.
		View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		return ((PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** Each user row as "name follow-button". */
	static List<String> users(ListView users) {
		List<String> rows = new ArrayList<String>();
		// A null adapter before any search gives an empty list. Rows are inflated fresh with
		// getView, so items off screen are included.
		for (int i = 0; users.getAdapter() != null && i < users.getAdapter().getCount(); i++) {
			View row = users.getAdapter().getView(i, null, users);
			rows.add(((TextView) row.findViewById(R.id.rechargename)).getText() + " "
					+ ((TextView) row.findViewById(R.id.follow_button)).getText());
		}
		return rows;
	}
}

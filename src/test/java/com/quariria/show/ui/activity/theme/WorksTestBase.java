package com.quariria.show.ui.activity.theme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quariria.show.MainApp;
import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.UploadController;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.pay.PayController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.net.Config;
import com.quariria.show.core.net.NetManager;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.UploadEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.ushow.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Users and works for the works tests, made through the app's own controllers against the server;
 * the user last registered or logged in is the app's logged-in user.
 */
public abstract class WorksTestBase extends ServerTestBase {

	protected static final String PASSWORD = "secret";

	protected RegisterEntity register(String phone, String uname, String usex) throws Exception {
		Reply reply = new Reply();
		new LoginController().reqRegister(uname, usex, PASSWORD, phone, "1234", LoginController.URegeditType.TYPE_USHOW, null, reply);
		return loggedIn(reply.await());
	}

	protected RegisterEntity login(String phone) throws Exception {
		Reply reply = new Reply();
		new LoginController().reqLogin(phone, PASSWORD, reply);
		return loggedIn(reply.await());
	}

	private RegisterEntity loggedIn(Object data) {
		RegisterEntity user = (RegisterEntity) data;
		// A failed call fails the test with the server's message.
		assertEquals(user.message, "success", user.status);
		// as LoginActivity keeps a phone login
		ConfigDao.getInstance().setUserInfo(user);
		ConfigDao.getInstance().setLoginType("10");
		ConfigDao.getInstance().setUserPwd(PASSWORD);
		return user;
	}

	/** Uploads a work of the logged-in user with the given number of small PNG pictures; returns its pgid. */
	@SuppressWarnings("unchecked")
	protected String upload(String summary, String pgtype, int charm, int pictures) throws Exception {
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < pictures; i++) {
			// Each picture is 64×48, red or blue by index, so neighbouring pictures differ.
			Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(i % 2 == 0 ? Color.RED : Color.BLUE);
			// Written to the app's cache dir; the upload takes file paths.
			File file = File.createTempFile("pic", ".png", MainApp.getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			files.add(file.getAbsolutePath());
		}
		Reply reply = new Reply();
		new UploadController().uploadPhotoList(summary, pgtype, charm, files, reply);
		CommResEntity<UploadEntity> entity = (CommResEntity<UploadEntity>) reply.await();
		assertEquals(entity.message, "success", entity.status);
		return entity.retData.pgid;
	}

	/** Credits gold to the logged-in user as a paid recharge's notice does, then logs in again to show it. */
	protected void rechargedGold(String phone, int gold) throws Exception {
		Reply reply = new Reply();
		// The notice credits the logged-in user. Logging in again is needed because the app keeps
		// the gold it read at login.
		new PayController().reqNotifyGoldPayResult(String.valueOf(gold), reply);
		assertEquals("success", ((BaseEntity) reply.await()).status);
		login(phone);
	}

	/** Opens a month of VIP for the logged-in user as a paid VIP order's notice does, then logs in again. */
	protected void openedVip(String phone) throws Exception {
		Reply reply = new Reply();
		new PayController().reqNotifyVIPPayResult("1", reply);
		assertEquals("success", ((BaseEntity) reply.await()).status);
		login(phone);
	}

	/** MainActivity's theme tab: clicks the theme at adapter position, builds the works list it starts. */
	protected static WorksListTabActivity openTheme(int position) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_view)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		ListAdapter adapter = list.getAdapter();
		// The list has header views, so the adapter row is the theme position plus their count.
		int row = position + list.getHeaderViewsCount();
		adapter.getView(row, null, list).findViewById(R.id.network_imageview).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(WorksListTabActivity.class, next).setup().get();
	}

	protected static GridView grid(WorksListTabActivity works, int tab) {
		ViewPager pager = (ViewPager) works.findViewById(R.id.viewpager);
		View view = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return ((PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** Names of the works' authors as the grid shows them. */
	protected static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		// A grid without an adapter gives no names instead of failing, so waiting can start before
		// it is set.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, grid);
			names.add(((TextView) item.findViewById(R.id.civ_lookpic_name)).getText().toString());
		}
		return names;
	}

	protected static void waitForNames(final GridView grid, String... expected) throws Exception {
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

	/** Clicks the work at index of the grid and builds the detail screen the list starts. */
	protected static WorksDetailActivity openWork(Activity from, GridView grid, int index) throws Exception {
		grid.getAdapter().getView(index, null, grid).findViewById(R.id.iv_lookpic_top).performClick();
		return Robolectric.buildActivity(WorksDetailActivity.class, nextStarted(from)).setup().get();
	}

	/** From the theme tab, opens the only work of the first theme, by author. */
	protected static WorksDetailActivity openOnlyWork(String author) throws Exception {
		WorksListTabActivity works = openTheme(0);
		GridView latest = grid(works, 0);
		waitForNames(latest, author);
		return openWork(works, latest, 0);
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so it is kept here and returned once
				// found.
				next[0] = Shadows.shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A list the server keeps that no action reads back (e.g. "mReports"), a map per row. */
	@SuppressWarnings("unchecked")
	protected List<Map<String, Object>> serverList(String name) throws Exception {
		// Reads the named list of the server's mApi state by reflection. It is copied while
		// holding the state's monitor, so the caller iterates a snapshot.
		Field api = server.getClass().getDeclaredField("mApi");
		api.setAccessible(true);
		Object state = api.get(server);
		Field list = state.getClass().getDeclaredField(name);
		list.setAccessible(true);
		synchronized (state) {
			return new ArrayList<Map<String, Object>>((List<Map<String, Object>>) list.get(state));
		}
	}

	/** The content of the popup shown last. */
	protected static View popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** How many of the app's requests to the action are queued or running, unanswered. */
	protected static int requestsInFlight(final String action) {
		final int[] count = new int[1];
		// The filter always returns false, so cancelAll only visits the queued and running
		// requests and cancels none. Matching is by URL prefix, the base URL plus the action.
		NetManager.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				if (request.getUrl().startsWith(Config.getBaseUrl() + action)) {
					count[0]++;
				}
				return false;
			}
		});
		return count[0];
	}

	/**
	 * One Reply per request: once done it stays done, so each call needs a new one. The fields are
	 * volatile because the callback and await need not run on the same thread.
	 */
	protected static class Reply implements SimpleCallback {
		private volatile boolean mDone;
		private volatile Object mData;

		@Override
		public void onCallback(Object data) {
			// mData is written before mDone, so once await sees done it also sees the data, which
			// may be null.
			mData = data;
			mDone = true;
		}

		Object await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return mDone;
				}
			});
			return mData;
		}
	}
}

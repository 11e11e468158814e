/*
 * Drives the pull-to-refresh list, the header grid and the swipe-menu list with synthetic finger
 * touches, on a test activity the views fill. The touch helpers send down, ten evenly spaced moves
 * and up to the view's dispatchTouchEvent, then run pending main-looper work for a second so
 * animations and posted clicks finish. The assertions check positions as the widgets report them:
 * header rows shift adapter positions, and an open swipe menu swallows the next tap.
 */
package com.quariria.show.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.ui.adapter.ranking.HeaderGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshHeaderGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenu;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenuCreator;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenuItem;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The list views as the screens use them, touched as a finger would (screen 320 x 470). */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own activity and click
	 * list.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	/** Positions given to onItemClick. */
	private final List<Integer> mClicks = new ArrayList<Integer>();
	/**
	 * Collects the position argument of every onItemClick, in order.
	 */
	private final AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mClicks.add(position);
		}
	};

	private static void touch(View target, int action, float x, float y) {
		// Down time and event time are both "now"; the event is recycled once dispatched.
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		target.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A finger drag from (x1, y1) to (x2, y2), then lifted; what it sets off is run and laid out. */
	private static void drag(View target, float x1, float y1, float x2, float y2) {
		touch(target, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			// The tenth move lands exactly on the end point. For example, x from 300 to 50 goes
			// 275, 250, … 50.
			touch(target, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(target, MotionEvent.ACTION_UP, x2, y2);
		// Runs up to one second of delayed main-looper tasks, such as scroll-back animations and
		// posted clicks.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void tap(View target, float x, float y) {
		// A tap is a drag of zero length, so it gets the same down, moves, up and settling time.
		drag(target, x, y, x, y);
	}

	private ArrayAdapter<String> rows(int count) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			rows.add("row " + i);
		}
		// Each row uses the platform's simple_list_item_1 layout, a TextView whose id is text1.
		return new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, rows);
	}

	private void show(View view) {
		mActivity.setContentView(view);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullListRowZeroIsPositionOne() {
		PullToRefreshListView p = new PullToRefreshListView(mActivity);
		ArrayAdapter<String> adapter = rows(3);
		p.setAdapter(adapter);
		p.setOnItemClickListener(mClickListener);
		show(p);
		ListView list = p.getRefreshableView();
		// The list has one header, the refresh label, so adapter row 0 sits at list position 1.
		// Its child index is that position minus the first visible position.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals(adapter.getItem(0), list.getAdapter().getItem(1));

		View row0 = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("row 0", ((TextView) row0).getText().toString());
		tap(p, 50, row0.getTop() + 10);
		// The listener receives 1, the list position including the header, not the adapter index
		// 0.
		assertEquals(Arrays.asList(1), mClicks);
	}

	@Test
	public void pullDownAtTheTopAndUpAtTheBottomReachTheListener() {
		PullToRefreshListView p = new PullToRefreshListView(mActivity);
		p.setAdapter(rows(3));
		final int[] pulls = new int[2];
		p.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulls[0]++;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulls[1]++;
			}
		});
		show(p);
		View label = p.getRefreshableView().getChildAt(0);

		// A 50 px pull stays under the refresh threshold, so no callback runs.
		drag(p, 100, 100, 100, 150);
		assertEquals(0, pulls[0] + pulls[1]);

		// A 350 px pull at the top starts pull-down refresh. The header label keeps a height while
		// refreshing and collapses to 0 after onRefreshComplete.
		drag(p, 100, 100, 100, 450);
		assertEquals(1, pulls[0]);
		assertTrue(label.getHeight() > 0);
		p.onRefreshComplete();
		ShadowLooper.idleMainLooper();
		assertEquals(0, label.getHeight());

		// Three rows fit on screen, so the list is also at its bottom, and an upward drag starts
		// pull-up refresh. That pull scrolls the whole widget, and onRefreshComplete returns it to
		// 0 without waiting on the looper.
		drag(p, 100, 450, 100, 100);
		assertEquals(1, pulls[1]);
		assertNotEquals(0, p.getScrollY());
		p.onRefreshComplete();
		assertEquals(0, p.getScrollY());
		assertEquals(1, pulls[0]);
	}

	@Test
	public void headerGridItemsStartAfterTheHeaderRow() {
		PullToRefreshHeaderGridView p = new PullToRefreshHeaderGridView(mActivity);
		HeaderGridView grid = p.getRefreshableView();
		TextView header = new TextView(mActivity);
		header.setText("top three");
		header.setHeight(120);
		grid.addHeaderView(header);
		p.setAdapter(rows(10));
		p.setOnItemClickListener(mClickListener);
		show(p);

		// Thirteen positions for ten items: the header fills a row of three positions. The two
		// fillers beside it are disabled, and item 0 starts at position 3.
		assertEquals(3 + 10, grid.getAdapter().getCount());
		assertFalse(grid.getAdapter().isEnabled(2));
		assertEquals("row 0", grid.getAdapter().getItem(3));
		// The header spans the grid's full width, and the items start below it.
		assertEquals(grid.getWidth(), ((View) header.getParent()).getWidth());
		assertTrue(grid.getChildAt(3).getTop() >= header.getBottom());

		// y = 60 is inside the 120 px header on its right side, where a disabled filler lies, so
		// no click is reported.
		tap(p, grid.getWidth() - 10, 60);
		assertTrue(mClicks.isEmpty());
		View cell = grid.getChildAt(4);
		tap(p, cell.getLeft() + 10, cell.getTop() + 10);
		// Child 4 is item 1, and the click reports the grid position 4.
		assertEquals(Arrays.asList(4), mClicks);
	}

	@Test
	public void swipeMenuOpensOnItsRowAndReportsTheAdaptersPosition() {
		SwipeMenuListView list = new SwipeMenuListView(mActivity);
		list.setAdapter(rows(5));
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem delete = new SwipeMenuItem(mActivity);
				delete.setBackground(new ColorDrawable(0xFFF93F25));
				// The menu is 120 px wide, so an open row is shifted left by exactly 120.
				delete.setWidth(120);
				menu.addMenuItem(delete);
			}
		});
		final List<Integer> menuClicks = new ArrayList<Integer>();
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				menuClicks.add(position);
				menuClicks.add(index);
				return false;
			}
		});
		list.setOnItemClickListener(mClickListener);
		show(list);
		View row1 = list.getChildAt(1);
		View content1 = row1.findViewById(android.R.id.text1);
		float y1 = row1.getTop() + 10;
		float y3 = list.getChildAt(3).getTop() + 10;

		// A left swipe of 250 px on row 1 opens its menu without reporting an item click.
		drag(list, 300, y1, 50, y1);
		assertEquals(-120, content1.getTranslationX(), 0);
		assertTrue(mClicks.isEmpty());
		// x = 260 is inside the menu area (from 320 − 120 = 200 to 320). The listener gets row 1
		// and menu index 0, and afterwards the row is back at 0.
		tap(list, 260, y1);
		assertEquals(Arrays.asList(1, 0), menuClicks);
		assertEquals(0, content1.getTranslationX(), 0);

		// with a menu open, a tap elsewhere only closes it
		drag(list, 300, y1, 50, y1);
		// The first tap elsewhere only closes the open menu. Row 3 is reported only on the next
		// tap.
		tap(list, 100, y3);
		assertEquals(0, content1.getTranslationX(), 0);
		assertTrue(mClicks.isEmpty());
		tap(list, 100, y3);
		assertEquals(Arrays.asList(3), mClicks);
	}
}

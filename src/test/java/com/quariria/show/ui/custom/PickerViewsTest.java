/*
 * Checks the area wheel and the tab row over a ViewPager. The wheel is driven by timed drags and
 * by stepping its scroll animation by hand. Its change listener must report every single step and
 * ignore repeats and out-of-range items. The tab row must follow the pager both ways, forward page
 * changes to its own listener, and show changed titles once notified. Timestamps are set per
 * event, so the wheel sees a slow, controlled gesture.
 */
package com.quariria.show.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.custom.wheelcity.AddressData;
import com.quariria.show.ui.custom.wheelcity.OnWheelChangedListener;
import com.quariria.show.ui.custom.wheelcity.WheelView;
import com.quariria.show.ui.custom.wheelcity.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The area wheel and the pager's tab row, as the profile and ranking screens use them. */
@RunWith(RobolectricTestRunner.class)
public class PickerViewsTest {

	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void touch(View target, int action, long downTime, long time, float y) {
		// x is fixed at 100. Down time and event time are passed separately so the wheel can
		// compute speed from them.
		MotionEvent ev = MotionEvent.obtain(downTime, time, action, 100, y, 0);
		target.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A slow drag from y1 to y2, held still before it is lifted, so it does not fling. */
	private static void drag(View target, float y1, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(target, MotionEvent.ACTION_DOWN, down, down, y1);
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart cover the distance in 200 ms.
			touch(target, MotionEvent.ACTION_MOVE, down, down + 20 * i, y1 + (y2 - y1) * i / 10);
		}
		// Holding still until 900 ms brings the measured speed near zero before the lift at 1000
		// ms, so the wheel settles instead of flinging.
		touch(target, MotionEvent.ACTION_MOVE, down, down + 900, y2);
		touch(target, MotionEvent.ACTION_UP, down, down + 1000, y2);
	}

	/** Lets the wheel's scroll animation run out. */
	private static void settle(WheelView wheel) {
		// Runs 100 steps of 20 ms, two seconds in all, and calls computeScroll each step to
		// advance the animation.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			wheel.computeScroll();
		}
	}

	@Test
	public void wheelTellsItsListenersOfEveryChange() {
		WheelView wheel = new WheelView(mActivity, null);
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// With no adapter yet, setting the item changes nothing and reports nothing.
		wheel.setCurrentItem(1);
		assertTrue(changes.isEmpty());

		wheel.setVisibleItems(3);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(mActivity, AddressData.PROVINCES));
		// Only the first call moves 0 to 1. The repeat reports nothing, and PROVINCES.length is
		// one past the last index, so it is ignored and the item stays 1.
		wheel.setCurrentItem(1);
		wheel.setCurrentItem(1);
		wheel.setCurrentItem(AddressData.PROVINCES.length);
		assertEquals(Arrays.asList("0>1"), changes);
		assertEquals(1, wheel.getCurrentItem());

		FrameLayout frame = new FrameLayout(mActivity);
		frame.addView(wheel, new FrameLayout.LayoutParams(300, FrameLayout.LayoutParams.WRAP_CONTENT));
		mActivity.setContentView(frame);
		ShadowLooper.idleMainLooper();
		// Three items are visible, so one row is a third of the wheel's measured height.
		float row = wheel.getHeight() / 3f;
		float centre = wheel.getHeight() / 2f;

		// dragged up by a little more than two rows, it settles two items on, one step at a time
		drag(wheel, centre, centre - 2.1f * row);
		settle(wheel);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals(Arrays.asList("0>1", "1>2", "2>3"), changes);

		// a tap on the row below the centre moves to it
		drag(wheel, centre + row, centre + row);
		settle(wheel);
		assertEquals(4, wheel.getCurrentItem());
		assertEquals("3>4", changes.get(changes.size() - 1));
	}

	@Test
	public void tabIndicatorFollowsThePager() {
		final String[] titles = { "魅力榜", "富豪榜", "人气榜" };
		// The titles are read from the array on every call, so changing an element later changes
		// the page title.
		final PagerAdapter adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(mActivity);
				page.setText(titles[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		LinearLayout screen = new LinearLayout(mActivity);
		screen.setOrientation(LinearLayout.VERTICAL);
		TabPageIndicator indicator = new TabPageIndicator(mActivity);
		ViewPager pager = new ViewPager(mActivity);
		screen.addView(indicator);
		screen.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
		mActivity.setContentView(screen);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		ShadowLooper.idleMainLooper();

		// The indicator's first child holds one tab view per page, in page order.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertEquals("人气榜", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		// Clicking a tab switches the pager, and the selection marker moves with it.
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		final List<Integer> selected = new ArrayList<Integer>();
		// The listener is set on the indicator, which passes the pager's page changes on. Only the
		// change made after registration (to 1) is recorded.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		pager.setCurrentItem(1);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(2).isSelected());
		assertEquals(Arrays.asList(1), selected);

		// a changed title shows once the indicator is told, on the same tab
		titles[0] = "作品 3";
		// notifyDataSetChanged rebuilds the tabs from the adapter's titles and keeps the current
		// tab (1) selected.
		indicator.notifyDataSetChanged();
		assertEquals("作品 3", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertTrue(tabs.getChildAt(1).isSelected());
	}
}

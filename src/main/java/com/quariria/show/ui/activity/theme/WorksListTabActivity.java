/*
 * Shows the works of one subject in two swipeable tabs, 最新 and 最热, with one list fragment for each
 * sort ("new" and "hot"). Both fragments get the subject id from the "subjectid" extra. A gender
 * popup is opened from the right top-bar button, and its choice refreshes both fragments with the
 * same filter. The page adapter keeps the two fragment fields pointing at the fragments the pager
 * actually shows, so the filter reaches them.
 */
package com.quariria.show.ui.activity.theme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.GenderPopupWindow;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.fragment.works.WorksListFragment;
import com.quariria.ushow.R;

/**
 * <p>
 * 作品列表
 * </p>
 */
public class WorksListTabActivity extends BaseActivity {

	/**
	 * Tab titles, indexed by pager position; their count also sets the page count.
	 */
	private static final String[] TITLE = new String[] { "最新", "最热" };
	private WorksListFragment mLatestFragment;
	private WorksListFragment mHotFragment;
	private GenderPopupWindow mGenderPopupWindow;
	private String ttype;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_tab);
		// initUI must run before initListener, because the listener is attached to the popup that
		// initUI creates.
		initUI();
		initListener();
		initData();
	}

	private void initUI() {
		ttype = getIntent().getStringExtra("subjectid");
		title = getIntent().getStringExtra("title");
		initTopBarForBoth(title, "返回", null, "筛选", null);

		// Both fragments are created once and held here so the filter listener can reach them
		// directly; after recreation the adapter points them at the restored ones.
		mHotFragment = WorksListFragment.newInstance(ttype, "hot");
		mLatestFragment = WorksListFragment.newInstance(ttype, "new");

		FragmentStatePagerAdapter adapter = new PageAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// The popup is created here but only shown when the right top-bar button is clicked.
		mGenderPopupWindow = new GenderPopupWindow(this);
	}

	private void initListener() {
		mGenderPopupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes on every button, including btn_3, which then returns without
				// reloading anything.
				mGenderPopupWindow.dismiss();
				// Stays null for btn_0 and any unlisted id, so both lists reload unfiltered; btn_0
				// also restores the plain 筛选 label.
				String filterName = null;
				switch (v.getId()) {
				case R.id.btn_0:
					initTopBarForBoth(title, "返回", null, "筛选", null);
					break;
				case R.id.btn_1:
					setTopBarRightTitle("筛选(男)");
					filterName = "m";
					break;
				case R.id.btn_2:
					setTopBarRightTitle("筛选(女)");
					filterName = "g";
					break;
				case R.id.btn_3:
					return;
				}
				// Both tabs get the same filter and reload at once, so switching tabs shows a
				// consistently filtered list.
				mLatestFragment.setFilterName(filterName);
				mLatestFragment.reqSubjectList();
				mHotFragment.setFilterName(filterName);
				mHotFragment.reqSubjectList();
			}
		});
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_title_bar_right:
			// The popup is anchored to the content container rather than to the button that opened
			// it.
			mGenderPopupWindow.showFromBottom(findViewById(R.id.ll_content));
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the shared image memory cache when this screen goes away, before the base class
		// tears down.
		ImageDownloader.getInstance().clearMemCache();
		super.onDestroy();
	}

	public class PageAdapter extends FragmentStatePagerAdapter {

		public PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			// Position 0 is the latest list, matching TITLE[0]; position 1 is the hot list.
			case 0:
				fragment = mLatestFragment;
				break;
			case 1:
				fragment = mHotFragment;
				break;
			}
			return fragment;

		}

		// After recreation the pager is handed its restored fragments instead of getItem's, so
		// the fields are pointed at the fragments actually shown.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			// Any position other than 0 is taken as the hot tab, which holds while getCount is 2.
			if (position == 0) {
				mLatestFragment = (WorksListFragment) fragment;
			} else {
				mHotFragment = (WorksListFragment) fragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position within the two titles.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	public String getTopBarTitle() {
		return title;
	}

}

/*
 * Shows four ranking lists in a ViewPager with a tab bar, and opens AllRankActivity from the top
 * bar's right button on the page being viewed. The page fragments and their titles are kept in two
 * arrays read by the same position.
 */
package com.quariria.show.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariria.show.ui.activity.rank.AllRankActivity;
import com.quariria.show.ui.custom.my.BaseTopBarView;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.ranking.CharmFragment;
import com.quariria.show.ui.fragment.ranking.FansFragment;
import com.quariria.show.ui.fragment.ranking.LevelFragment;
import com.quariria.show.ui.fragment.ranking.RichFragment;
import com.quariria.ushow.R;

/**
 * 排行榜：魅力、富豪、人气、等级四个榜单
 */
public class RankingFragment extends BaseFragment {

	/**
	 * Titles in the same order as mPages; getPageTitle reads both by one index.
	 */
	private static final String[] TITLES = new String[] { "魅力榜", "富豪榜", "人气榜", "等级榜" };

	private BaseFragment[] mPages;

	private ViewPager mPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ranking, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment is handed to BaseTopBarView, and taps on the right part of the bar are
		// handled in onClick.
		new BaseTopBarView(getView(), this).initTopBarForRight("排行榜", "总榜", 0);

		// The page fragments are created once per onActivityCreated, and the pager adapter returns
		// these same instances.
		mPages = new BaseFragment[] { new CharmFragment(), new RichFragment(), new FansFragment(), new LevelFragment() };
		mPager = (ViewPager) findViewById(R.id.viewpager);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public BaseFragment getItem(int position) {
				return mPages[position];
			}

			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(mPager);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_title_bar_right) {
			// The index of the page being viewed goes to AllRankActivity under
			// "extra_ranking_page_index".
			startActivity(new Intent(getActivity(), AllRankActivity.class).putExtra("extra_ranking_page_index", mPager.getCurrentItem()));
		}
	}
}

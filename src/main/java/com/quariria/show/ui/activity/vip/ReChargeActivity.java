/*
 * Hosts a two-tab wallet screen: a ViewPager shows one of two fragment instances created once in
 * onCreate, and a TabPageIndicator draws the tab titles. The adapter takes both its page count and
 * its titles from CONTENT, so adding a tab needs a title there and a matching case in getItem.
 */
package com.quariria.show.ui.activity.vip;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.vip.GoldRechargeFragment;
import com.quariria.show.ui.fragment.vip.SilverRechargeFragment;
import com.quariria.ushow.R;

/**
 * 我的钱包：购买金币和兑换银币
 * 
 * 
 */
public class ReChargeActivity extends BaseActivity {

	private GoldRechargeFragment fragmentList_gold;

	private SilverRechargeFragment fragmentList_silver;

	MyViewPagerAdapter m_myViewPager;

	public ViewPager m_vp;

	private static final String[] CONTENT = new String[] { "购买金币", "兑换银币" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_gold);
		m_vp = (ViewPager) findViewById(R.id.viewpagerfriend);
		// Both fragments are created up front and kept in fields, and getItem hands out these same
		// instances instead of building new ones.
		fragmentList_gold = GoldRechargeFragment.newInstance();
		fragmentList_silver = SilverRechargeFragment.newInstance();

		m_myViewPager = new MyViewPagerAdapter(getSupportFragmentManager());
		m_vp.setAdapter(m_myViewPager);

		// 更新viewpage 指示器
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicatorFriend);
		// Bound after setAdapter so the indicator finds an adapter to take tab titles from.
		indicator.setViewPager(m_vp);

		initTopBarForLeft("我的钱包", "返回", null);
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int arg0) {
			BaseFragment f = null;
			// The position is taken modulo the title count, so 0 gives gold, 1 gives silver, and
			// any other value falls back to gold.
			switch (arg0 % CONTENT.length) {
			case 0:
				f = fragmentList_gold;
				break;
			case 1:
				f = fragmentList_silver;
				break;
			default:
				f = fragmentList_gold;
				break;
			}
		

			return f;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// toUpperCase leaves the Chinese titles unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

	}
}

/*
 * Shows the welcome layout, then after 2000 ms opens either GuideActivity or MainActivity
 * depending on mConfigDao.getIsFirstUse(), and finishes itself.
 */
package com.quariria.show.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.GuideActivity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

/**
 * @description 欢迎页
 * 
 */
public class StartActivity extends BaseActivity {

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		initData();
	}

	private void initData() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A false value from getIsFirstUse() leads to the guide; true goes straight to the
				// main screen.
				if (!mConfigDao.getIsFirstUse()) {// 第一次使用
					startActivity(new Intent(mContext, GuideActivity.class));
					finish();
				} else {
					startActivity(new Intent(mContext, MainActivity.class));
					finish();
				}
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// Removing all pending callbacks stops the delayed launch if the activity is destroyed
		// within the two seconds.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

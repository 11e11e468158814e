/*
 * Sends pull-down on the gift list to MyGiftListActivity.reload and pull-up to the static
 * MyGiftListActivity.loadMore, with the activity passed in.
 */
package com.quariria.show.ui.activity.msg;

import android.widget.ListView;

import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;

/**
 * Pulling down reloads the first page; pulling up loads the next one.
 */
class GiftRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final MyGiftListActivity mActivity;

	GiftRefreshListener(MyGiftListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mActivity.reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		MyGiftListActivity.loadMore(mActivity);
	}
}

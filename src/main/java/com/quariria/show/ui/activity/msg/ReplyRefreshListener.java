/*
 * Sends both pull directions of the reply list to MyReplyListActivity.loadReplies.
 */
package com.quariria.show.ui.activity.msg;

import android.widget.ListView;

import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;

/**
 * Pulling either way reloads the whole list, which has no pages.
 */
class ReplyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final MyReplyListActivity mActivity;

	ReplyRefreshListener(MyReplyListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mActivity.loadReplies();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up does a full reload, the same as a pull-down, because there is no page cursor.
		mActivity.loadReplies();
	}
}

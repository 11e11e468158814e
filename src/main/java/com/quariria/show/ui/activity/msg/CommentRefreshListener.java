/*
 * Sends both pull directions of the comment list to MyCommentListActivity.loadComments.
 */
package com.quariria.show.ui.activity.msg;

import android.widget.ListView;

import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;

/**
 * Pulling either way reloads the whole list, which has no pages.
 */
class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final MyCommentListActivity mActivity;

	CommentRefreshListener(MyCommentListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mActivity.loadComments();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-up does a full reload, the same as a pull-down, because there is no page cursor
		// to advance.
		mActivity.loadComments();
	}
}

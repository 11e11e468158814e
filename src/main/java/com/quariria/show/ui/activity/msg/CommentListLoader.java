/*
 * Passes the "com" entries gathered by WorksCommentLoader to MyCommentListActivity: it ends the
 * refresh spinner, swaps in the rows and shows the empty view when the adapter has none.
 */
package com.quariria.show.ui.activity.msg;

import android.view.View;

import com.quariria.show.entity.msg.DynamicEntity;

import java.util.ArrayList;

/**
 * Fills the list with the comments others left under my works.
 */
class CommentListLoader extends WorksCommentLoader {

	private final MyCommentListActivity mActivity;

	CommentListLoader(MyCommentListActivity activity) {
		super(activity, "com");
		mActivity = activity;
	}

	@Override
	void onLoaded(ArrayList<DynamicEntity> list) {
		mActivity.listView.onRefreshComplete();
		// With a null list the previous rows stay.
		if (list != null) {
			mActivity.adapter.setData(list);
		}
		mActivity.emptyView.setVisibility(mActivity.adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}
}

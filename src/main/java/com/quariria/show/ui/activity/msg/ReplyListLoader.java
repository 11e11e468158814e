/*
 * Passes the "rtn" entries gathered by WorksCommentLoader to MyReplyListActivity: it ends the
 * refresh spinner, swaps in the rows and shows the empty view when the adapter has none.
 */
package com.quariria.show.ui.activity.msg;

import android.view.View;

import com.quariria.show.entity.msg.DynamicEntity;

import java.util.ArrayList;

/**
 * Fills the list with the replies others left under my works.
 */
class ReplyListLoader extends WorksCommentLoader {

	private final MyReplyListActivity mActivity;

	ReplyListLoader(MyReplyListActivity activity) {
		super(activity, "rtn");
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

/*
 * Passes the "may" entries gathered by WorksCommentLoader to MyAskMoreListActivity: it ends the
 * refresh spinner, swaps in the rows and shows the empty view when the adapter has none.
 */
package com.quariria.show.ui.activity.msg;

import android.view.View;

import com.quariria.show.entity.msg.DynamicEntity;

import java.util.ArrayList;

/**
 * Fills the list with the ask-mores others left under my works.
 */
class AskMoreLoader extends WorksCommentLoader {

	private final MyAskMoreListActivity mActivity;

	AskMoreLoader(MyAskMoreListActivity activity) {
		super(activity, "may");
		mActivity = activity;
	}

	@Override
	void onLoaded(ArrayList<DynamicEntity> list) {
		mActivity.listView.onRefreshComplete();
		// A null list means my works could not be fetched, so the old rows stay and the empty view
		// follows them.
		if (list != null) {
			mActivity.adapter.setData(list);
		}
		mActivity.emptyView.setVisibility(mActivity.adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}
}

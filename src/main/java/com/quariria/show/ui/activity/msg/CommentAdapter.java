/*
 * Binds rows of the comment list on top of DynamicRowAdapter. It shows the reply icon and wires it
 * to start a reply to that row.
 */
package com.quariria.show.ui.activity.msg;

import android.content.Context;
import android.view.View;

import com.quariria.show.entity.msg.DynamicEntity;

/**
 * The reply icon of a row opens the reply panel addressed to the row's author.
 */
class CommentAdapter extends DynamicRowAdapter {

	private final MyCommentListActivity mActivity;

	CommentAdapter(Context context, MyCommentListActivity activity) {
		super(context);
		mActivity = activity;
	}

	@Override
	void bindRow(ViewHolder holder, final DynamicEntity item) {
		// Made visible on every bind because a recycled row view may carry an earlier state.
		holder.comment.setVisibility(View.VISIBLE);
		holder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped row becomes the activity's target before the panel opens, and the
				// hint names its author, e.g. "@Name：".
				mActivity.target = item;
				mActivity.editLayout.getEditText().setHint("@" + item.nickName + "：");
				mActivity.replyPanel.setVisibility(View.VISIBLE);
				mActivity.editLayout.getEditText().requestFocus();
				mActivity.showSoftKeyBoard();
			}
		});
	}
}

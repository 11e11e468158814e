/*
 * Binds ask-more rows on top of DynamicRowAdapter. It hides the reply icon, and when an entry has
 * no text it shows a fixed placeholder instead of the empty content the base class wrote.
 */
package com.quariria.show.ui.activity.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quariria.show.entity.msg.DynamicEntity;

/**
 * The avatar of a row opens the page of the user who asked for more.
 */
class AskMoreAdapter extends DynamicRowAdapter {

	private final MyAskMoreListActivity mActivity;

	AskMoreAdapter(Context context, MyAskMoreListActivity activity) {
		super(context);
		mActivity = activity;
	}

	@Override
	void bindRow(ViewHolder holder, final DynamicEntity item) {
		// Rows are recycled, so the icon must be hidden again on every bind.
		holder.comment.setVisibility(View.GONE);
		if (TextUtils.isEmpty(item.content)) {
			// This runs after the base class set the content, so the placeholder replaces the
			// empty text for this row only.
			holder.content.setText("向你求更多");
		}
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyAskMoreListActivity.requestUser(mActivity, item);
			}
		});
	}
}

package com.quariria.show.ui.activity.msg;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the list closes an open reply panel and the keyboard; the touch still reaches the list.
 */
class CommentTouchListener implements View.OnTouchListener {

	private final MyCommentListActivity mActivity;

	CommentTouchListener(MyCommentListActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the first touch of a gesture closes the panel, and only while it is showing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && mActivity.replyPanel.isShown()) {
			mActivity.hideSoftKeyBoard();
			mActivity.replyPanel.setVisibility(View.GONE);
		}
		// false lets the list scroll and take clicks as usual.
		return false;
	}
}

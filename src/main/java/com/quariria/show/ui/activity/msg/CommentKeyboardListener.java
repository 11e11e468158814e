package com.quariria.show.ui.activity.msg;

import android.view.View;

import com.quariria.show.ui.helper.KeyboardWatcher;

/**
 * The reply panel goes away with the keyboard, unless the emotion panel took the keyboard's place.
 */
class CommentKeyboardListener implements KeyboardWatcher.OnKeyboardToggleListener {

	private final MyCommentListActivity mActivity;

	CommentKeyboardListener(MyCommentListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onKeyboardShown(int keyboardSize) {
	}

	@Override
	public void onKeyboardClosed() {
		// Any mode other than 0 keeps the panel open when the keyboard closes.
		if (mActivity.editLayout.getMode() == 0) {
			mActivity.replyPanel.setVisibility(View.GONE);
		}
	}
}

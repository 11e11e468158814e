/*
 * Receives the result of sending a reply from MyReplyListActivity. It closes the loading dialog
 * first, shows a network-error toast on a null result, and on a success status shows a short
 * confirmation and reloads the replies.
 */
package com.quariria.show.ui.activity.msg;

import com.quariria.show.R;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.util.ToastUtil;

/**
 * Ends the sending of a reply; a sent reply reloads the list.
 */
class ReplySendCallback implements SimpleCallback {

	private final MyReplyListActivity mActivity;

	ReplySendCallback(MyReplyListActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onCallback(Object data) {
		// This comes before every early return, so the dialog closes whatever the outcome.
		mActivity.dismissLoading();
		if (data == null) {
			ToastUtil.showLongToast(mActivity, R.string.common_neterror);
			return;
		}
		BaseEntity entity = (BaseEntity) data;
		if ("success".equals(entity.status)) {
			ToastUtil.showShortToast(mActivity, "回复成功");
			mActivity.loadReplies();
		} else {
			// On failure the list is not reloaded; only the server's message is shown.
			ToastUtil.showLongToast(mActivity, entity.getMsg());
		}
	}
}

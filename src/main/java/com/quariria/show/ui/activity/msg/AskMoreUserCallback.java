/*
 * Handles the user-page response for one ask-more row. On success it copies the fetched name and
 * avatar into that row's DynamicEntity, redraws the list through the activity's adapter, then
 * starts PersonalHomePageActivity for that user. A null response, a non-success status or missing
 * retData only shows a toast and leaves the row untouched.
 */
package com.quariria.show.ui.activity.msg;

import android.content.Intent;

import com.quariria.show.R;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.msg.DynamicEntity;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.util.ToastUtil;

/**
 * Refreshes the row with the user's current name and avatar, then opens the user's page.
 */
class AskMoreUserCallback implements SimpleCallback {

	private final MyAskMoreListActivity mActivity;
	private final DynamicEntity mEntity;

	AskMoreUserCallback(MyAskMoreListActivity activity, DynamicEntity entity) {
		mActivity = activity;
		mEntity = entity;
	}

	@Override
	public void onCallback(Object data) {
		UserPageEntity entity = (UserPageEntity) data;
		if (entity == null) {
			ToastUtil.showLongToast(mActivity, R.string.common_neterror);
			return;
		}
		// A success status alone is not enough; retData must also be present, because the name,
		// avatar and userid extra are all read from it.
		if (!"success".equals(entity.status) || entity.retData == null) {
			ToastUtil.showLongToast(mActivity, entity.getMsg());
			return;
		}
		mEntity.nickName = entity.retData.uname;
		mEntity.avatar = entity.retData.url;
		// Redraw so the row shows the updated name and avatar before the next page opens.
		mActivity.adapter.notifyDataSetChanged();

		Intent intent = new Intent(mActivity, PersonalHomePageActivity.class);
		intent.putExtra("ismy", PersonalHomePageActivity.ISMY_OTHER);
		// The whole retData object, not a bare id, goes in as the userid extra.
		intent.putExtra("userid", entity.retData);
		mActivity.startActivity(intent);
	}
}

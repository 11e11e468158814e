/*
 * Handles one page of received gifts for MyGiftListActivity. It ends the refresh spinner, shows a
 * toast on a null or failed response, then replaces or extends the adapter's rows depending on
 * mLoad, and finally records the last row's id in lastId for the next page request.
 */
package com.quariria.show.ui.activity.msg;

import com.quariria.show.R;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.ExtendResEntity;
import com.quariria.show.entity.msg.MyGiftEntity;
import com.quariria.show.entity.shop.GiftListExtendEntity;
import com.quariria.show.util.ToastUtil;

import java.util.ArrayList;

/**
 * One page of received gifts: replaces the list when load is true, else appends to it, and moves
 * the paging cursor to the last row.
 */
class GiftListCallback implements SimpleCallback {

	private final MyGiftListActivity mActivity;
	private final boolean mLoad;

	GiftListCallback(MyGiftListActivity activity, boolean load) {
		mActivity = activity;
		mLoad = load;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCallback(Object data) {
		// The spinner is ended before any early return so a failed request does not leave the list
		// stuck refreshing.
		mActivity.listView.onRefreshComplete();
		ExtendResEntity<MyGiftEntity, GiftListExtendEntity> entity = (ExtendResEntity<MyGiftEntity, GiftListExtendEntity>) data;
		if (entity == null) {
			ToastUtil.showLongToast(mActivity, R.string.common_neterror);
			return;
		}
		if (!"success".equals(entity.status)) {
			ToastUtil.showLongToast(mActivity, entity.getMsg());
			return;
		}
		// A missing rows array counts as an empty page: a reload then clears the list, and a
		// load-more only says there is no more.
		ArrayList<MyGiftEntity> rows = entity.rows != null ? entity.rows : new ArrayList<MyGiftEntity>();
		if (mLoad) {
			mActivity.adapter.setData(rows);
		} else if (rows.isEmpty()) {
			ToastUtil.showShortToast(mActivity, "没有更多了");
		} else {
			mActivity.adapter.addData(rows);
		}
		// lastId moves only on a non-empty page. For example, rows ending with id 57 set it to
		// "57", while an empty page keeps the old cursor.
		if (!rows.isEmpty()) {
			mActivity.lastId = String.valueOf(rows.get(rows.size() - 1).id);
		}
	}
}

/*
 * Shows the gifts of the user whose uid comes in the intent, page by page, in a pull-to-refresh
 * list. The title reads "我的礼物" when that uid matches the logged-in user, and the passed name plus
 * "的礼物" otherwise. reload clears the "iss" notice flag only for one's own gifts and then restarts
 * from the first page, while loadMore keeps lastId and asks for what follows it.
 */
package com.quariria.show.ui.activity.msg;

import android.os.Bundle;

import com.quariria.show.R;
import com.quariria.show.api.shop.ShopController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.msg.MyGiftEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.show.util.DeviceUtil;

import java.util.ArrayList;

public class MyGiftListActivity extends BaseActivity {

	PullToRefreshListView listView;
	
	GiftAdapter adapter;

	/**
	 * Passed unchanged to getGiftList; null, which a full load sets, means start from the
	 * beginning.
	 */
	String lastId;

	boolean vipFlag;
	private long userId;
	private String userName;


	// load == true starts again from the first page
	private void loadGifts(final boolean load) {
		if (load) {
			lastId = null;
		}

		boolean isPad = DeviceUtil.isPad(this);
		// Page size is 50 rows on a pad and 20 elsewhere.
		int count = isPad ? 50 : 20;

		// GiftListCallback is given this activity and the load flag, so the response handler can
		// tell a fresh load from a further page.
		ShopController.getInstance().getGiftList(userId, count, lastId, new GiftListCallback(this, load));

	}

	// Loads the next page without clearing the list
	static void loadMore(MyGiftListActivity activity) {
		activity.loadGifts(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygift_list);
		userName= getIntent().getStringExtra("uname");
		// uid defaults to 0 and vip to false when the intent lacks them.
		userId = getIntent().getLongExtra("uid", 0);
		vipFlag = getIntent().getBooleanExtra("vip", false);
		if(ConfigDao.getInstance().getUserId() == userId){
			initTopBarForLeft("我的礼物", "返回", null);
		}else{
			initTopBarForLeft(userName + "的礼物", "返回", null);
		}
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		adapter = new GiftAdapter(this, this);
		// The empty list gives the adapter data before the first response arrives.
		adapter.setData(new ArrayList<MyGiftEntity>());
		listView.setAdapter(adapter);

		listView.setOnRefreshListener(new GiftRefreshListener(this));


		reload();
	}

	final void reload() {
		if(ConfigDao.getInstance().getUserId() == userId){
			com.quariria.show.api.notice.NoticeManager.getInstance().clearFlag("iss");
		}
		loadGifts(true);

	}

}

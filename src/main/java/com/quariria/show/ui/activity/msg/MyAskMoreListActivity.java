/*
 * Shows ask-more entries in a pull-to-refresh list and opens an entry when it is tapped. onCreate
 * wires the adapter, refresh listener and click handler, clears the "isq" notice flag, then calls
 * loadList. loadList starts a fresh AskMoreLoader, and a RefreshEvent arriving while the activity
 * is registered calls loadList again.
 */
package com.quariria.show.ui.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.quariria.show.R;
import com.quariria.show.api.CommentSender;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.msg.DynamicEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.show.ui.event.RefreshEvent;

public class MyAskMoreListActivity extends BaseActivity implements OnItemClickListener {
	PullToRefreshListView listView;

	AskMoreAdapter adapter;

	View emptyView;

	// Fetches the user of the given entry and hands the result to the callback
	static void requestUser(MyAskMoreListActivity activity, DynamicEntity entity) {
		// The first argument is the logged-in id from ConfigDao and the second is the entry's uid.
		UserController.getInstance().getpersonPage(ConfigDao.getInstance().getUserId(), entity.uid, new AskMoreUserCallback(activity, entity));
	}
	
	final void loadList() {
		// A new loader is built on each call and given this activity, so it can reach the list,
		// adapter and empty view.
		new AskMoreLoader(this).load();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		// Pairs with unregister in onDestroy, so RefreshEvent handling lasts only while the
		// activity exists.
		register(this);
		initTopBarForLeft("我的求更多", "返回", null);

		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		adapter = new AskMoreAdapter(this, this);
		listView.setAdapter(adapter);

		emptyView = findViewById(R.id.view_firstload_empty);
		
		listView.setOnRefreshListener(new AskMoreRefreshListener(this));

		listView.setOnItemClickListener(this);
		com.quariria.show.api.notice.NoticeManager.getInstance().clearFlag("isq");
		loadList();

	}
	
	@Override
	protected void onDestroy() {
		unregister(this);
		super.onDestroy();
	}

	/**
	 * Every RefreshEvent reloads the whole list through a new loader.
	 */
	public void onEventMainThread(RefreshEvent e) {
		loadList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the list has a header row, so positions are shifted by one
		DynamicEntity item = (DynamicEntity) adapter.getItem(position - 1);
		new CommentSender().openDynamic(item, mContext);
	}

}

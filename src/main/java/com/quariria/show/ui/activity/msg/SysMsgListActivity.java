/*
 * Lists system messages. On creation it shows a loading indicator, reads the messages for the
 * "from_user_id" extra from MsgController in a background task, passing a count of 20, and hands
 * them to the adapter. On destroy it marks that user's messages read and posts an UnreadMsgEvent.
 */
package com.quariria.show.ui.activity.msg;

import android.os.Bundle;
import android.widget.ListView;

import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.adapter.msg.SysMsgListAdapter;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.show.ui.event.UnreadMsgEvent;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class SysMsgListActivity extends BaseActivity {

	private long mFromUserId;
	private MsgController mMsgController;
	private PullToRefreshListView mListView;
	private SysMsgListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// -1 is used when the extra is missing and is passed on to the controller unchanged.
		mFromUserId = getIntent().getLongExtra("from_user_id", -1);
		mMsgController = MsgController.getInstance();
		setContentView(R.layout.activity_sys_msg_ist);
		initView();
		initData();
	}

	private void initData() {
		loadData();
	}

	private void initView() {
		initTopBarForLeft("系统消息","返回",null);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_msg_list);
		mAdapter = new SysMsgListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

				});
	}

	private void loadData() {
		SimpleTask<ArrayList<MsgEntity>> simple = new SimpleTask<ArrayList<MsgEntity>>() {

			@Override
			protected ArrayList<MsgEntity> doInBackground() {
				return mMsgController.getSystemMsgList(mFromUserId, 20);
			}

			@Override
			protected void onPostExecute(ArrayList<MsgEntity> result) {
				// The loading indicator shown just before execute() is dismissed here, before the
				// list data is set.
				dismissLoading();
				mAdapter.setListData(result);
			}
		};
		showLoading(null);
		simple.execute();
	}

	@Override
	protected void onDestroy() {
		// Messages are marked read and UnreadMsgEvent is posted before super.onDestroy, each time
		// the activity is destroyed.
		mMsgController.markeAllMsgReaded(mFromUserId);
		post(new UnreadMsgEvent());
		super.onDestroy();
	}
}

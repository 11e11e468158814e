/*
 * Lists the user's conversations, opens one on tap and deletes one on swipe. The full list is
 * loaded by a SimpleTask, which calls getConvsList in doInBackground and puts the result into the
 * adapter in onPostExecute; this happens at startup and again on each RefreshMsgEvent. Between
 * reloads, ConversationController reports single changes through onConvChanged, which removes,
 * adds or updates one entry. After every load and every change, either the empty view or the list
 * is shown, never both. The fragment registers with the controller and for events in
 * onActivityCreated and removes both registrations in onDestroy.
 */
package com.quariria.show.ui.fragment.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quariria.show.controller.msg.ConversationController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.ui.activity.msg.PrivateMsgActivity;
import com.quariria.show.ui.activity.msg.SysMsgListActivity;
import com.quariria.show.ui.adapter.msg.ConversationAdapter;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenu;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenuCreator;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenuItem;
import com.quariria.show.ui.custom.swipemenulistview.SwipeMenuListView;
import com.quariria.show.ui.event.RefreshMsgEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.PixelUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**消息
 */
public class MsgFragment extends BaseFragment implements AdapterView.OnItemClickListener , ConversationController.IConvsChangedListener  {
	private SwipeMenuListView mListView;
	private ConversationAdapter mAdapter;
	private ConversationController mConversationController; 
	
	private View mEmptyView; 
	
	/**
	 * Set only by the swipe-menu handler, to the conversation chosen for deletion.
	 */
	private ConversationEntity mCurrChat;   
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_msg_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The controller must be fetched before initListener, which registers this fragment with
		// it.
		mConversationController = ConversationController.getInstance();
		register(this);
		initView();
		initListener();
		initData();
	} 
	
	private void initListener(){
		// Paired with unregisterConvsListener in onDestroy.
		mConversationController.registerConvsListener(this);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				 // Asks the controller to delete the swiped conversation but does not touch the
				 // adapter itself. The row is removed when onConvChanged reports S_DELETE.
				 mCurrChat = (ConversationEntity)mAdapter.getItem(position);
				 mConversationController.delete(mCurrChat);
				return false;
			}
		});
	}
	
	private void initData() {
		loadData();
	}
	
	/**
	 * Reloads the whole list, replacing the adapter's data.
	 */
	public void onEvent(RefreshMsgEvent event){ 
		loadData();
	}
	
	private void loadData() {
		SimpleTask<ArrayList<ConversationEntity>> simple = new SimpleTask<ArrayList<ConversationEntity>>() {
			@Override
			protected ArrayList<ConversationEntity> doInBackground() {
				// Runs in doInBackground, so the conversation query stays off the code that
				// updates views in onPostExecute.
				return mConversationController.getConvsList();
			}
			@Override
			protected void onPostExecute(
					ArrayList<ConversationEntity> result) {
				mAdapter.setListData(result);
				// The two views are exclusive: a count of 0 shows the empty view and hides the
				// list, and any other count does the reverse.
				mEmptyView.setVisibility( mAdapter.getCount() > 0 ? View.GONE
						: View.VISIBLE);
				mListView.setVisibility(mAdapter.getCount() > 0 ? View.VISIBLE
						: View.GONE );
			}
			
		};
		simple.execute();
	}
	
	private void initView(){
		initTopBarForOnlyTitle("消息");
		mEmptyView = findViewById(R.id.ll_empty_msg_list);
		mListView = (SwipeMenuListView)findViewById(R.id.lv_msg_list);
		mAdapter = new ConversationAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Every row gets the same menu with a single delete item, so the swipe handler never needs
		// to look at the item index.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) { 
				createMenu2(menu);
			}
			
			private void createMenu2(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
				// The width is given in dp and converted to pixels for this screen.
				deleteItem.setWidth(PixelUtil.dp2px(90.0F));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			} 
			
		};
		mListView.setMenuCreator(creator);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		// System conversations open SysMsgListActivity and all others open PrivateMsgActivity.
		// Both get the same three sender extras.
		ConversationEntity e = (ConversationEntity)mAdapter.getItem(position);
		Intent to = new Intent();
		if(e.isSystem()){
			to.setClass(getActivity(), SysMsgListActivity.class);  
		}else{
			to.setClass(getActivity(), PrivateMsgActivity.class);
		}
		to.putExtra("from_user_name", e.userName);
		to.putExtra("from_user_id", e.userIdPk);
		to.putExtra("from_user_avatar", e.userAvatar); 
		startAnimActivity(to);
	} 
	
	@Override
	public void onDestroy() {
		// Both registrations are removed before super.onDestroy, so no further change or event
		// reaches this fragment.
		mConversationController.unregisterConvsListener(this);
		unregister(this);
		super.onDestroy();
	}

	@Override
	public void onConvChanged(ConversationEntity conv, int status) { 
		// Only S_DELETE removes the row; every other status adds the conversation or updates its
		// existing entry. Visibility is then worked out again, as in loadData.
		switch (status) {
		case MsgController.MsgStatus.S_DELETE: // 会话已删除
			mAdapter.remove(conv);
			break;
		default:
			mAdapter.addOrUpdateConv(conv);
			break;
		}
		mEmptyView.setVisibility( mAdapter.getCount() > 0 ? View.GONE: View.VISIBLE);
		mListView.setVisibility( mAdapter.getCount() > 0 ? View.VISIBLE : View.GONE );
	} 
	
}

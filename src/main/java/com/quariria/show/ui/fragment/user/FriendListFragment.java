/*
 * Shows the signed-in user's friends in a grid and lets each one be unfollowed. onActivityCreated
 * builds the adapter over pictureListVoData and then asks UserController for the list; the
 * callback refills that same list and notifies the adapter. A grid item's click hands the User
 * from the clicked view's tag to setUnFollows. A successful unfollow then fetches the whole list
 * again.
 */
package com.quariria.show.ui.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.adapter.FriendListAdapter;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

/*
 * 好友列表
 */
public class FriendListFragment extends BaseFragment {
	private static final String KEY_CONTENT = "NewFriendFragment1:Content";

	FriendListAdapter piclistAdapter;
	/**
	 * Shared with FriendListAdapter, so it is cleared and refilled in place and never swapped for
	 * a new list while the adapter exists.
	 */
	ArrayList<User> pictureListVoData = new ArrayList<User>();

	private GridView mPullRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_newfriendlist,
				container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullRefreshListView = (GridView) findViewById(R.id.pull_refresh_grid);

		piclistAdapter = new FriendListAdapter(getActivity(), 1,
				pictureListVoData,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the User from the clicked view's tag; an untagged view does
						// nothing.
						User friend =(User)v.getTag();
						if(friend!=null){
							setUnFollows(friend);
						} 
					}
				});
		mPullRefreshListView.setAdapter(piclistAdapter);

		// Notifies the adapter over the still-empty list first; the request below refreshes it
		// again when the server replies.
		showPictureListDate();
		
		getFriendList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static FriendListFragment newInstance(String content) {
		FriendListFragment fragment = new FriendListFragment();

		return fragment;
	}

	/**
	 * A null list empties the grid; a failed request never reaches here and leaves the grid as it
	 * was.
	 */
	public void reflashWorklist(ArrayList<User> friendlist) {
		pictureListVoData.clear();
		if (friendlist!=null) {
			for(User friend:friendlist){
				 pictureListVoData.add(friend); 
			}
		}
		showPictureListDate();
	}

	/**
	 * Only a "success" status changes the grid. A success with null rows empties it, while a null
	 * reply or any other status keeps the current items.
	 */
	public void getFriendList(){
		UserController.getInstance().getFriendlist(ConfigDao.getInstance().getUserId(), 
			new SimpleCallback() {
				@Override
				public void onCallback(Object data) {
					@SuppressWarnings("unchecked")
					CommResEntity<User> entity=(CommResEntity<User>) data;
					if(entity!=null){
						if("success".equals(entity.status)){
							if(entity.rows==null){
								reflashWorklist(new ArrayList<User>()); 
							}else{
								reflashWorklist(entity.rows); 
							}
						}
					} 
				}
		});
	}
	
	private void showPictureListDate() {

		if (pictureListVoData == null) {
			pictureListVoData = new ArrayList<User>();
		}

		piclistAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Skips the call unless the signed-in uid is positive. On success it reloads the full list
	 * from the server rather than removing the item locally; a null reply shows the network error
	 * string.
	 */
	public void setUnFollows(User followEntity) {
		if (followEntity != null) {
			long m_userid = ConfigDao.getInstance().getUserId(); 
			if (m_userid > 0 ) {
				UserController.getInstance().setUnFollows(m_userid,
						followEntity.uid, new SimpleCallback() {
							@Override
							public void onCallback(Object data) {
								CommResEntity discusslist = (CommResEntity) data;
								if (discusslist != null) {
									if ("success".equals(discusslist.status)) {
										OkToast.showToast("已取消关注", Toast.LENGTH_SHORT);
										getFriendList();
									}else{
										OkToast.showToast(discusslist.message, Toast.LENGTH_SHORT); 
									}
								} else {
									ToastUtil.showLongToast(getActivity(),
											R.string.common_neterror);
								}
							}
						});
			} 
		}
	}
}

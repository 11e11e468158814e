/*
 * Shows a panel of five invite rows and reports which one was tapped through the ClickShareListner
 * given to newInstance. The fragment itself is the click listener for all five rows. onClick maps
 * each row id to a code from 1 to 5 and passes it to callback, leaving the action for that code to
 * the listener. mContent is saved to and restored from the instance state under KEY_CONTENT.
 */
package com.quariria.show.ui.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.ushow.R;

/*
 * 邀请好友
 */
public class InviteFriendFragment extends BaseFragment {
	private static final String KEY_CONTENT = "InvideFriendFragment1:Content";

	private String mContent = "???";
	RelativeLayout rl_invite_qzone;
	RelativeLayout rl_invite_qq;
	RelativeLayout rl_invite_wechat;
	RelativeLayout rl_invite_firend;
	RelativeLayout rl_invite_sina;

	/**
	 * Set only by newInstance and not kept in the saved state; each onClick branch checks it for
	 * null, so with no listener a tap does nothing.
	 */
	ClickShareListner mlistener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Rows are looked up in the activity, so fragment_invite must already be attached. Passing
		// this to setOnClickListener requires the fragment to be a View.OnClickListener, which the
		// onClick override below serves.
		rl_invite_qq = (RelativeLayout) getActivity().findViewById(
				R.id.newFriend_layout_qq);
		rl_invite_qq.setOnClickListener(this);

	    rl_invite_wechat = (RelativeLayout) getActivity().findViewById(
				R.id.newFriend_layout_wechat);
	    rl_invite_wechat.setOnClickListener(this);
		
		rl_invite_firend = (RelativeLayout) getActivity().findViewById(
				R.id.newFriend_layout_friend);
		rl_invite_firend.setOnClickListener(this);

		rl_invite_sina = (RelativeLayout) getActivity().findViewById(
				R.id.newFriend_layout_sina);
		rl_invite_sina.setOnClickListener(this);
		
		rl_invite_qzone = (RelativeLayout) getActivity().findViewById(
				R.id.newFriend_layout_qzone);
		rl_invite_qzone.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	public static interface ClickShareListner{
 		public void callback(int status);
 	} 
   
	public static InviteFriendFragment newInstance(ClickShareListner listener) {
		InviteFriendFragment fragment = new InviteFriendFragment();
		fragment.mlistener = listener;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void onClick(View v) {
		// Codes follow the row id, not the order of registration above: qq 1, wechat 2, sina 3,
		// friend 4, qzone 5. Any other id matches no case and sends no callback.
		switch (v.getId()) {
		// share via qq 
		case R.id.newFriend_layout_qq:
			if(mlistener!=null){
            	mlistener.callback(1); 
			}
			break;
		case R.id.newFriend_layout_wechat:
			if (mlistener != null) {
				mlistener.callback(2); 
			}
			break;
		case R.id.newFriend_layout_sina: 
			if(mlistener!=null){
            	mlistener.callback(3); 
			}
			break;
		case R.id.newFriend_layout_friend: 
			if (mlistener != null) {
				mlistener.callback(4); 
			}
			break;
		case R.id.newFriend_layout_qzone: 
			if (mlistener != null) {
				mlistener.callback(5);
			}
			break;
		}
	}
	
}

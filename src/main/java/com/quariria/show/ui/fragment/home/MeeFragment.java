/*
 * Shows the signed-in user's profile header above a three-page pager of works, follows and fans.
 * onActivityCreated builds the views and pages first, then the click handlers, and only then
 * subscribes this fragment to events, so no handler can run before the views it touches exist. A
 * RefreshMeEvent fills the header from the user info cached in ConfigDao, then asks the server for
 * the current profile and reloads both lists. The server reply is posted back as a
 * RefreshMeInfoInViewEvent, which redraws the header, and it is also written into the ConfigDao
 * cache. The static TITLE array holds the tab titles, which count events and the child pages'
 * title callbacks rewrite before each refresh of mIndicator.
 */
package com.quariria.show.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.ui.activity.charm.CharmShopActivity;
import com.quariria.show.ui.activity.friend.AddFriendActivity;
import com.quariria.show.ui.activity.userpage.SettingActivity;
import com.quariria.show.ui.activity.userpage.UserAllInfoActivity;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.event.MeCountEvent;
import com.quariria.show.ui.event.MeFollowListEvent;
import com.quariria.show.ui.event.MeSetFollowSuccessEvent;
import com.quariria.show.ui.event.RefreshMeEvent;
import com.quariria.show.ui.event.RefreshMeInfoInViewEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.user.MeFansFragment;
import com.quariria.show.ui.fragment.user.MeFollowFragment;
import com.quariria.show.ui.fragment.user.MyWorksFragment;
import com.quariria.show.ui.fragment.user.TitleChangeListner;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

public class MeeFragment extends BaseFragment {
	
	/**
	 * Holds one title per page, and getCount returns its length, 3. Handlers overwrite an entry as
	 * count plus newline plus label; for example, 12 fans gives "12\n粉丝". The array is static, so
	 * these edits are shared by every instance and stay in place after the fragment is recreated.
	 */
	private static final String[] TITLE = {"作品","关注","粉丝"};
	
	/**
	 * Assigned in initUI. MeCountEvent handling and both title callbacks dereference it, so it
	 * must be set before any of them runs.
	 */
	private TabPageIndicator mIndicator;
	
	//作品fragment
	private MyWorksFragment workFragment;
	
	//我的关注列表
	private MeFollowFragment mMeFollowFragment;

	//我的粉丝列表
	private MeFansFragment mFansFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with attachToRoot false, because the fragment framework attaches the returned
		// view itself.
		return inflater.inflate(R.layout.fragment_usermain, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initUI creates mIndicator and the child pages that the event handlers
		// use, so initData, which registers for events, has to come last.
		initUI();
		initListener();
		initData();
		
	}

	private void initUI(){
		// The left and right bar buttons are handled in onClick by their rl_title_bar_left and
		// rl_title_bar_right ids.
		initTopBarForBoth("个人主页", "设置", null,null,getResources().getDrawable(R.drawable.tab_addfriend_btn));
		
		// Uses the child fragment manager because the pages are nested inside this fragment.
		FragmentStatePagerAdapter adapter = new Adapter(getChildFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);		
		pager.setAdapter(adapter);
		//设置缓存，不然切换会走onCreateView，而且数据没有还原
		pager.setOffscreenPageLimit(3);
		mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);
		// Creates the three page fragments. getItem also calls this if a field is still null, so
		// the pages resolve even if the pager asks for them first.
		initFragment();
		
	}
	
	private void initListener() {
		//进入个人信息页面
		findViewById(R.id.userInfoLayout).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Opens the user's own full profile: the uid comes from ConfigDao, and isfriend is
				// always true here.
				Intent intent = new Intent(getActivity(), UserAllInfoActivity.class);
				intent.putExtra("uid", ConfigDao.getInstance().getUserId());
				intent.putExtra("isfriend", true);
				startActivity(intent);
				
			}
		});
		//进入魅力商城
		findViewById(R.id.charm_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CharmShopActivity.class));
			}
		});
		
	}

	private void initData() { 
		// Subscribes the onEventMainThread handlers below. onDestroy undoes this with unregister.
		register(this);   
		
		
	} 

	
	@Override
	public void onClick(View v) {
		// The two title bar ids lead to settings (left) and add-friend (right). Any other view id
		// does nothing.
		switch (v.getId()) {
		case R.id.rl_title_bar_left:
			startActivity(new Intent(getActivity(),SettingActivity.class)); 
			break;
		case R.id.rl_title_bar_right:
			
			startActivity(new Intent(getActivity(),AddFriendActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 *获取个人主页
	 */
	public void getPersonPage(){
		long userId = ConfigDao.getInstance().getUserId();
		// If the id is 0 or less (no one signed in), no request is sent and nothing changes.
		if(userId>0){
			UserController.getInstance().getpersonPage(userId, userId, new SimpleCallback() {
				@Override
				public void onCallback(Object result) {
					// A null result is treated as a network error and only shown as a toast.
					if(result==null){
						ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
					}else{
						UserPageEntity data = (UserPageEntity) result;
						// Any status other than "success" shows the server's own message instead.
						if("success".equals(data.status)){
							if(data!=null){
								// The header redraw goes through RefreshMeInfoInViewEvent. The
								// cached RegisterEntity then gets the new retData, so the next
								// RefreshMeEvent starts from these values.
								post(new RefreshMeInfoInViewEvent(data.retData));
								RegisterEntity myInfo = ConfigDao.getInstance().getUserInfo();
								myInfo.retData = data.retData;
								ConfigDao.getInstance().setUserInfo(myInfo); 
							}
						}else{
							ToastUtil.showLongToast(getActivity(), data.getMsg()); 
						}
								
					}

				}
			});
		}
	}
	
	/**
	 * 设置用户信息
	 */
	private void setUserInfoToView(User pUserInfoEntity){
		// A null user leaves every header view as it was.
		if(pUserInfoEntity!=null){
			TextView user_name = (TextView)findViewById(R.id.user_name);
			user_name.setText(pUserInfoEntity.uname);
			
			NetworkImageView user_image = (NetworkImageView)findViewById(R.id.avtar_user_image);
			ImageView vip_image = (ImageView)findViewById(R.id.avtar_vip); 
			
			ImageView user_sexy_image = (ImageView)findViewById(R.id.user_sexy); 
			
			TextView user_money = (TextView)findViewById(R.id.user_moneyname); 
			user_money.setText("金币： "+pUserInfoEntity.gold);
			TextView user_sivler = (TextView)findViewById(R.id.user_yin); 
			user_sivler.setText("银币： "+pUserInfoEntity.silver);
			
			TextView charm_no = (TextView)findViewById(R.id.charm_no); 
			// Appending "" makes a String, so setText takes it as text; an int argument would be
			// read as a resource id.
			charm_no.setText(pUserInfoEntity.charm+"");
			
			TextView user_rich = (TextView)findViewById(R.id.nabob_no); 
			user_rich.setText(pUserInfoEntity.rich+"");
			
			// With no avatar url the image view is cleared.
			if(!TextUtils.isEmpty(pUserInfoEntity.url))
				user_image.setImageUrl(BaseController.getPicAppendUrl(pUserInfoEntity.url),ImageDownloader.getInstance().getImageLoader());
			else
				user_image.setImageUrl(null,ImageDownloader.getInstance().getImageLoader());
			// The VIP badge is removed with GONE, which frees its space, rather than merely
			// hidden.
			if(pUserInfoEntity.isVip()){
				vip_image.setVisibility(View.VISIBLE);
			}else{
				vip_image.setVisibility(View.GONE);
			}
			// Only usex equal to "g" shows the women icon; any other value, null included, shows
			// the man icon.
			if(("g").equals(pUserInfoEntity.usex)){
				user_sexy_image.setImageResource(R.drawable.women);
			}else{
				user_sexy_image.setImageResource(R.drawable.man);
			}
		}
	}
	
	
	/**
	 * Does nothing unless a user id above 0 is stored. It shows the cached profile at once, then
	 * starts the server refresh and the reload of both lists.
	 */
	public void onEventMainThread(RefreshMeEvent event) {    
		if(ConfigDao.getInstance().getUserId()>0){
			User user = ConfigDao.getInstance().getUserInfo().retData;
			setUserInfoToView(user);
			getPersonPage();
			loadDate();
		}
	} 
	
	/**
	 * Maps the event type to a tab; for example, MeCountEvent(1, 5) sets TITLE[1] to "5\n关注". An
	 * unknown type changes no title but still refreshes the indicator.
	 */
	public void onEventMainThread(MeCountEvent event) {    
		if(event.type==0){ 
			TITLE[0] = event.count+"\n作品";
		}else if(event.type ==1){ 
			TITLE[1] = event.count+"\n关注";
		}else if(event.type==2){
			TITLE[2] = event.count+"\n粉丝";
		} 
		mIndicator.notifyDataSetChanged();
	} 
	
	public void onEventMainThread(MeSetFollowSuccessEvent event){
		// After a follow succeeds, the follows page fetches its list again.
		mMeFollowFragment.getFollowList();
	}
	
	public void onEventMainThread(MeFollowListEvent event){
		// The list in the event is handed to the fans page, not the follows page.
		mFansFragment.setFollowData(event.myFollowList);
	}
	
	public void onEventMainThread(RefreshMeInfoInViewEvent event){
		// A null retData is ignored, because setUserInfoToView checks for null.
		setUserInfoToView(event.retData);
	}
	
	/**
	 * Sets the uid again from ConfigDao before each fetch, so the pages load for whoever is signed
	 * in now. A page that has not been created yet is skipped.
	 */
	private void loadDate(){
		if(mMeFollowFragment!=null){ 
			mMeFollowFragment.setUid(ConfigDao.getInstance().getUserId()+"");
			mMeFollowFragment.getFollowList();
		}
		if(mFansFragment != null){
			mFansFragment.setUid(ConfigDao.getInstance().getUserId()+"");
			mFansFragment.getFansListInfo();
		}
	}
	/**
	 * Creates only the fragments that are still null, so calling it again reuses existing pages.
	 * The follows and fans pages get the user id as a decimal string and a callback that rewrites
	 * their TITLE entry with the reported number and refreshes the indicator.
	 */
	private void initFragment() {
		
		if (workFragment == null) {
			workFragment = new MyWorksFragment();
		}
		if (mMeFollowFragment == null) {
			mMeFollowFragment = MeFollowFragment.newInstance(ConfigDao.getInstance().getUserId()+"",new TitleChangeListner() {
				@Override
				public void callback(int num) {
					TITLE[1] = num+"\n关注";
					mIndicator.notifyDataSetChanged();
				}
			}); 
		}
		if(mFansFragment == null){
			mFansFragment = MeFansFragment.newInstance(ConfigDao.getInstance().getUserId()+"",new TitleChangeListner() {
				@Override
				public void callback(int num) {
					TITLE[2] = num+"\n粉丝";
					mIndicator.notifyDataSetChanged();
				}
			}); 
		}
		
	}
		
	
	/**
	 * A stateless pager adapter over the three fixed pages. It reads the outer fragment's fields,
	 * so it is an inner class rather than a static one.
	 */
	public class Adapter extends FragmentStatePagerAdapter {

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Any position outside 0 to 2 falls through and returns null.
			switch (position) {
			case 0:
				if (workFragment == null) {
					initFragment();
				}
				fragment = workFragment;
				break;
			case 1:
				if (mMeFollowFragment == null) {
					initFragment();
				}
				fragment = mMeFollowFragment;
				break;
			case 2:
				if (mFansFragment == null) {
					initFragment();
				}
				fragment = mFansFragment;
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE; for positions 0 to 2 it changes nothing.
			return TITLE[(position % TITLE.length)];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, so no event reaches the handlers while the fragment
		// is being torn down.
		unregister(this); 
		super.onDestroy();
	} 
	
	
}

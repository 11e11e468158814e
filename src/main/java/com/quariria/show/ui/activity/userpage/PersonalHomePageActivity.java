/*
 * Shows one user's profile page. onCreate reads the viewer mode and a serialized User from the
 * Intent. initView then builds the title bar, the three-tab ViewPager and, on another user's page,
 * a bottom action bar; it fills the header from the passed User and starts the profile and
 * follow-state requests. The profile reply redraws the header and refreshes the fans tab. The
 * follow check sets isFollow, which decides whether the follow button follows or unfollows. The
 * fragments write their counts into the shared CONTENT titles, and follow changes reach the button
 * through mHandler.
 */
package com.quariria.show.ui.activity.userpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.user.BlackController;
import com.quariria.show.controller.user.SetReportController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.SetBlackEntity;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.FeedBackActivity;
import com.quariria.show.ui.activity.friend.AddFriendActivity;
import com.quariria.show.ui.activity.gift.GiftShopActivity;
import com.quariria.show.ui.activity.msg.PrivateMsgActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.custom.my.SelectDialog;
import com.quariria.show.ui.custom.viewpagerindicator.TabPageIndicator;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.person.PersonFansFragment;
import com.quariria.show.ui.fragment.person.PersonFollowFragment;
import com.quariria.show.ui.fragment.person.PersonWorksFragment;
import com.quariria.show.ui.fragment.user.TitleChangeListner;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.HashMap;

public class PersonalHomePageActivity extends BaseActivity {
	/**
	 * Intent keys read in onCreate; the User object is read under the same key string as
	 * EXTRA_USERID.
	 */
	public static final String EXTRA_ISMY = "ismy";
	public static final String EXTRA_USERID = "userid";
	
	/**
	 * Values for m_isMyself; any value other than ISMY_MY is treated as another user's page.
	 */
	public static final int ISMY_OTHER = 0;
	public static final int ISMY_MY = 1;

	private int m_isMyself = ISMY_OTHER;
	/**
	 * Id of the profile being shown, copied from the passed User; getpersonPage replaces it with
	 * the logged-in id when m_isMyself is ISMY_MY.
	 */
	public long m_userid = 0;

	MyViewPagerAdapter mAdapter;
	public ViewPager m_vp;
	TabPageIndicator mIndicator;

	PersonWorksFragment mWorkFragment;
	PersonFollowFragment mFollowYouFragment;
	PersonFansFragment mFansFragment;
	
	/**
	 * True when the logged-in user already follows m_userid; it decides whether btn_follow calls
	 * setFollow or setUnFollow.
	 */
	private boolean isFollow = false;

	private UserPageEntity mUserInfoEntity;
	
	private User user;

	private LinearLayout userInfoLayout;
	
	/**
	 * Set at the end of onCreate and cleared by the first onResume, so the browse event is counted
	 * once per creation and not on every return to the page.
	 */
	private boolean isNeedReprot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermain);

		// A missing extra defaults to ISMY_MY, so the page then shows the logged-in user's own
		// profile.
		m_isMyself = getIntent().getIntExtra(EXTRA_ISMY, ISMY_MY);
		Intent i = getIntent();
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		// The caller must put a User under "userid"; if it is absent, reading uid on the next line
		// throws a NullPointerException.
		user = (User) i.getSerializableExtra("userid");
		m_userid = user.uid;
		initView();
		
		isNeedReprot = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isNeedReprot){
			StatWrapper.onEvent(this, "browse_personPage");
			isNeedReprot = false;
		}
	}
	
	private void initView(){
		//加载userInfo
		userInfoLayout = (LinearLayout)findViewById(R.id.userInfoLayout);
		userInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both checks must fail before the friend list is fetched, so a page opened as
				// "other" for the logged-in user's own id still opens the detail page directly
				// with isfriend true.
				if(m_isMyself != ISMY_MY&&m_userid!=ConfigDao.getInstance().getUserId()){
					//非我用户 获取好友列表，若存在则好友资料
					getFriendList();
					return;
				}
				Intent intent = new Intent(mContext, UserAllInfoActivity.class);
				intent.putExtra("uid", m_userid);
				intent.putExtra("uname", user.uname);
				intent.putExtra("isfriend", true);
				intent.putExtra("uavatar", user.url);
				startActivity(intent);
			}
		});

		// The tab titles are reset to zero counts here, before the fragments report their real
		// totals through TitleChangeListner.
		CONTENT[0] = "0\n作品";
		CONTENT[1] = "0\n关注";
		CONTENT[2] = "0\n粉丝";

		// The adapter is attached before initFragment runs; if the pager asks for a page first,
		// getItem creates the fragments itself.
		m_vp = (ViewPager) findViewById(R.id.viewpager);
		mAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
		m_vp.setAdapter(mAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(m_vp);

		String titleright = null;
		int drawno = -1;
		int levtdrawno = 0;
		// Own page: left and right icons (settings and add friend) and no right text. Other page:
		// no icons and a text label on the right. A resource id of 0 or -1 fails the <= 0 test
		// below and becomes a null drawable.
		if(m_isMyself == ISMY_MY){
			titleright = null;
			drawno = R.drawable.tab_addfriend_btn;
			levtdrawno = R.drawable.tab_set_btn;
		}else{
			titleright = "更多";
			drawno = -1;
			levtdrawno = 0;
		}
		initTopBarForBoth("个人主页", "返回", 
				levtdrawno <= 0?null:getResources().getDrawable(levtdrawno),
				titleright, drawno <= 0?null:getResources().getDrawable(drawno));

		// 动态加载他人主页底部操作栏
		if (m_isMyself !=  ISMY_MY) {
			View view = LayoutInflater.from(this).inflate(R.layout.item_otherbottomselect, null);
			LinearLayout seek = (LinearLayout) view.findViewById(R.id.main_bottom);
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.bottom_button);
			relative.addView(seek);
		}
		//处理传递的user
		if(user != null){
			setUserInfoToView(user);
		}

		// The fragments are built with m_userid as it stands here, before getpersonPage may
		// replace it with the logged-in id.
		initFragment();
		
		getpersonPage();
		checkIsFollow();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Loads the logged-in user's friend list and opens UserAllInfoActivity with isfriend true only
	 * if some row's uid equals m_userid. An empty or null list opens it with isfriend false, a
	 * non-success status shows the server message, and a null reply shows the network error.
	 */
	public void getFriendList() {
		UserController.getInstance().getFriendlist(ConfigDao.getInstance().getUserId(), new SimpleCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(Object data) {
				CommResEntity<User> entity = (CommResEntity<User>) data;
				if(entity != null){
					if("success".equals(entity.status)){
						if(entity.rows != null&&entity.rows.size()!=0){
							boolean isfriend = false;
							// This loop variable hides the user field only inside the loop, so the
							// extras below read the page's User, not a list row.
							for (User user : entity.rows) {
								if(user.uid == m_userid){
									isfriend = true;
									break;
								}
							}
							Intent intent = new Intent(mContext, UserAllInfoActivity.class);
							intent.putExtra("uid", m_userid);
							intent.putExtra("isfriend", isfriend);
							intent.putExtra("uname", user.uname);
							intent.putExtra("uavatar", user.url);
							startActivity(intent);
						}else{
							Intent intent = new Intent(mContext, UserAllInfoActivity.class);
							intent.putExtra("uid", m_userid);
							intent.putExtra("uname", user.uname);
							intent.putExtra("isfriend", false);
							intent.putExtra("uavatar", user.url);
							startActivity(intent);
						}
						
					}else{
						OkToast.showToast(entity.message, Toast.LENGTH_SHORT);
					}
				}else {
					ToastUtil.showLongToast(getBaseContext(), R.string.common_neterror);
				}
			}
		});
	}

	//获取个人信息
	private void getpersonPage(){
		// The request always sends the logged-in id as the viewer and m_userid as the profile
		// owner.
		long myUid = ConfigDao.getInstance().getUserId();
		if(m_isMyself == ISMY_MY) m_userid = myUid;//如果是自己，则把对方id 修改自己的id
		UserController.getInstance().getpersonPage(myUid, m_userid, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if(data == null){
					ToastUtil.showLongToast(PersonalHomePageActivity.this, R.string.common_neterror);
				}else{
					UserPageEntity entity = (UserPageEntity) data;
					if("success".equals(entity.status)){
						// On success the header is redrawn from retData and the fans tab reloads,
						// so the fans list is fetched again once the profile arrives.
						mUserInfoEntity = entity;
						if (mUserInfoEntity != null) {
							setUserInfoToView(mUserInfoEntity.retData);
							if(mFansFragment!=null) mFansFragment.getFansListInfo();
						}
					}else{
						ToastUtil.showLongToast(PersonalHomePageActivity.this, R.string.common_neterror);
					}
				}
			}
		});
	}

	/**
	 * On another user's page, asks for the list returned by getfollowyou for the logged-in id. If
	 * any row's uid equals m_userid, isFollow becomes true and the button text is updated.
	 * Otherwise, or on any failure, isFollow stays false and the button is left untouched.
	 */
	private void checkIsFollow(){
		if(m_isMyself== ISMY_MY){
			isFollow = false;
		}else{
			UserController.getInstance().getfollowyou(String.valueOf(ConfigDao.getInstance().getUserId()),new SimpleCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onCallback(Object data) {
					CommResEntity<User> entity = (CommResEntity<User>) data;
					if(entity != null){
						if("success".equals(entity.status)){
							if(entity.rows != null){
								for (User user : entity.rows) {
									if(user.uid == m_userid){
										isFollow = true;
										setFollowTextView();
										return;
									}
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * The field is overwritten before the null check, so a null argument clears user but leaves
	 * the views as they were.
	 */
	private void setUserInfoToView(User pUserInfoEntity){
		user = pUserInfoEntity;
		if(pUserInfoEntity != null){
			TextView user_name = (TextView) findViewById(R.id.user_name);
			user_name.setText(pUserInfoEntity.uname);

			NetworkImageView user_image = (NetworkImageView) findViewById(R.id.avtar_user_image);

			ImageView vip_image = (ImageView) findViewById(R.id.avtar_vip);

			ImageView user_sexy_image = (ImageView) findViewById(R.id.user_sexy);

			TextView user_money = (TextView) findViewById(R.id.user_moneyname);
			user_money.setText("金币： " + pUserInfoEntity.gold);

			TextView user_sivler = (TextView) findViewById(R.id.user_yin);
			user_sivler.setText("银币： " + pUserInfoEntity.silver);

			String charming = String.valueOf(pUserInfoEntity.charm);
			TextView charm_no = (TextView) findViewById(R.id.charm_no);
			charm_no.setText(charming == null ? "0" : charming);

			String rich = String.valueOf(pUserInfoEntity.rich);
			TextView user_rich = (TextView) findViewById(R.id.nabob_no);
			user_rich.setText(rich == null ? "0" : rich);

			if(!TextUtils.isEmpty(pUserInfoEntity.url)){
				// getPicAppendUrl turns the stored url into the address NetworkImageView loads
				// through the shared ImageLoader; an empty url leaves the old image in place.
				user_image.setImageUrl(BaseController.getPicAppendUrl(pUserInfoEntity.url), ImageDownloader.getInstance().getImageLoader());
			}

			if (pUserInfoEntity.isVip()) {
				vip_image.setVisibility(View.VISIBLE);
			} else {
				vip_image.setVisibility(View.GONE);
			}

			// Only the exact value "g" selects the women icon; null or any other value shows the
			// man icon.
			if ("g".equals(pUserInfoEntity.usex)) {
				user_sexy_image.setImageResource(R.drawable.women);
			} else {
				user_sexy_image.setImageResource(R.drawable.man);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// On your own page the left button opens settings, because initTopBarForBoth gave it the
		// settings icon; on another user's page it closes the page.
		case R.id.rl_title_bar_left:
			if(m_isMyself == ISMY_MY){
				Intent intent = new Intent(mContext, SettingActivity.class);
				startActivity(intent);
			}else{
				finish();
			}

			break;
		case R.id.rl_title_bar_right:
			if (m_isMyself == ISMY_MY) {
				Intent intent = new Intent(mContext, AddFriendActivity.class);
				startActivity(intent);
			} else {
				// Options for the "more" menu; SelectClickListener handles the blacklist and
				// report ids, and other ids pass through its switch with no action.
				int[] strarray = new int[]{
						R.string.dialoglist_black,R.string.dialoglist_report,
						-1,
						R.string.dialoglist_cancle
				};
				SelectDialog selectdia = new SelectDialog(mContext, strarray,0);
				selectdia.registerSelectListener(new SelectClickListener());
				selectdia.show();
			}

			break;
		}
	}

	/**
	 * 跳转 *
	 */
	public void onTabSelect(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_discuss:
			if(checkLogin()){
				//评论私信
				intent = new Intent();
				intent.setClass(this, PrivateMsgActivity.class);
				intent.putExtra("from_user_name", user.uname);
				intent.putExtra("from_user_id", user.uid);
				// The avatar is sent as a full address here, while the gift page below receives
				// the raw url field.
				intent.putExtra("from_user_avatar", BaseController.getPicAppendUrl(user.url));
				startAnimActivity(intent);
			}
			break;
		case R.id.btn_gift:
			if(checkLogin()){
				intent = new Intent(this, GiftShopActivity.class);
				intent.putExtra("touid", m_userid);
				intent.putExtra("to_user_name", user.uname);
				intent.putExtra("to_user_avatar", user.url);
				startActivity(intent);
			}
			break;
		case R.id.btn_follow:
			if(checkLogin()){
				if(!isFollow){
					setFollow();
				}else{
					setUnFollow();
				}
			}
			break;
		}
	}
	//set Follow
	private void setFollow(){
		// Nothing is sent unless both the target id and the logged-in id are positive, for example
		// when no one is logged in and getUserId gives 0.
		if(m_userid > 0){
			Long myUid = ConfigDao.getInstance().getUserId();
			if(myUid > 0){
				UserController.getInstance().setFollows(myUid, m_userid, new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if(data == null){
							ToastUtil.showLongToast(PersonalHomePageActivity.this, R.string.common_neterror);
						}else{
							CommResEntity entity = (CommResEntity) data;
							if(entity != null){
								if("success".equals(entity.status)){
									OkToast.showToast("关注成功", Toast.LENGTH_SHORT);
									// isFollow is changed only on a success status, so a failed
									// request leaves the button as it was.
									isFollow = true;
									setFollowTextView();
								}else{
									OkToast.showToast(entity.message, Toast.LENGTH_SHORT);
								}

							}
						}
					}
				});
			}
		}

	}
	//取消关注
	private void setUnFollow(){
		// Uses the same positive-id guards as setFollow; success clears isFollow and the button
		// goes back to offering a follow.
		if(m_userid > 0){
			Long myUid = ConfigDao.getInstance().getUserId();
			if(myUid > 0){
				UserController.getInstance().setUnFollows(myUid, m_userid, new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if(data == null){
							ToastUtil.showLongToast(PersonalHomePageActivity.this, R.string.common_neterror);
						}else{
							CommResEntity entity = (CommResEntity) data;
							if(entity != null){
								if("success".equals(entity.status)){
									OkToast.showToast("取消关注", Toast.LENGTH_SHORT);
									isFollow = false;
									setFollowTextView();
								}else{
									OkToast.showToast(entity.message, Toast.LENGTH_SHORT);
								}

							}
						}
					}
				});
			}
		}

	}

	//高度定制Fragment	
	private void initFragment() {
		if(mWorkFragment == null){
			mWorkFragment = PersonWorksFragment.newInstance(m_userid, new TitleChangeListner() {

				@Override
				public void callback(int num) {
					CONTENT[0] = num + "\n作品";
					mIndicator.notifyDataSetChanged();
				}
			});
		}
		if(mFollowYouFragment == null){
			mFollowYouFragment = PersonFollowFragment.newInstance(String.valueOf(m_userid),new TitleChangeListner() {

				@Override
				public void callback(int num) {
					CONTENT[1] = num + "\n关注";
					mIndicator.notifyDataSetChanged();
				}
			});
		}
		if(mFansFragment == null){
			mFansFragment = PersonFansFragment.newInstance(String.valueOf(m_userid),new TitleChangeListner() {

				@Override
				public void callback(int num) {
					CONTENT[2] = num + "\n粉丝";
					mIndicator.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Serves the three fragments built by initFragment. The page count and titles come from
	 * CONTENT, so its length of three must match the modulo-3 switch in getItem.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int arg0) {

			BaseFragment baseFragment = null;
			// Positions 0, 1 and 2 map to works, follows and fans. initFragment is called if a
			// slot is still empty, because the pager may ask before initView reaches initFragment.
			switch (arg0 % 3) {
			case 0:
				if(mWorkFragment == null){
					initFragment();
				}
				baseFragment = mWorkFragment;
				break;
			case 1:
				if(mFollowYouFragment == null){
					initFragment();
				}
				baseFragment = mFollowYouFragment;
				break;
			case 2:
				if(mFansFragment == null){
					initFragment();
				}
				baseFragment = mFansFragment;
				break;
			}
			return baseFragment;
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// toUpperCase leaves digits and the Chinese labels as they are; the modulo keeps the
			// index inside the array.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
				) {
			// The adapter's items must be HashMap entries with an "ItemText" string; any other
			// item type throws ClassCastException here.
			HashMap<String, Object> item = (HashMap<String, Object>) arg0.getItemAtPosition(arg2);
			// 显示所选Item的ItemText
			setTitle((String) item.get("ItemText"));
		}
	}

	// Menu子菜单单击事件监听器
	private class SelectClickListener implements SelectDialog.OnSelectClickListener{

		@Override
		public void onClick(int strid) {
			// Receives the string resource id of the chosen menu entry. Report opens a second
			// dialog of report reasons; blacklist sends the request right away.
			switch(strid){
			case R.string.dialoglist_report:
				int[] strarray = new int[]{
						R.string.seqing_button,R.string.daoyong_button,R.string.other_button,
						R.string.dialoglist_cancle
				};
				SelectDialog selectdia = new SelectDialog(mContext, strarray,0);
				selectdia.registerSelectListener(new SelectDialog.OnSelectClickListener() {
					
					@Override 
					public void onClick(int strid) {
						switch(strid){
						case R.string.seqing_button:
							// The report is sent with type "use", the target id as a string and a
							// fixed reason text. The callback is null, so the thank-you toast
							// appears whatever the server replies.
							SetReportController.getInstance().setReport(ConfigDao.getInstance().getUserId(), String.valueOf(m_userid), "use", "色情", null);
							OkToast.showToast("感谢你的举报我们会尽快处理", Toast.LENGTH_SHORT);
							break;
						case R.string.daoyong_button:
							SetReportController.getInstance().setReport(ConfigDao.getInstance().getUserId(), String.valueOf(m_userid), "use", "盗用", null);
							OkToast.showToast("感谢你的举报我们会尽快处理", Toast.LENGTH_SHORT);
							break;
						case R.string.other_button:
							// The third reason opens the feedback page in report mode with the
							// same id and type, where the user can write the reason.
							Intent intent = new Intent(mContext,FeedBackActivity.class);
							intent.putExtra(FeedBackActivity.FEEDBACKFLAG, FeedBackActivity.REPORTSTRING);
							intent.putExtra("xid", String.valueOf(m_userid));
							intent.putExtra("xtype", "use");
							mContext.startActivity(intent);
							break;
						}
					}
				});
				selectdia.show();
				break;
			case R.string.dialoglist_black:
				// The reply is handled like the other requests: null shows the network error,
				// success confirms, and any other status shows the server message.
				BlackController.getInstance().setBlack(ConfigDao.getInstance().getUserId(), m_userid, new SimpleCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void onCallback(Object data) {
						CommResEntity<SetBlackEntity> entity = (CommResEntity<SetBlackEntity>) data;
						if(entity == null){
							ToastUtil.showLongToast(mContext, R.string.common_neterror);
						}else if("success".equals(entity.status)){
							OkToast.showToast("加入黑名单成功", Toast.LENGTH_SHORT);
						}else{
							ToastUtil.showShortToast(mContext, entity.message);
						}
					}
				});
				break;
			}
		}	

	}


	/**
	 * Goes through mHandler, which was created with the main thread's looper, so the button text
	 * changes on the UI thread whatever thread the callback runs on.
	 */
	private void setFollowTextView(){
		if(isFollow){
			mHandler.sendEmptyMessage(FLAG_REFLASH_UNFOLLOW);
		}else{
			mHandler.sendEmptyMessage(FLAG_REFLASH_FOLLOW);
		}
	}

	/**
	 * Message codes for mHandler. UNFOLLOW is sent when isFollow is true and sets the button to
	 * offer unfollowing; FOLLOW does the opposite.
	 */
	public static final int FLAG_REFLASH_UNFOLLOW = 1;
	public static final int FLAG_REFLASH_FOLLOW = 2;
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both branches reload the fans tab, so its list reflects the follow change that was
			// just made.
			if(msg.what == FLAG_REFLASH_UNFOLLOW){
				((TextView)findViewById(R.id.btn_follow)).setText("取消关注");
				
				if(mFansFragment!=null)mFansFragment.getFansListInfo();
			}else if(msg.what == FLAG_REFLASH_FOLLOW){
				((TextView)findViewById(R.id.btn_follow)).setText("关注");
				
				if(mFansFragment!=null)mFansFragment.getFansListInfo();
			}
		}
	};

	/**
	 * Tab titles shared by the adapter, the indicator and the fragment callbacks. This is an
	 * instance field, so it is filled before onCreate runs. initView resets each title to a zero
	 * count before the fragments report their real numbers.
	 */
	private final String[] CONTENT = new String[] { "作品", "关注", "粉丝" };
}

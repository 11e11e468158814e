/*
 * Shows one user's profile page. onCreate reads the viewed uid, friend flag, name, avatar and an
 * optional UserPageEntity from the intent, then sets m_isMyself by comparing the uid with the
 * logged-in user's id. That flag decides the title bar, the secret-info section and whether the
 * bottom action bar is added. Profile data and the received-gift list arrive through controller
 * callbacks that redraw the views. Click handlers open the gift list, the VIP prompt, the edit
 * page, private messages and the gift shop, or send a follow request.
 */
package com.quariria.show.ui.activity.userpage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.user.GiftController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.common.LabelType;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.gift.GiftEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.gift.GiftListActivity;
import com.quariria.show.ui.activity.gift.GiftShopActivity;
import com.quariria.show.ui.activity.msg.PrivateMsgActivity;
import com.quariria.show.ui.activity.vip.OpenVIPActivity;
import com.quariria.show.ui.adapter.gift.GiftHAdapter;
import com.quariria.show.ui.custom.my.CustomDialog;
import com.quariria.show.ui.custom.my.HorizontalListView;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * 个人信息详情页
 */
public class UserAllInfoActivity extends BaseActivity {
	private LinearLayout getsec_button;
	private LinearLayout getsec_layout;
	private LinearLayout sec_layout;
	private LinearLayout net_layout;
	/**
	 * Intent extra keys read in onCreate; EXTRA_PERSONALINFO carries a serialized UserPageEntity,
	 * while the others carry plain values.
	 */
	public static final String EXTRA_PERSONALINFO = "UserPageEntity";
	public static final String EXTRA_IS_FRIEND = "isfriend";
	public static final String EXTRA_uid = "uid";
	public static final String EXTRA_UNAME = "uname";
	public static final String EXTRA_UAVATAR = "uavatar";
	UserPageEntity fatherPageEntity;
	private HorizontalListView gift_listview;
	private TextView tv_gift_noAlert;
	GiftHAdapter adapter;				// 收到的礼物
	/**
	 * Experience cap per level, indexed by the user's level; it is both the progress-bar
	 * denominator and the number shown after the slash, and its 32 entries cover levels 0 to 31.
	 */
	static public int[] exp_max = {500, 1200, 2100, 3200, 4500, 6000, 7700, 9600, 11700, 14000, 16500, 19200, 22100, 25200, 
		28500, 32000, 35700, 39600, 43700, 48000, 52500, 57200, 62100, 67200, 72500, 78000, 83700, 89600, 95700, 102000, 102000,102000};
	/**
	 * Set once in onCreate, 1 when the viewed uid is the logged-in user; it selects the edit
	 * button, the visible secret section and the onResume redraw.
	 */
	private int m_isMyself = 0;
	private boolean isfriend = false;
	public Long mUid = 0L;            // 被查看人的id
	/**
	 * Holds received gifts; its rows list is the same object given to the adapter, so it is
	 * refilled in place and never replaced.
	 */
	CommResEntity<GiftEntity> giftlistEntitys = new CommResEntity<GiftEntity>(); 
	String mUName;
	String mUAvatar;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userallinfo);
		
		// 获取传递进来的参数
		Intent intent = getIntent();
		fatherPageEntity = (UserPageEntity) intent.getSerializableExtra(EXTRA_PERSONALINFO);
		/**
		 * 由上一个Activity传递long型的uid和isfriend(判断是否是自己的好友),并作为方法的传递参数
		 */
		mUid = intent.getLongExtra(EXTRA_uid, 0L);
		isfriend = intent.getBooleanExtra(EXTRA_IS_FRIEND, false);
		mUName = intent.getStringExtra(EXTRA_UNAME);
		mUAvatar = intent.getStringExtra(EXTRA_UAVATAR);
		
		m_isMyself = 0;
		if(mUid == ConfigDao.getInstance().getUserId())
			m_isMyself = 1;
		
		// The list must exist before the adapter is built, because the adapter keeps this
		// reference and getGiftList later clears and refills it.
		giftlistEntitys.rows = new ArrayList<GiftEntity>();
		
		// 初始化控件
		gift_listview = (HorizontalListView)findViewById(R.id.gift_listview);
		adapter = new GiftHAdapter(UserAllInfoActivity.this, giftlistEntitys.rows);
		gift_listview.setAdapter(adapter);
		
		getsec_button = (LinearLayout)findViewById(R.id.getsec_button);
		getsec_layout = (LinearLayout)findViewById(R.id.getsec_layout);
		sec_layout = (LinearLayout)findViewById(R.id.sec_layout);
		net_layout = (LinearLayout)findViewById(R.id.net_layout);
		tv_gift_noAlert = (TextView)findViewById(R.id.gift_noAlert);
		
		
		// Runs before any fetch, so the empty state with a count of 0 shows until getGiftList
		// returns.
		setGiftToView();
		
		if(m_isMyself == 1){
			getsec_layout.setVisibility(View.GONE);
			sec_layout.setVisibility(View.VISIBLE);
			net_layout.setVisibility(View.GONE);
			initTopBarForBoth("个人资料", "返回", null, "编辑", null);
		}
		else{
			// For another user, the bottom bar with message, gift and follow buttons is inflated
			// from its own layout and attached under bottom_button.
			LinearLayout seek = (LinearLayout) (LayoutInflater.from(this)
					.inflate(R.layout.item_otherbottomselect, null).findViewById(R.id.main_bottom));
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.bottom_button);
			relative.addView(seek);
			net_layout.setVisibility(View.GONE);
			// The right title is empty for other users; the right-button click also checks
			// m_isMyself before acting.
			initTopBarForBoth("个人资料", "返回", null, "", null);
		}
		
		// Profile data is fetched only when the caller did not pass a UserPageEntity; a passed
		// entity is drawn as it is. For the current user, onResume then draws from the cached
		// ConfigDao info instead.
		if(fatherPageEntity == null)
			getPersonlInfo();
		else
			setUserInfoToView(fatherPageEntity.retData);

		setSecrteMsg();
		getGiftList();
		
		getsec_layout.setOnClickListener(this);
		gift_listview.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// For the own profile, this redraws from the locally stored user info each time the page
		// returns to the foreground, so edits made in ChangeInfoActivity show without a network
		// fetch.
		if(m_isMyself == 1){
			User retData = ConfigDao.getInstance().getUserInfo().retData;
			setUserInfoToView(retData);
		}
		super.onResume();
	}

	private void setSecrteMsg(){
		if(m_isMyself == 1){
			getsec_layout.setVisibility(View.GONE);
			sec_layout.setVisibility(View.VISIBLE);
		}
		else{
			// Secret info is shown to the user themself, to friends, and to any viewer whose own
			// account is VIP; otherwise the getsec_layout prompt replaces it.
			if(isfriend || ConfigDao.getInstance().isVip()){
				getsec_layout.setVisibility(View.GONE);
				sec_layout.setVisibility(View.VISIBLE);
			}
			else{
				getsec_layout.setVisibility(View.VISIBLE);
				sec_layout.setVisibility(View.GONE);
			}
		}
	}
	
	private void setGiftToView(){
		// 设置礼物相关的控件
		TextView tv_gift_no = (TextView)findViewById(R.id.gift_no);
		// A null or empty list hides the strip and shows the no-gift hint; otherwise the title
		// carries the list size, for example 3 gifts gives 收到礼物（3）.
		if (giftlistEntitys.rows == null || giftlistEntitys.rows.size() == 0){
			tv_gift_noAlert.setVisibility(View.VISIBLE);
			gift_listview.setVisibility(View.GONE);
			tv_gift_no.setText("收到礼物（0）");
		}
		else {
			tv_gift_noAlert.setVisibility(View.GONE);
			gift_listview.setVisibility(View.VISIBLE);
			tv_gift_no.setText("收到礼物（"+ giftlistEntitys.rows.size() +"）");
		}
	}
	
	private void setUserInfoToView(User pUserInfoEntity){
		// A null user leaves every view as it was, which happens when the passed entity or the
		// cached info has no retData.
		if(pUserInfoEntity == null) return;
		
		// 定义
		TextView user_id = (TextView)findViewById(R.id.user_id);
		NetworkImageView user_image = (NetworkImageView)findViewById(R.id.avtar_user_image);
		ImageView vip_image = (ImageView)findViewById(R.id.avtar_vip);
		TextView user_address = (TextView)findViewById(R.id.user_address);
		TextView user_summary = (TextView)findViewById(R.id.user_sign);
		TextView user_vip = (TextView)findViewById(R.id.vip_no);
		TextView user_exp = (TextView)findViewById(R.id.user_exp);
		
		// 地区
		String area = pUserInfoEntity.area;
		String local = pUserInfoEntity.local;
		
		user_id.setText("ID:"+pUserInfoEntity.uid);
		
		// The avatar is loaded only for a non-empty url, prefixed by
		// BaseController.getPicAppendUrl; otherwise the image view keeps what it had.
		if (!TextUtils.isEmpty(pUserInfoEntity.url)) {
			user_image.setImageUrl(BaseController.getPicAppendUrl(pUserInfoEntity.url), ImageDownloader.getInstance().getImageLoader());
		}
		if(pUserInfoEntity.isVip())
			vip_image.setVisibility(View.VISIBLE);
		else
			vip_image.setVisibility(View.GONE);
		
		user_address.setText("地区："+ ((area==null)?"":area));
		// A null signature shows only the label text with nothing after it.
		user_summary.setText(pUserInfoEntity.usummary == null ? "个性签名：" : pUserInfoEntity.usummary);
		
		int level = pUserInfoEntity.level;
		user_vip.setText("LV"+level);
		
			// 设置进度条
		float degree = (float)pUserInfoEntity.experience/exp_max[level];
		LinearLayout expbackground = (LinearLayout)findViewById(R.id.vip_image); 
		LinearLayout expbackground_in = (LinearLayout)findViewById(R.id.vip_in);
		FrameLayout.LayoutParams laParams = (FrameLayout.LayoutParams)expbackground.getLayoutParams();
		LinearLayout.LayoutParams laParams_in = (LinearLayout.LayoutParams)expbackground_in.getLayoutParams();
		// This reads the outer bar's width from its layout params rather than from a measured
		// size.
		laParams_in.width = (int)(laParams.width*degree);
		expbackground_in.setLayoutParams(laParams_in);
   			// 设置经验值
		user_exp.setText(pUserInfoEntity.experience + "/" + exp_max[level]);

			// 擅长设置
   		TextView fun_text = (TextView)findViewById(R.id.fun_text);
   		String game = pUserInfoEntity.game;
   		// game is a dash-separated list of label codes; each non-empty code is mapped through
   		// LabelType.getLabel and rejoined with dashes, so "1--3" yields label(1)-label(3) and the
   		// doubled dash adds no blank label.
   		if(!StringUtil.isEmpty(game)){
			String[] tags= game.split("-");
			StringBuffer pgtype = new StringBuffer();
			for(int i = 0; i < tags.length; i ++){
				if(StringUtil.isEmpty(tags[i]))   
					continue;
				pgtype.append(LabelType.getLabel(tags[i])).append("-");
			}
			// 去掉末尾多余的分隔符
			if(pgtype.length() > 0)
				pgtype.deleteCharAt(pgtype.length()-1);
   			fun_text.setText(pgtype);
   		}
   		else
   			fun_text.setText("未设置");
		
		   	// 擅长城市
   		TextView uroAdd_text = (TextView)findViewById(R.id.ulocal_text);
   		uroAdd_text.setText(StringUtil.isEmpty(pUserInfoEntity.local)?"未设置":pUserInfoEntity.local);
			
			// 星座
   		TextView starName_text = (TextView)findViewById(R.id.starName_text);
   		starName_text.setText(StringUtil.isEmpty(pUserInfoEntity.constellat)?"未设置":pUserInfoEntity.constellat);

	}
	
	// 获取此人信息
	private void getPersonlInfo() {
		// Sends both the viewer's id and the viewed id to the controller.
		long myUid = ConfigDao.getInstance().getUserId();
		UserController.getInstance().getpersonPage(myUid, mUid, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if(data == null) {
					ToastUtil.showLongToast(UserAllInfoActivity.this, R.string.common_neterror);
					return;
				}
				UserPageEntity entity = (UserPageEntity)data;
				// Only status "success" replaces fatherPageEntity and redraws; null data or any
				// other status shows the network-error toast and leaves the page as drawn.
				if ("success".equals(entity.status))
				{
					fatherPageEntity = entity;
					if(fatherPageEntity != null){
						setUserInfoToView(fatherPageEntity.retData);
					}
				}
				else
				{
					ToastUtil.showLongToast(UserAllInfoActivity.this, R.string.common_neterror);
					return;
				}
			}
		});
		
	}

	
	private void getGiftList() {
		// Fetches the gifts received by the viewed user.
		GiftController.getInstance().getGiveList(mUid, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if(data == null) {
					ToastUtil.showLongToast(UserAllInfoActivity.this, R.string.common_neterror);
					return;
				}
				CommResEntity<GiftEntity> entity = (CommResEntity<GiftEntity>)data;
				if ("success".equals(entity.status))
				{
					if(entity.rows != null)
					{
						// Clears and refills the adapter's own list, then updates the count and
						// hint before notifying the adapter; null rows on success keep the old
						// list.
						giftlistEntitys.rows.clear(); 
						for(GiftEntity gift: entity.rows){
							giftlistEntitys.rows.add(gift);
						}
						setGiftToView();
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					ToastUtil.showLongToast(UserAllInfoActivity.this, R.string.common_neterror);
					return;
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.gift_listview:
			/**
			 * 跳转到礼物的详情界面
			 */
			Intent intent = new Intent(this.mContext, GiftListActivity.class);
			// fatherPageEntity is null until getPersonlInfo succeeds when no entity was passed in;
			// until then the name comes from the intent.
			intent.putExtra("username", fatherPageEntity == null ? mUName : fatherPageEntity.retData.uname);
			// Passes the whole response holder, which carries the gift rows, to the list screen.
			intent.putExtra("GIFT_LIST", giftlistEntitys);
			startActivity(intent);
			break;

		case R.id.getsec_layout: // 查看秘密信息
			/**
			 * 提示去成为VIP
			 */
			Dialog mSetAdrsDlg = CustomDialog.createCommonCustomDialog(
					UserAllInfoActivity.this, "查看秘密信息",
					"只有好友或者VIP会员才能查看ta的\n秘密信息哦！",
					"取消", "成为VIP",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Both buttons dismiss the dialog; only the right button opens the VIP
							// purchase page.
							if(which == CustomDialog.RIGHT_BUTTON_CLICK){
								startActivity(new Intent(UserAllInfoActivity.this, OpenVIPActivity.class));
							}
						}
					});
			mSetAdrsDlg.show();
			break;
		// Right button of the title bar; it opens the edit page only on the user's own profile.
		case R.id.rl_title_bar_right:
			/**
			 * 跳转到用户设置界面进行信息编辑
			 */
			if(m_isMyself == 1){
				intent = new Intent(this.mContext, ChangeInfoActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点击底部按钮 私信 打赏 关注
	 * 
	 * @param view
	 */
	public void onTabSelect(View view) {
		switch (view.getId()) {
		case R.id.btn_discuss:
			// Each bottom action runs only when checkLogin returns true.
			if (checkLogin()) {				
				Intent to = new Intent();
				to.setClass(this, PrivateMsgActivity.class);
				// Like the gift list tap, this uses the intent's uid, name and avatar until
				// fatherPageEntity has been set, either from the intent or from getPersonlInfo.
				to.putExtra("from_user_name", fatherPageEntity == null ? mUName : fatherPageEntity.retData.uname);
				to.putExtra("from_user_id", fatherPageEntity == null ? mUid : fatherPageEntity.retData.uid);
				to.putExtra("from_user_avatar", BaseController.getPicAppendUrl(fatherPageEntity == null ? mUAvatar : fatherPageEntity.retData.url));
				startAnimActivity(to);
			}
			break;
		case R.id.btn_gift:
			if (checkLogin()) {
				// The gift shop takes the name and avatar straight from the intent, not from
				// fatherPageEntity, so they are what the caller passed and may be null.
				Intent intent = new Intent(this, GiftShopActivity.class);
				intent.putExtra("touid", mUid);          // 被赠送人的id
				intent.putExtra("to_user_name", mUName);
				intent.putExtra("to_user_avatar", mUAvatar);
				startActivity(intent);// 礼品列表
			}
			break;
		case R.id.btn_follow:
			if (checkLogin()) {
				setFollow();
			}
		}

	}
	
	// 关注
	private void setFollow() {
		// Following needs both the target id and the user's own id to be positive; otherwise the
		// tap does nothing and shows no message.
		if(mUid > 0){
			Long myUid = ConfigDao.getInstance().getUserId();
			if(myUid > 0){
				UserController.getInstance().setFollows(myUid, mUid, new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						if(data == null) {
							ToastUtil.showLongToast(UserAllInfoActivity.this, R.string.common_neterror);
							return;
						}	
						// On any status other than success, the server's message text is shown as
						// the toast.
						CommResEntity entity = (CommResEntity)data;
						if(entity != null){
							if("success".equals(entity.status)){
								OkToast.showToast("关注成功", Toast.LENGTH_SHORT);
							}
							else 
								OkToast.showToast(entity.message, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}
	}
}

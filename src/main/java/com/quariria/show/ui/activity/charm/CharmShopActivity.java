/*
 * Shows the user's charm and coupon balances from locally stored user info, lets the user convert
 * charm into coupons through a count dialog, and opens an exchange screen for a tapped grid item.
 * The activity registers itself for address and exchange events in onCreate and unregisters in
 * onDestroy. Address events clear mDefaultAddress and fetch it again, while exchange events redraw
 * the balances. Item clicks depend on reqGetAddress having filled mDefaultAddress: without it a
 * prompt leads to address editing; with it the item's cost is checked against the stored coupon
 * count before ExchangeActivity starts with the item as an extra.
 */
package com.quariria.show.ui.activity.charm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quariria.show.controller.shop.AddressController;
import com.quariria.show.controller.shop.ExchangeController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.address.AddressEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.shop.ExchangeEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.adapter.ranking.CharmShopAdapter;
import com.quariria.show.ui.custom.my.CustomDialog;
import com.quariria.show.ui.custom.my.CustomPopDialog;
import com.quariria.show.ui.entity.CharmShopEntity;
import com.quariria.show.ui.event.AddressCreateEvent;
import com.quariria.show.ui.event.DeleteAddressEvent;
import com.quariria.show.ui.event.ExchangeUpdateEvent;
import com.quariria.show.ui.event.SetDefaultAddressEvent;
import com.quariria.show.ui.event.UpdateAddressEvent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * @description 魅力商城
 */
public class CharmShopActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private AddressController mAddressController;

	// 自定义适配器、兑换实体、收货地址实体
	private CharmShopAdapter mCharmShopAdapter;
	/**
	 * Address picked by the latest fetch: the first row flagged default, else the first row. It
	 * stays null until a fetch returns rows, and onItemClick branches on it.
	 */
	private AddressEntity mDefaultAddress;

	// 控件变量
	private TextView mTvGiftValue, mTvCharmValue, mTvExCharmValue;
	private GridView mGvCharm;
	/**
	 * Count field inside the exchange dialog; it is only assigned when showExchangeDialog first
	 * builds the dialog, and is then read by the plus/minus buttons and by reqExchangeCoupon.
	 */
	private EditText mEtCount;

	// 兑换Dialog、设置收货地址Dialog、兑换控制类
	private Dialog mExDialog, mSetAdrsDlg;
	private ExchangeController mExchangeController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charmshop);
		mAddressController = new AddressController();
		mExchangeController = new ExchangeController();
		// Registration is what lets the onEvent handlers below be called; onDestroy undoes it.
		register(this);
		
		initUI();
		initListener();
		// initData runs after initUI because updateCharmValue writes into the text views found
		// there.
		initData();
	}

	private void initUI() {
		initTopBarForBoth("魅力商城", "返回", null, "兑换礼券", null);
		mTvGiftValue = (TextView) findViewById(R.id.tv_liquan_shop_value);
		mTvCharmValue = (TextView) findViewById(R.id.tv_charm_shop_value);
		mGvCharm = (GridView) findViewById(R.id.gv_charmshop);
		mCharmShopAdapter = new CharmShopAdapter(mContext);
		mGvCharm.setAdapter(mCharmShopAdapter);
	}
	private void initListener() {
		mGvCharm.setOnItemClickListener(this);
	}
	
	/**
	 * Clearing the field first matters because reqGetAddress only falls back to the first row
	 * while the field is null; otherwise an old address would survive a fetch with no default row.
	 */
	public void onEvent(UpdateAddressEvent event){
		// 将默认地址设置为空，重新拉取默认地址
		mDefaultAddress = null;
		reqGetAddress();
	}
	
	public void onEvent(DeleteAddressEvent event){
		// 将默认地址设置为空，重新拉取默认地址
		mDefaultAddress = null;
		reqGetAddress();
	}
	
	public void onEvent(AddressCreateEvent event){
		// 将默认地址设置为空，重新拉取默认地址
		mDefaultAddress = null;
		reqGetAddress();
	}
	
	public void onEvent(SetDefaultAddressEvent event){
		// 将默认地址设置为空，重新拉取默认地址
		mDefaultAddress = null;
		reqGetAddress();
	}
	
	public void onEvent(ExchangeUpdateEvent event){
		// 更新魅力商城
		updateCharmValue();
	}

	private void initData() {
		reqGetAddress();
		updateCharmValue();
	}

	/**
	 * 更新用户的魅力值、礼券
	 */
	private void updateCharmValue() {
		// 从本地获取用户信息，在更新界面信息
		RegisterEntity user = mConfigDao.getUserInfo();
		// With no stored user info the labels keep their previous text.
		if (user != null) {
			mTvCharmValue.setText(String.valueOf(user.retData.charm));
			mTvGiftValue.setText(String.valueOf(user.retData.coupon));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_title_bar_right:// 兑换礼券
			showExchangeDialog();
			break;
		case R.id.btn_charm_exchange:// 确认兑换
			reqExchangeCoupon();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出兑换Dialog
	 */
	private void showExchangeDialog() {
		// The dialog and its views are built once and reused; later calls only refresh the charm
		// label and show it again.
		if (mExDialog == null) {
			mExDialog = CustomPopDialog.createExchangeTicketDialog(mContext,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							RegisterEntity user = mConfigDao.getUserInfo();
							if(user!=null){
								long charmvaule = user.retData.charm;
								// Minus turns an empty field or "0" into 0 and otherwise subtracts
								// one, e.g. "3" becomes 2.
								if (which == CustomPopDialog.LEFT_BUTTON_CLICK) {// 减号按钮
									String mstr = mEtCount.getText().toString();
									int mint =0;
									if (!TextUtils.isEmpty(mstr)
											&& !"0".equals(mstr)) {
										mint = Integer.parseInt(mstr) - 1;
									}
									mEtCount.setText(String.valueOf(mint));
									
								}else{// 加号按钮
									String astr = mEtCount.getText().toString();
									int aint =0;
									if (!TextUtils.isEmpty(astr)) {
										// Plus is capped by the stored charm, e.g. "5" with charm
										// 5 stays 5, "4" becomes 5; an empty field becomes 0.
										aint = (int) Math.min(Integer.parseInt(astr) + 1, charmvaule);
									}
									mEtCount.setText(String.valueOf(aint));
								}
							}
						}
					});
			
			// 获取确认按钮，并设置点击事件
			mEtCount = (EditText) mExDialog.findViewById(R.id.et_charm_exchange);
			mTvExCharmValue = (TextView) mExDialog.findViewById(R.id.tv_ex_wodemeizizhi);
			// The confirm button goes to this activity's onClick, which calls reqExchangeCoupon.
			mExDialog.findViewById(R.id.btn_charm_exchange).setOnClickListener(this);
		}
		RegisterEntity user = mConfigDao.getUserInfo();
		
		if(user!=null){
			
			mTvExCharmValue.setText("我的魅力值："+String.valueOf(user.retData.charm));
		}
		mExDialog.show();
	}

	/**
	 * 点击某个兑换项 1.首先若有默认邮寄地址，则根据 礼券是否足够来跳转到兑换页面 2.没有默认邮寄地址， 则点击进入后提示一句。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CharmShopEntity e = (CharmShopEntity) mCharmShopAdapter.getItem(position);
		if (mDefaultAddress != null) {
			RegisterEntity user = mConfigDao.getUserInfo();
			// The check uses the coupon count stored locally, not a fresh value from the server.
			if (e.cost > user.retData.coupon) {// 礼券不足
				ToastUtil.showLongToast(mContext, "礼券不足");
			}else{// 进入兑换界面
				// The extra key must match the one ExchangeActivity reads in its onCreate.
				startAnimActivity(new Intent(mContext, ExchangeActivity.class)
				.putExtra("extra_exchange_entity", e));
			}
		} else {
			confirmSetAddress();
		}
	}

	/**
	 * 确认是否去往设置收货地址界面
	 */
	private void confirmSetAddress(){
		// Built once; each later call just shows the same dialog.
		if(mSetAdrsDlg == null){
			mSetAdrsDlg = CustomDialog.createCommonCustomDialog(mContext, "提示",
					"您还没有设置收货地址", getString(R.string.common_cancel), "设置",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Either button closes the dialog; only the right button ("设置") opens
							// address editing.
							if(which == CustomDialog.RIGHT_BUTTON_CLICK){//点击确认按钮
								startAnimActivity(new Intent(mContext, AddressEditActivity.class));
							}
						}
					});
		}
		mSetAdrsDlg.show();
	}
	/**
	 * 请求 获取收货地址
	 */
	private void reqGetAddress() {
		mAddressController.reqGetAddress(new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if (data != null) {
					RetRowsEntity<AddressEntity> entity = (RetRowsEntity<AddressEntity>) data;
					if ("success".equals(entity.status)) {
						if (entity.rows != null && !entity.rows.isEmpty()) {
							// Stops at the first row whose isdefault is "Y" in any letter case.
							for (AddressEntity address : entity.rows) {
								// 设置mDefaultAddress 值
								if (address.isdefault.equalsIgnoreCase("Y")) {
									mDefaultAddress = address;
									break;
								}
							}
							
							// No row flagged default, so the first row is used, e.g. rows [N, N]
							// pick index 0.
							if (mDefaultAddress == null) {
								mDefaultAddress = entity.rows.get(0);
							}
						}
					} else {
						// A non-success status shows the server message and leaves mDefaultAddress
						// unchanged.
						ToastUtil.showLongToast(mContext, entity.getMsg());
					}
				}
			}
		});

	}

	/**
	 * 请求 兑换魅力值
	 */
	private void reqExchangeCoupon() {
		String value = mEtCount.getText().toString();
		// Only an empty field or exactly "0" is rejected; the text is sent to the controller as
		// typed.
		if (TextUtils.isEmpty(value) || "0".equals(value)) {
			ToastUtil.showLongToast(mContext, "请输入兑换数量");
		} else {
			mExchangeController.reqExchangeCoupon(value, new SimpleCallback() {
				@Override
				public void onCallback(Object data) {
					if (data != null) {
						RetRowsEntity<ExchangeEntity> entity = (RetRowsEntity<ExchangeEntity>) data;
						if ("success".equals(entity.status)) {
							// 成功以后修改本地用户信息
							RegisterEntity user = mConfigDao.getUserInfo();
							if (user != null) {
								// Each returned row is a key/value pair; only the "charm" and
								// "coupon" keys are copied into the user, which is saved before
								// updateCharmValue reads it back.
								for (ExchangeEntity e : entity.rows) {
									if ("charm".equals(e.pkey)) {
										user.retData.charm = e.pvalue;
									}
									if ("coupon".equals(e.pkey)) {
										user.retData.coupon = e.pvalue;
									}
								}
								mConfigDao.setUserInfo(user);
							}
							// 并且更新UI
							updateCharmValue();
							ToastUtil.showLongToast(mContext, "兑换成功");
							// The dialog closes only on success, so after a failure the entered
							// count is still there to correct.
							mExDialog.dismiss();
						} else {
							ToastUtil.showLongToast(mContext, entity.getMsg());
						}
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with register in onCreate so no events reach a destroyed
		// activity.
		unregister(this);
		super.onDestroy();
	}
}

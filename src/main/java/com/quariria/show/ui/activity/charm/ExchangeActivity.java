/*
 * Confirmation screen for one shop item passed in the intent under "extra_exchange_entity": it
 * shows the item, fetches the user's addresses to choose a delivery address, and submits the
 * exchange. The extra has to be read before initUI, which uses it at once. Address events reset
 * and refetch the address, and every fetch ends in updateAddress redrawing the address block,
 * which is hidden for recharge items. After a successful exchange the new coupon value is stored
 * locally, an ExchangeUpdateEvent lets CharmShopActivity refresh its balances, and the screen
 * closes.
 */
package com.quariria.show.ui.activity.charm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.controller.shop.AddressController;
import com.quariria.show.controller.shop.ExchangeController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.address.AddressEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.shop.ExchangeEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.entity.CharmShopEntity;
import com.quariria.show.ui.event.DeleteAddressEvent;
import com.quariria.show.ui.event.ExchangeUpdateEvent;
import com.quariria.show.ui.event.SetDefaultAddressEvent;
import com.quariria.show.ui.event.UpdateAddressEvent;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * @description 兑换页面
 */
public class ExchangeActivity extends BaseActivity {

	// 控制类、控件变量、收货地址实体、兑换实体
	private ExchangeController mExchangeController;
	private ImageView mIvGift;
	private TextView mTvName, mTvValues;
	private AddressEntity mDefaultAddress;
	/**
	 * Item read from the intent in onCreate; initUI, updateAddress and reqExchangeEntity all
	 * dereference it.
	 */
	private CharmShopEntity mCharmShop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_shiwu);
		mExchangeController = new ExchangeController();
		// 接收兑换实体
		mCharmShop = (CharmShopEntity) getIntent().getSerializableExtra("extra_exchange_entity");
		register(this);
		
		initUI();
		initListener();
		initData();
	}

	public void onEvent(UpdateAddressEvent event) {
		// 将默认地址设置为空，重新拉取默认地址
		mDefaultAddress = null;
		reqGetAddress();
	}

	public void onEvent(DeleteAddressEvent event) {
		// 将默认地址设置为空，重新拉取默认地址
		mDefaultAddress = null;
		reqGetAddress();
	}

	public void onEvent(SetDefaultAddressEvent event) {
		// 将默认地址设置为空，重新拉取默认地址
		mDefaultAddress = null;
		reqGetAddress();
	}

	private void initUI() {
		initTopBarForLeft("确认兑换", "返回", null);
		mIvGift = (ImageView) findViewById(R.id.iv_exchange_gift);
		mTvName = (TextView) findViewById(R.id.tv_exchange_name);
		mTvValues = (TextView) findViewById(R.id.tv_exchange_value);
		// 获取兑换实体，更新界面
		mIvGift.setBackgroundResource(mCharmShop.drawable);
		mTvName.setText(mCharmShop.name);
		mTvValues.setText(String.valueOf(mCharmShop.cost));
	}

	/**
	 * 请求 获取收货地址
	 */
	private void reqGetAddress() {
		// A new controller is created for each fetch instead of being kept in a field.
		new AddressController().reqGetAddress(new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				if (data != null) {
					RetRowsEntity<AddressEntity> entity = (RetRowsEntity<AddressEntity>) data;
					if ("success".equals(entity.status)) {
						if (entity.rows != null && !entity.rows.isEmpty()) {
							for (AddressEntity address : entity.rows) {
								// 设置mDefaultAddress 值
								if (address.isdefault.equalsIgnoreCase("Y")) {
									mDefaultAddress = address;
									break;
								}
							}
							
							if (mDefaultAddress == null) {
								mDefaultAddress = entity.rows.get(0);
							}
						}
					} else {
						ToastUtil.showLongToast(mContext, entity.getMsg());
					}
				}
				// Called whether the fetch succeeded or not, so the view shows the current
				// mDefaultAddress or blanks.
				updateAddress();
			}
		});
	}

	private void updateAddress() {
		// 设置收货地址界面是否可见
		findViewById(R.id.rl_exchange_address)
		.setVisibility(mCharmShop.isRecharge() ? View.INVISIBLE : View.VISIBLE);// 充值
		findViewById(R.id.iv_exchange_address)
				.setVisibility(mCharmShop.isRecharge() ? View.INVISIBLE : View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.tv_exc_address);// 详情
		TextView tel = (TextView) findViewById(R.id.tv_address_tel);// 电话号码
		TextView receiver = (TextView) findViewById(R.id.tv_address_receiver);// 联系人
		
		// No address yet: the three fields are blanked so stale text does not remain after an
		// address is deleted.
		if(mDefaultAddress == null){
			title.setText("");
			tel.setText("");
			receiver.setText("");
		}else{
			title.setText(mDefaultAddress.getAddress());
			tel.setText(mDefaultAddress.tel);
			receiver.setText(mDefaultAddress.contact);
		}
	}
	


	private void initListener() {
		// All three clicks go to this activity's onClick.
		findViewById(R.id.rl_exchange_address).setOnClickListener(this);
		findViewById(R.id.btn_common_right).setOnClickListener(this);
		findViewById(R.id.btn_common_left).setOnClickListener(this);
	}

	/**
	 * 拉取默认地址
	 */
	private void initData() {
		reqGetAddress();
	}

	/**
	 * 请求 兑换实物
	 */
	private void reqExchangeEntity() {
		// Recharge items need no delivery address; any other item is blocked until one is set.
		if (mDefaultAddress == null && !mCharmShop.isRecharge()) {
			ToastUtil.showLongToast(mContext, "请先设置收货地址");
		} else {
			String pid = mCharmShop.pid;
			// Recharge items send an empty address id; others send the chosen address's uaid.
			String addr = mCharmShop.isRecharge() ? "" : mDefaultAddress.uaid;
			mExchangeController.reqExchangeEntity(pid, addr,
					new SimpleCallback() {

						@Override
						public void onCallback(Object data) {
							if (data != null) {
								RetDataEntity<ExchangeEntity> entity = (RetDataEntity<ExchangeEntity>) data;
								if ("success".equals(entity.status)) {
									ToastUtil.showLongToast(mContext, "兑换成功");
									RegisterEntity user = mConfigDao.getUserInfo();
									// Only the coupon count is taken from the single returned
									// entity; the stored charm is left as it was.
									user.retData.coupon = entity.retData.pvalue;
									mConfigDao.setUserInfo(user);
									// Posted before finish so CharmShopActivity redraws its
									// balances from the saved user info.
									post(new ExchangeUpdateEvent());
									finish();
								} else {
									ToastUtil.showLongToast(mContext, entity.getMsg());
								}
							}
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_exchange_address:
			// Changes made on the address screen come back here as the address events handled
			// above.
			startAnimActivity(AddressManageActivity.class);
			break;
		case R.id.btn_common_left:
			finish();
			break;
		case R.id.btn_common_right:// 确认兑换
			reqExchangeEntity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with register in onCreate so this screen stops receiving events once destroyed.
		unregister(this);
		super.onDestroy();
	}
}

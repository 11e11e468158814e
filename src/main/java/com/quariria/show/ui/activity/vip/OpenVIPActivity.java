/*
 * Shows a fixed grid of four VIP plans and runs an Alipay purchase when a plan's button is tapped.
 * The tap passes through a chain. The row listener tags the button with its plan and calls the
 * activity listener, which asks PayController for the Alipay config. startAliPay then builds an
 * order, signs it and pays with PayTask off the main thread. On a "9000" result the activity sends
 * the plan's month count to the server. Tapping the title image instead fetches the current VIP
 * count and opens VipPrivilegeActivity with it.
 */
package com.quariria.show.ui.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quariria.show.controller.pay.PayController;
import com.quariria.show.controller.vip.VipController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.core.pay.AlipayOrder;
import com.quariria.show.core.pay.Result;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.pay.AliPayCfg;
import com.quariria.show.entity.vip.VIPNumEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 开通VIP
 * 
 * 
 */
public class OpenVIPActivity extends BaseActivity {

	/**
	 * Used by both reqAliKeyCfg and reqNotifyVIPPayResult, so both payment steps go through this
	 * one controller instance.
	 */
	private PayController mPayController = new PayController();

	private ImageView iv_title;
	private GridView lisview;

	ReChargeListAdapter piclistAdapter;
	/**
	 * showPictureListDate replaces this list before building the adapter, so the adapter holds the
	 * new list, not this initial one.
	 */
	ArrayList<VipItemListVO> pictureListVoData = new ArrayList<OpenVIPActivity.VipItemListVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openvip);

		iv_title = (ImageView) findViewById(R.id.vip_title);
		// The title image is handled in this activity's onClick, where the vip_title case opens
		// the privilege screen.
		iv_title.setOnClickListener(this);

		initTopBarForBoth("VIP", "返回", null, null, null);

		lisview = (GridView) findViewById(R.id.chargelist);
		// Must run after lisview is looked up, because it sets the adapter on that grid.
		showPictureListDate();
	}

	// 显示VIP套餐列表
	private void showPictureListDate() {
		// Constructor order is name, price, month count, saving label and button text. For
		// example, the 6-month row charges 90 and later reports value 6 to the server. Price and
		// button text are separate values, so changing one does not change the other.
		pictureListVoData = new ArrayList<OpenVIPActivity.VipItemListVO>();
		pictureListVoData.add(new VipItemListVO("6个月", 90 , 6 , "省16%", "￥90元"));
		pictureListVoData.add(new VipItemListVO("12个月", 145, 12, "省20%", "￥145元"));
		pictureListVoData.add(new VipItemListVO("3个月", 48, 3, "省10%", "￥48元"));
		pictureListVoData.add(new VipItemListVO("1个月", 18, 1, "", "￥18元"));

		piclistAdapter = new ReChargeListAdapter(this, 1,
				pictureListVoData, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Just before this call, the adapter's own row listener set this tag to
						// the tapped row's plan.
						VipItemListVO item = (VipItemListVO) v.getTag();
						reqAliKeyCfg(item);
					}
				});

		lisview.setAdapter(piclistAdapter);
		piclistAdapter.notifyDataSetChanged();
	}
	
	/**
	 * VIP套餐列表适配器
	 * 
	 * 
	 */
	public class ReChargeListAdapter extends ArrayAdapter<VipItemListVO> {
		/**
		 * One listener is shared by every row; the adapter calls it after tagging the tapped
		 * button with that row's plan.
		 */
		public View.OnClickListener mOnclickLister;
		private LayoutInflater inflater;

		public ReChargeListAdapter(Context context, int textViewResourceId,
				List<VipItemListVO> objects, OnClickListener mlister) {
			// The resource id passed here is not used for rows, because the overridden getView
			// inflates item_vipitemlist itself.
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			mOnclickLister = mlister;
		}

		@Override
		public int getViewTypeCount() {
			// menu type count
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The item is read first so that the listener below captures this position's plan.
			final VipItemListVO sublistVo = getItem(position);

			// A recycled row keeps its holder in the view tag, so the findViewById lookups run
			// only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_vipitemlist,
						parent, false);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (holder == null) {
				holder = new ViewHolder();
				holder.itemname = (TextView) convertView
						.findViewById(R.id.rechargename);
				holder.iteminfo = (TextView) convertView
						.findViewById(R.id.rechargeinfo);
				holder.add_button = (Button) convertView
						.findViewById(R.id.recharge_button);
				convertView.setTag(holder);
			}

			holder.iteminfo.setText(sublistVo.info);
			holder.itemname.setText(sublistVo.itemname);
			holder.add_button.setText(sublistVo.chargeStr);
			// A fresh listener is set on every bind, so a recycled button reports the plan at its
			// current position, not the plan it was first bound to.
			holder.add_button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The plan travels on the button's tag because the shared listener receives
					// only the View.
					v.setTag(sublistVo);
					mOnclickLister.onClick(v);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * One plan row. itemprice is the amount sent to Alipay and to the stats event, and value is
	 * the month count sent to the server after payment. info and chargeStr are display text only.
	 */
	public class VipItemListVO {
		public String itemname = "";
		public int itemprice = 0;
		public String info = "";
		public String chargeStr = ""; 
		public int value = 0;

		public VipItemListVO(String name, int price, int pvalue, String pinfo, String mchargeStr) {
			itemname = name;
			itemprice = price;
			info = pinfo;
			chargeStr = mchargeStr;
			value = pvalue;
		}
	}

	public static class ViewHolder {
		TextView itemname;
		TextView iteminfo;
		Button add_button;
	}

	/**************************** 开始支付 **********************************/
	private void reqAliKeyCfg(final VipItemListVO product) {
		// A null result is shown as a network error. Otherwise only status "success" moves on to
		// payment, and any other status shows the server message.
		mPayController.reqAliKeyCfg(new SimpleCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(Object data) {
				if (data == null) {
					ToastUtil.showLongToast(mContext, R.string.common_neterror);
				} else {
					RetDataEntity<AliPayCfg> entity = (RetDataEntity<AliPayCfg>) data;
					if ("success".equals(entity.status)) {

						startAliPay(entity.retData, product);
					} else {
						ToastUtil.showLongToast(mContext, entity.getMsg());
					}
				}
			}
		});
	}

	/**
	 * The order string is built here on the main thread. Signing and paying happen inside the
	 * background task, and the public key is later passed to the result parser.
	 */
	private void startAliPay(AliPayCfg config, final VipItemListVO product) {
		final String PARTNER = config.PARTNER;
		final String SELLER = config.SELLER;

		String productName = product.itemname;
		// The plan name serves as both product name and detail. For the 12-month plan both are
		// "12个月" and the price string is "145".
		final String productDetail = product.itemname;
		String price = String.valueOf(product.itemprice);

		final String aliorder = AlipayOrder.getTestOrderInfo(productName,
				productDetail, price, PARTNER, SELLER);
		final String publicKey = config.RSA_PUBLIC;
		final String privateKey = config.RSA_PRIVATE;

		SimpleTask<String> alitask = new SimpleTask<String>() {
			protected String doInBackground() {

				// PayTask.pay blocks until the Alipay flow returns, so it runs in doInBackground
				// and not on the UI thread.
				PayTask alipay = new PayTask(OpenVIPActivity.this);
				String resultResonse = alipay.pay(AlipayOrder.signOrder(
						aliorder, privateKey));
				return resultResonse;
			};

			protected void onPostExecute(String result) {
				// 解析支付宝服务器返回信息
				Result alisres = new Result(result);
				alisres.parseResult(publicKey);

				// Only result code "9000" leads to the server notification; any other code just
				// shows the result status text.
				if (alisres.rs.equals("9000")) {
					String sorderId = alisres.getOrderId();
					String sprice = alisres.getTotalFee();

					// Strips one surrounding pair of double quotes, so "\"145\"" becomes "145"; a
					// value without both quotes is left as is.
					if (sorderId.startsWith("\"") && sorderId.endsWith("\"")) {
						sorderId = sorderId.substring(1,
								sorderId.length() - 1);
					}

					if (sprice.startsWith("\"") && sprice.endsWith("\"")) {
						sprice = sprice.substring(1, sprice.length() - 1);
					}

					// 统计付费
					java.util.HashMap<String, String> map = new java.util.HashMap<String, String>();
					// The stats event records the plan name under "quantity" and the integer price
					// as its value, for example 145 for the 12-month plan.
					map.put("quantity", productDetail);
					StatWrapper.onEventValue(OpenVIPActivity.this, "gold", map,
							product.itemprice);

					// The server is told the month count, not the price, for example "3" for the
					// 3-month plan.
					reqNotifyVIPPayResult(String.valueOf(product.value));
				} else {
					ToastUtil.showLongToast(mContext,
							alisres.getResultStatus());
				}
			};
		};

		alitask.execute();
	}

	private void reqNotifyVIPPayResult(String pvalue) {
		// Uses the same null and status handling as reqAliKeyCfg. On success it shows a purchase
		// toast and logs the "vip_num" event.
		mPayController.reqNotifyVIPPayResult(pvalue, new SimpleCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(Object data) {
				if (data == null) {
					ToastUtil.showLongToast(mContext, R.string.common_neterror);
				} else {
					BaseEntity entity = (BaseEntity) data;
					if ("success".equals(entity.status)) {
						ToastUtil.showLongToast(mContext, "恭喜购买成功");
						StatWrapper.onEvent(OpenVIPActivity.this, "vip_num");

					} else {
						ToastUtil.showLongToast(mContext, entity.getMsg());
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.vip_title:
			// 打开vip特权界面
			VipController.getInstance().getVipnum(new SimpleCallback() {

				@Override
				public void onCallback(Object data) {
					@SuppressWarnings("unchecked")
					CommResEntity<VIPNumEntity> entity = (CommResEntity<VIPNumEntity>) data;
					if (entity == null) {
						ToastUtil.showLongToast(OpenVIPActivity.this,
								R.string.common_neterror);

					} else {
						if ("success".equals(entity.status)) {
							VIPNumEntity num = entity.retData;
							Intent intent = new Intent(OpenVIPActivity.this,
									VipPrivilegeActivity.class);
							// VipPrivilegeActivity reads this key with getLongExtra, which falls
							// back to 0 if the value was not put as a long.
							intent.putExtra(VipPrivilegeActivity.EXTRA_VIP_NUM,
									num.vipnum);

							startActivity(intent);

						} else {
							ToastUtil.showLongToast(OpenVIPActivity.this,
									entity.message);
						}
					}
				}
			});

			break;
		// The top bar's back button closes this screen.
		case R.id.rl_title_bar_left: // 左按钮
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Sends payment-related requests to the server and credits the player 300 silver coins per invite,
 * at most ten a day per channel. Each request method builds a GsonRequest for a path resolved by
 * getUrl. It registers the reply type with setTypeOfT and queues the request under one tag.
 * Success and error listeners both forward to onCallback, so callers get the parsed entity or
 * null. addSilver checks the stored per-channel counters in ConfigDao and posts the credit. After
 * a success status it advances the counters, then reflashUserData fetches the user's own page and
 * writes it back into the stored user info.
 */
package com.quariria.show.controller.pay;

import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.pay.AliPayCfg;
import com.quariria.show.entity.userpage.UserPageEntity;
import com.quariria.show.util.DateUtils;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.HashMap;
import java.util.Map;

public class PayController extends BaseController {

	/**
	 * Every request from this controller is queued under this one tag.
	 */
	private final static String Tag = "PayController";

	/**
	 * 获取支付宝配置
	 */
	public void reqAliKeyCfg(final SimpleCallback callback) {
		GsonRequest<RetDataEntity<AliPayCfg>> mGsonRequest;
		// No getParams override, so no form fields of its own are sent; the reply is read as a
		// RetDataEntity wrapping AliPayCfg.
		mGsonRequest = new GsonRequest<RetDataEntity<AliPayCfg>>(
				getUrl("userpay/alipay"),
				new Response.Listener<RetDataEntity<AliPayCfg>>() {
					@Override
					public void onResponse(RetDataEntity<AliPayCfg> response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error reaches the caller as null, so callbacks must check for
						// null before casting.
						onCallback(callback, null);
					}
				});
		// Erasure drops the generic argument at run time, so the full nested type is captured by
		// an anonymous TypeToken subclass and handed to the request.
		mGsonRequest.setTypeOfT(new TypeToken<RetDataEntity<AliPayCfg>>() {
		}.getType());
		mNetEngine.addToRequestQueue(mGsonRequest, Tag);
	}

	/**
	 * 通知服务器充值VIP结果
	 * @param pvalue
	 * @param callback
	 */
	public void reqNotifyVIPPayResult(final String pvalue,
			final SimpleCallback callback) {
		GsonRequest<BaseEntity> mGsonRequest;
		mGsonRequest = new GsonRequest<BaseEntity>(getUrl("userprop/addvipdate"),
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {

				// Volley builds these fields when it sends the request, so the user id is read
				// from mConfigDao then, not when this method was called.
				Map<String, String> params = new HashMap<String, String>();
				// String concatenation turns the numeric id into its text form.
				params.put("uid", mConfigDao.getUserId() + "");
				// pkey names the property the server updates; pvalue is forwarded unchanged.
				params.put("pkey", "vip");
				params.put("pvalue", pvalue);
				return params;
			}
		};
		mGsonRequest.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(mGsonRequest, Tag);
	}
	
	/**
	 * 通知服务器充值金币结果
	 * @param pvalue
	 * @param callback
	 */
	public void reqNotifyGoldPayResult(final String pvalue,
			final SimpleCallback callback) {
		GsonRequest<BaseEntity> mGsonRequest;
		// Gold and silver credits share the addmoney path and differ only in their pkey value.
		mGsonRequest = new GsonRequest<BaseEntity>(getUrl("userprop/addmoney"),
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mConfigDao.getUserId() + "");
				params.put("pkey", "gold");
				params.put("pvalue", pvalue);
				return params;
			}
		};
		mGsonRequest.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(mGsonRequest, Tag);
	}
	
	/**
	 * 通知服务器增加银币
	 * @param pvalue
	 * @param callback
	 */
	public void reqNotifyAddSilver(final String pvalue,
			final SimpleCallback callback) {
		GsonRequest<BaseEntity> mGsonRequest;
		// Same addmoney path as gold, told apart by pkey silver.
		mGsonRequest = new GsonRequest<BaseEntity>(getUrl("userprop/addmoney"),
				new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				}) {
			@Override
			public Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", mConfigDao.getUserId() + "");
				params.put("pkey", "silver");
				params.put("pvalue", pvalue);
				return params;
			}
		};
		mGsonRequest.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(mGsonRequest, Tag);
	}
	
	/**
	 * 增加银币
	 * 
	 * @param isfriend
	 */
	public void addSilver(final boolean isfriend){
		int count;
		long lastdate;
		// Both branches apply one rule: the call is dropped only when the stored time is today and
		// the count is already 10 or more. A stored time from an earlier day lets the request
		// through whatever the count.
		if(isfriend){
			lastdate  = ConfigDao.getInstance().getFriendInViteTime();
			count = ConfigDao.getInstance().getFriendInViteCnt();
			// For example, a last invite today with count 9 passes, while count 10 returns here.
			if (DateUtils.isToday(lastdate) && count >= 10) {
				return; // 今天已达10次
			}
		}else{
			lastdate  = ConfigDao.getInstance().getZoneInViteTime();
			count = ConfigDao.getInstance().getZoneInViteCnt();
			if (DateUtils.isToday(lastdate) && count >= 10) {
				return; // 今天已达10次
			}
		}
		// The credit is sent from a fresh controller, but reflashUserData in the callback runs on
		// this enclosing instance.
		PayController paycontroller = new PayController();
		// The amount is fixed at 300, matching the toast shown on success.
		paycontroller.reqNotifyAddSilver("300", new SimpleCallback() {

			@Override 
			public void onCallback(Object data) {
				// Counters change only when the reply has status success; a null reply or any
				// other status leaves them untouched, so a failed credit uses no daily slot.
				if (data != null
						&& "success".equals(((BaseEntity) data).status)) {
					int count = 0;
					long lastdate ;
					
					if(isfriend){
						lastdate = ConfigDao.getInstance().getFriendInViteTime();
						count = ConfigDao.getInstance().getFriendInViteCnt();
						// Values are read again when the reply arrives. A prior invite today with
						// count 9 becomes 10 here; one from an earlier day restarts at 1.
						if (DateUtils.isToday(lastdate)) {
							count += 1;
						} else {
							count = 1;
						}
						// The stored time is set to now on each success, so the next today check
						// compares against this credit.
						ConfigDao.getInstance().setFriendInviteTime(System.currentTimeMillis());
						ConfigDao.getInstance().setFriendInviteCnt(count);
					}else{
						lastdate = ConfigDao.getInstance().getZoneInViteTime();
						count = ConfigDao.getInstance().getZoneInViteCnt();
						if (DateUtils.isToday(lastdate)) {
							count += 1;
						} else {
							count = 1;
						}
						ConfigDao.getInstance().setZoneInviteTime(System.currentTimeMillis());
						ConfigDao.getInstance().setZoneInviteCnt(count);
					}
					
					ToastUtil.showLongToast(MainApp.getContext(), "灰常感谢您的支持，+300银币");
					// Refreshes the cached profile so it reflects the server's updated balance
					// after the credit.
					reflashUserData();
				}
			}
		});
	}

	/**
	 * 刷新本地数据
	 */
	private void reflashUserData() {
		// The own id is passed for both arguments of getpersonPage.
		long myUid = ConfigDao.getInstance().getUserId(); // 自己的ID
		UserController.getInstance().getpersonPage(myUid, myUid,
				new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						UserPageEntity entity = (UserPageEntity) data;
						// A null reply means the request failed, shown as the generic network
						// error text.
						if (data == null) {
							ToastUtil.showLongToast(MainApp.getContext(),
									R.string.common_neterror);
						} else {
							if ("success".equals(entity.status)) {
								if(entity != null){//刷新本地数据
									// Only retData of the stored RegisterEntity is replaced; its
									// other fields stay as they were, and the whole object is
									// saved back.
									RegisterEntity myInfo = ConfigDao.getInstance().getUserInfo();
									myInfo.retData = entity.retData;
									ConfigDao.getInstance().setUserInfo(myInfo);
								}
							} else {
								// A non-success status shows the server's own message.
								ToastUtil.showLongToast(MainApp.getContext(),
										entity.getMsg());
							}
						}
					}
				});
	}

}

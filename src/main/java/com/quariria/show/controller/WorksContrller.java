/*
 * Handles opening and commenting on a photo-group work. Opening a work first uses the stored user
 * id and gold to check whether the viewer may see it, and offers a recharge dialog if not.
 * Otherwise it fetches the group and starts the detail screen, marking the work as bought when it
 * had not been. The other methods fetch comments, or post either a comment or an "ask more" entry
 * to one shared endpoint, each passing the parsed entity or null to the callback.
 */
package com.quariria.show.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quariria.show.MainApp;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.userpage.DiscussListResultEntity;
import com.quariria.show.entity.userpage.PicGroupEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.theme.WorksDetailActivity;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.show.ui.custom.my.CustomDialog;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.HashMap;
import java.util.Map;

public class WorksContrller extends BaseController {
	private static final String TAG = "WorksContrller";

	/**
	 * ctx must be a BaseActivity, because both the recharge path and the detail path cast it to
	 * start the next screen.
	 */
	public void reqWorksGroup(final WorkEntity w, final Context ctx) {
		if (!checkGold(w)) {
			Dialog dialog = CustomDialog.createCommonCustomDialog(ctx, "收费图片", "您的账户余额不足，请充值打赏下辛苦的作者吧。", "取消", "充值",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							// Either button dismisses the dialog, and only the right button opens
							// the recharge screen.
							if (which == CustomDialog.RIGHT_BUTTON_CLICK) {
								((BaseActivity) ctx).startAnimActivity(ReChargeActivity.class);
							}
						}
					});
			dialog.show();
			return;
		}

		reqWorksGroup(w.pgid, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				// null means the request failed, so a network-error toast is shown instead.
				if (data == null) {
					ToastUtil.showLongToast(ctx, R.string.common_neterror);
				} else {
					PicGroupEntity entity = (PicGroupEntity) data;
					// Only status "success" opens the details, and any other status shows the
					// server's message.
					if ("success".equals(entity.status)) {
						Intent intent = new Intent(ctx, WorksDetailActivity.class).putExtra(
								"extra_works_detail_entity", w).putExtra(
								"extra_works_detail_group", entity);
						// A work that is not yet bought and not the viewer's own is marked bought
						// on this object, and the detail screen gets extra_works_detail_cost =
						// true.
						if ("0".equals(w.isbuy) && mConfigDao.getUserId() != w.uid) {
							w.isbuy = "1";
							intent.putExtra("extra_works_detail_cost", true);
						}
						((BaseActivity) ctx).startAnimActivity(intent);
					} else {
						ToastUtil.showLongToast(MainApp.getContext(), entity.getMsg());
					}
				}
			}
		});
	}

	/**
	 * Returns true when the viewer owns the work, has bought it, or pgxf is anything other than
	 * "charm". For a charm work, the gold needed is pgje times 10: pgje "5" needs at least 50
	 * gold, so a balance of 49 fails. An empty pgje gives 0, which also fails. A pgje that is not
	 * a number throws NumberFormatException.
	 */
	private boolean checkGold(WorkEntity w) {
		if(mConfigDao.getUserId() == w.uid || "1".equals(w.isbuy)) {
			return true;
		}
		if("charm".equals(w.pgxf)) {
			int gold = 0;
			if (!StringUtil.isEmpty(w.pgje)) {
				gold =Integer.parseInt(w.pgje) * 10;
			}
			if(gold > 0 && mConfigDao.getUserGold() >= gold) {
				return true;
			} else {
				return false;
			}
			
		} else {
			return true;
		}
	}

	public void reqWorksGroup(String pgid, final SimpleCallback callback) {
		long uid = mConfigDao.getUserId();
		// Example: pgid "12" and uid 7 give ...getphotogroup?pgid=12&uid=7, and the uid part is
		// dropped when uid is 0 or less.
		StringBuilder url = new StringBuilder(getUrl("photogroup/getphotogroup?pgid=")).append(pgid).append(uid > 0 ? "&uid=" + uid : "");
		// Unlike the other requests here, getParams is not overridden, so GsonRequest's own
		// behaviour applies.
		GsonRequest<PicGroupEntity> req = new GsonRequest<PicGroupEntity>(url.toString(),
				new Response.Listener<PicGroupEntity>() {

					@Override
					public void onResponse(PicGroupEntity response) {
						onCallback(callback, response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onCallback(callback, null);
					}
				});

		req.setTypeOfT(new TypeToken<PicGroupEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
	
	public void reqCommentList(String pgid, String uctype,final SimpleCallback callback) {
		String url = getUrl("ucomment/getucomment");
		// pgid and uctype go into the query unescaped.
		StringBuilder param = new StringBuilder("?pgid=").append(pgid).append("&uctype=").append(uctype);
		GsonRequest<CommResEntity<DiscussListResultEntity>> req = new GsonRequest<CommResEntity<DiscussListResultEntity>>(url+param.toString(),
				new Response.Listener<CommResEntity<DiscussListResultEntity>>() {

					@Override
					public void onResponse(CommResEntity<DiscussListResultEntity> response) {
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
				return null;
			}
		};

		req.setTypeOfT(new TypeToken<CommResEntity<DiscussListResultEntity>>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

	/**
	 * Posts an entry with uctype "may" and no message. The uid is read when Volley builds the
	 * body, not when this method is called.
	 */
	public void reqAskMore(final String imgGroupid, final SimpleCallback callback) {
		String url = getUrl("ucomment/setucomment");
		GsonRequest<BaseEntity> req = new GsonRequest<BaseEntity>(url, new Response.Listener<BaseEntity>() {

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
				params.put("uid", String.valueOf(mConfigDao.getUserId()));
				params.put("pgid", imgGroupid);
				params.put("uctype", "may");
				return params;
			}
		};

		req.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}

	/**
	 * Same endpoint as reqAskMore, but with uctype "com" and the message text.
	 */
	public void reqComment(final String imgGroupid, final String message, final SimpleCallback callback) {
		String url = getUrl("ucomment/setucomment");
		GsonRequest<BaseEntity> req = new GsonRequest<BaseEntity>(url, new Response.Listener<BaseEntity>() {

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
				params.put("uid", String.valueOf(mConfigDao.getUserId()));
				params.put("pgid", imgGroupid);
				params.put("uctype", "com");
				params.put("message", message);
				return params;
			}
		};

		req.setTypeOfT(new TypeToken<BaseEntity>() {
		}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
}

/*
 * Settings screen: onCreate wires every row and button to onClick, which opens other screens,
 * flips toggles, clears the cache, rates the app or logs out. The discussion-visibility toggle
 * updates its flag, the stored ConfigDao setting and the button right away. sendDiscussCanSee then
 * sends the change through UserController, and its callback either confirms it or stores the
 * opposite value and reloads the view with setDiscussToView. m_isDisccuss and ConfigDao's
 * getAllCanSeeDiscuss are meant to hold the same value. Logout asks for confirmation, clears the
 * login through ConfigDao, posts a RefreshMsgEvent and returns to the first tab of MainActivity.
 */
package com.quariria.show.ui.activity.userpage;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.FeedBackActivity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.UserPostActivity;
import com.quariria.show.ui.activity.vip.OpenVIPActivity;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.show.ui.custom.my.CustomDialog;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.event.RefreshMsgEvent;
import com.quariria.show.util.DataCleanManager;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

public class SettingActivity extends BaseActivity {

	private RelativeLayout my_sec_layout, my_block_layout, my_money_layout,
			my_vip_layout, my_clear_layout, my_feedback_layou,
			my_uxiu_layout,my_post_layout;
	private ImageView my_add_image, my_mess_image;
	private Button my_disccuss_btn;
	private TextView logoutbtn;
	/**
	 * This flag and m_isMess only switch their checkbox icons in this class; both start false each
	 * time the activity is created.
	 */
	Boolean m_isaddOk = false;
	/**
	 * Loaded from ConfigDao in setDiscussToView and flipped in onClick, so it tracks the stored
	 * visibility setting.
	 */
	Boolean m_isDisccuss = false;
	Boolean m_isMess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		my_post_layout=(RelativeLayout) findViewById(R.id.my_post_layout);
		// Each listener is this activity, so every tap reaches onClick below.
		my_post_layout.setOnClickListener(this);
		my_sec_layout = (RelativeLayout) findViewById(R.id.my_sec_layout);
		my_sec_layout.setOnClickListener(this);
		my_block_layout = (RelativeLayout) findViewById(R.id.my_block_layout);
		my_block_layout.setOnClickListener(this);
		my_money_layout = (RelativeLayout) findViewById(R.id.my_money_layout);
		my_money_layout.setOnClickListener(this);
		my_vip_layout = (RelativeLayout) findViewById(R.id.my_vip_layout);
		my_vip_layout.setOnClickListener(this);
		my_add_image = (ImageView) findViewById(R.id.my_add_image);
		my_add_image.setOnClickListener(this);
		my_disccuss_btn = (Button) findViewById(R.id.my_disccuss_btn);
		my_disccuss_btn.setOnClickListener(this);
		my_mess_image = (ImageView) findViewById(R.id.my_mess_image);
		my_mess_image.setOnClickListener(this);
		my_clear_layout = (RelativeLayout) findViewById(R.id.my_clear_layout);
		my_clear_layout.setOnClickListener(this);
		my_feedback_layou = (RelativeLayout) findViewById(R.id.my_feedback_layou);
		my_feedback_layou.setOnClickListener(this);
		my_uxiu_layout = (RelativeLayout) findViewById(R.id.my_uxiu_layout);
		my_uxiu_layout.setOnClickListener(this);
		logoutbtn = (TextView) findViewById(R.id.logout_button);
		logoutbtn.setOnClickListener(this);

		initTopBarForLeft("设置","返回", null);

		// Must run after my_disccuss_btn is found, since it sets that button's background.
		setDiscussToView();
		setCacheSize();
	}

	/**
	 * Sums the size of getCacheDir through DataCleanManager and shows the raw byte count, e.g.
	 * 2048 bytes shows "2048B"; on any exception the trace is printed and the label keeps its old
	 * text.
	 */
	private void setCacheSize() {
		try {
			long size = DataCleanManager.getFolderSize(getCacheDir());
			TextView clearText = (TextView) findViewById(R.id.clear_text);
			clearText.setText(size + "B");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setDiscussToView() {
		// keep the toggle state in sync with the stored setting
		m_isDisccuss = ConfigDao.getInstance().getAllCanSeeDiscuss();
		// Reads the stored value again rather than using m_isDisccuss; the two are equal at this
		// point.
		if (ConfigDao.getInstance().getAllCanSeeDiscuss()) {
			my_disccuss_btn.setBackgroundResource(R.drawable.btn_setting_on);
		} else {
			my_disccuss_btn.setBackgroundResource(R.drawable.btn_setting_off);
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity sees the click first; the switch then handles only this screen's ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_feedback_layou: {

			Intent intent = new Intent(mContext, FeedBackActivity.class);
			intent.putExtra(FeedBackActivity.FEEDBACKFLAG,
					FeedBackActivity.FEEDBACKSTRING);
			startActivity(intent);
			break;
		}
		case R.id.my_post_layout:{
			
			Intent intent = new Intent(mContext, UserPostActivity.class);
			startActivity(intent);
			
			break;
		}
		case R.id.my_sec_layout: {
			Intent intent = new Intent(mContext, ChangeSecActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.my_block_layout: {
			Intent intent = new Intent(mContext, BlackListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.my_money_layout: {
			Intent intent = new Intent(mContext, ReChargeActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.my_vip_layout: {
			Intent intent = new Intent(mContext, OpenVIPActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.my_add_image:
			// Only the icon and the in-memory flag change; nothing is sent or stored.
			if (m_isaddOk) {
				m_isaddOk = false;
				my_add_image.setBackgroundResource(R.drawable.icon_checkbox_off);
			} else {
				m_isaddOk = true;
				my_add_image.setBackgroundResource(R.drawable.icon_checkbox_on);
			}
			break;
		case R.id.my_disccuss_btn:

			// The toggle updates the local flag, stored setting and button at once, before the
			// server answers; on success the callback writes the same values again, and on failure
			// it puts the old ones back.
			if (m_isDisccuss) {
				m_isDisccuss = false;
				sendDiscussCanSee(false);
				ConfigDao.getInstance().setAllCanSeeDiscuss(false);
				my_disccuss_btn.setBackgroundResource(R.drawable.btn_setting_off);

			} else {
				m_isDisccuss = true;
				sendDiscussCanSee(true);
				ConfigDao.getInstance().setAllCanSeeDiscuss(true);
				my_disccuss_btn.setBackgroundResource(R.drawable.btn_setting_on);

			}

			break;
		case R.id.my_mess_image:
			if (m_isMess) {
				m_isMess = false;
				my_mess_image.setBackgroundResource(R.drawable.icon_checkbox_off);
			} else {
				m_isMess = true;
				my_mess_image.setBackgroundResource(R.drawable.icon_checkbox_on);
			}
			break;
		case R.id.my_clear_layout:

			// After deleting, setCacheSize re-reads the folder so the label shows what is left;
			// the toast appears whether or not anything was removed.
			DataCleanManager.deleteFolderFile(getCacheDir().getAbsolutePath(),
					false);
			setCacheSize();
			OkToast.showToast("清理完成",Toast.LENGTH_SHORT);
			break;
		case R.id.my_uxiu_layout:

			// 打开本应用的详情页面
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// resolveActivity returns null when no installed app handles the market URI; skipping
			// startActivity then avoids an ActivityNotFoundException, and the tap does nothing.
			ComponentName cn = intent.resolveActivity(getPackageManager());
			if (cn != null) {
				startActivity(intent);
			}
			break;
			case R.id.logout_button: {
				// Only the right-hand "确定" button logs out; cancel just closes the dialog.
				Dialog okdia = CustomDialog.createCommonCustomDialog(mContext, "确定要退出此账号？", null, getString(R.string.common_cancel),"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == CustomDialog.RIGHT_BUTTON_CLICK) {
							ConfigDao.getInstance().logout();
							// 退出登录后，清空刷新View
							post(new RefreshMsgEvent());
							// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward
							// and drops the activities above it; main_tab_index 0 asks for the
							// first tab.
							startActivity(new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("main_tab_index",0)); // 返回首页
							// Also finishes this screen.
							finish();
						}
					}
				});

				okdia.show();

				break;
			}
		}
	}

	/**
	 * Called from onClick after the flag has already flipped; isOpen is the new value being
	 * requested.
	 */
	private void sendDiscussCanSee(final boolean isOpen) {

		final String value = isOpen ? "Y" : "N";
		// value is always "Y" or "N" here, so this check always passes.
		if (!StringUtil.isEmpty(value)) {

			// Sends the current user's id, the property name "all" and "Y" or "N"; the callback
			// decides whether the optimistic change stays.
			UserController.getInstance().updateProp(
					ConfigDao.getInstance().getUserId(), "all",
					value, new SimpleCallback() {

						@Override
						public void onCallback(Object data) {
							BaseEntity entity = (BaseEntity) data;
							// A null result counts as a network error. The stored setting is reset
							// to !isOpen, and setDiscussToView reloads the flag and button from
							// it. For example, turning visibility on and getting no answer stores
							// false and shows the off image again.
							if (entity == null) {
								ToastUtil.showLongToast(SettingActivity.this,
										R.string.common_neterror);
								ConfigDao.getInstance().setAllCanSeeDiscuss(!isOpen);
								setDiscussToView();
							} else if ("success".equals(entity.status)) {
								RegisterEntity myInfo = ConfigDao.getInstance()
										.getUserInfo();
								// The server-side "all" property is mirrored into the cached user
								// info as "Y" or "N", so the cached profile matches what was sent.
								myInfo.retData.all = value;
								// The updated profile is written back so later reads of the cached
								// user info see the new value.
								ConfigDao.getInstance().setUserInfo(myInfo);

								if (isOpen) {
									ConfigDao.getInstance()
											.setAllCanSeeDiscuss(true);
									my_disccuss_btn
											.setBackgroundResource(R.drawable.btn_setting_on);
								} else {
									ConfigDao.getInstance()
											.setAllCanSeeDiscuss(false);
									my_disccuss_btn
											.setBackgroundResource(R.drawable.btn_setting_off);
								}

							} else {
								ToastUtil.showLongToast(SettingActivity.this,
										R.string.common_neterror);
								ConfigDao.getInstance().setAllCanSeeDiscuss(!isOpen);
								setDiscussToView();
							}
						}
					});
		}
	}
}

/*
 * Lets the user change their password from a form of three fields. The title bar's save button
 * checks them in order: old password present, new password 6 to 18 characters, repeat equal to the
 * new one. It stops at the first failure with a toast. Only then is the change sent through
 * UserController; on success the new password is stored in the local config and the screen closes,
 * otherwise the server message or a network error is shown.
 */
package com.quariria.show.ui.activity.userpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/** 修改密码 */
public class ChangeSecActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changesec);
		
		initTopBarForBoth("修改密码", "返回", null, "保存", null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.rl_title_bar_left:
			finish();
			break;
		case R.id.rl_title_bar_right: 
			//判断密码
			EditText oldpwET = (EditText) findViewById(R.id.old_sec_layou);
			String upass = oldpwET.getText().toString();
			if(TextUtils.isEmpty(upass)) {
				ToastUtil.showLongToast(mContext, "请输入旧密码");
				return;
			}
			
			EditText newpwET = (EditText) findViewById(R.id.new_sec_layou);
			final String upassnew = newpwET.getText().toString();
			if(TextUtils.isEmpty(upassnew)) {
				ToastUtil.showLongToast(mContext, "请输入新密码");
				return;
			} else {
				// Counted in chars: 'abc123' (6) passes, while 5 or 19 chars fail.
				if(upassnew.length() > 18 || upassnew.length() < 6) {
					ToastUtil.showLongToast(mContext, "用户的密码要求为为6-18位");
					return;
				}
			}
			
			EditText newpwET_again = (EditText) findViewById(R.id.re_new_sec_layou);
			String upassnew_again = newpwET_again.getText().toString();
			// The repeat is compared exactly, so a single trailing space makes the two differ.
			if(!upassnew.equals(upassnew_again)) {
				ToastUtil.showLongToast(mContext, "新密码不相同");
				return;
			}
			
			UserController.getInstance().updatePw(ConfigDao.getInstance().getUserId(), upass, upassnew, new SimpleCallback() {
				
				@Override
				public void onCallback(Object data) {
					if(data == null) {
						ToastUtil.showLongToast(ChangeSecActivity.this, R.string.common_neterror);
					} else {
						BaseEntity entity = (BaseEntity) data;
						if("success".equals(entity.status)) {
							// The stored password is updated only after the server accepts the
							// change, so it stays equal to the server's.
							mConfigDao.setUserPwd(upassnew);
							OkToast.showToast("密码修改成功", Toast.LENGTH_SHORT);
							finish();
						} else {
							// A refusal shows the server's own message rather than the generic
							// network error.
							ToastUtil.showLongToast(ChangeSecActivity.this, entity.message);
						}
					}
				}
			});
			
			break;
		default:
			break;
		}
	}

}

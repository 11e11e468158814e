/*
 * Lets the user edit the place they are often found, limited to 8 characters. onCreate attaches a
 * watcher that trims overflow, then fills the field from the cached user info's local value.
 * Clicking the title bar's right view sends non-empty text through UserController.updateProp under
 * "local". Only a "success" reply stores the new value in the cached user info and closes the
 * screen.
 */
package com.quariria.show.ui.activity.userpage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.OkToast;
import com.quariria.show.ui.custom.my.PasteEditText;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

/**
 * 常出没地
 */
public class OfenPlaceActivity extends BaseActivity {

	private PasteEditText et_sendmessage;
	private ImageView close_button;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ofenplace);
		close_button = (ImageView) findViewById(R.id.close_button);
		et_sendmessage = (PasteEditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Holds the sequence passed in before the edit; its length is checked after the
				// edit.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				selectionStart = et_sendmessage.getSelectionStart();
				selectionEnd = et_sendmessage.getSelectionEnd();
				int templen = temp.length();

				if (temp.length() > 8) {
					Toast.makeText(OfenPlaceActivity.this, "字数不能超过8个", Toast.LENGTH_SHORT).show();
					// Trims the excess just before the cursor: with temp at 11 characters and the
					// cursor at 11, tempSelection is 11 - 3 = 8 and characters 8 to 11 are
					// deleted.
					int tempSelection = selectionStart - (templen - 8);
					s.delete(tempSelection, selectionEnd);
					// setText triggers this watcher once more, but with 8 characters nothing is
					// trimmed; the cursor then goes back to the cut point.
					et_sendmessage.setText(s);
					templen = s.length();
					et_sendmessage.setSelection(tempSelection);
				}

			}
		});

		// Filled after the watcher is attached, so a stored value over 8 characters is cut down
		// when shown.
		String local = ConfigDao.getInstance().getUserInfo().retData.local;
		if(StringUtil.isEmpty(local))
			local = "";
		et_sendmessage.setText(local);
		initTopBarForBoth("常出没地", "返回", null, "保存", null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_title_bar_right:
				final String str = et_sendmessage.getText().toString();
				// Empty text sends no request and shows nothing.
				if (!StringUtil.isEmpty(str))
					UserController.getInstance().updateProp(ConfigDao.getInstance().getUserId(), "local", str, new SimpleCallback() {
						@Override
						public void onCallback(Object obj) {
							BaseEntity entity = (BaseEntity) obj;
							if (entity == null) {
								ToastUtil.showLongToast(OfenPlaceActivity.this, R.string.common_neterror);
							} else {
								// Only success writes the value into the cached user info and
								// finishes; a null reply or any other status shows the
								// network-error toast and leaves the screen open.
								if ("success".equals(entity.status)) {
									RegisterEntity myInfo = ConfigDao.getInstance().getUserInfo();
									myInfo.retData.local = str;
									ConfigDao.getInstance().setUserInfo(myInfo);
									OfenPlaceActivity.this.finish();
									OkToast.showToast("修改成功", Toast.LENGTH_SHORT);
								} else {
									ToastUtil.showLongToast(OfenPlaceActivity.this, R.string.common_neterror);
								}
							}
						}
					});
		}
	}

}

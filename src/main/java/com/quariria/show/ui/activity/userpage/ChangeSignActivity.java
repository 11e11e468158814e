/*
 * Lets the user edit the personal signature held in the cached user info, limited to 20 characters
 * with a live count. onCreate attaches a watcher that trims overflow and updates the counter, then
 * fills the field from ConfigDao. Clicking the title bar's right view sends the text through
 * UserController.updateProp under "usummary", and only a "success" reply writes it back to the
 * cache and closes the screen.
 */
package com.quariria.show.ui.activity.userpage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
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
 * 个性签名
 */
public class ChangeSignActivity extends BaseActivity {

	/**
	 * Shows the current length as "n/20"; only the watcher sets it.
	 */
	private TextView text_number;
	private PasteEditText et_sendmessage;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changesign);
		text_number = (TextView) this.findViewById(R.id.text_number);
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
				// Keeps the sequence passed in before the edit; afterTextChanged reads its length
				// to decide whether to trim.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				selectionStart = et_sendmessage.getSelectionStart();
				selectionEnd = et_sendmessage.getSelectionEnd();
				int templen = temp.length();

				if (temp.length() > 20) {
					Toast.makeText(ChangeSignActivity.this, "字数不能超过20个", Toast.LENGTH_SHORT).show();
					// Cuts the overflow just before the cursor: with temp at 23 characters and the
					// cursor at 23, tempSelection is 23 - (23 - 20) = 20, so characters 20 to 23
					// are removed.
					int tempSelection = selectionStart - (templen - 20);
					s.delete(tempSelection, selectionEnd);
					// setText runs this watcher again, but the text is now within 20, so no second
					// trim happens; the cursor is then put back at the cut point.
					et_sendmessage.setText(s);
					templen = s.length();
					et_sendmessage.setSelection(tempSelection);
				}

				text_number.setText(templen + "/20");
			}
		});

		// The watcher is attached before this setText, so the loaded signature sets the counter
		// and is trimmed if longer than 20.
		String usummary = ConfigDao.getInstance().getUserInfo().retData.usummary;
		if(StringUtil.isEmpty(usummary))
			usummary = "";
		et_sendmessage.setText(usummary);
		initTopBarForBoth("个性签名", "返回", null, "保存", null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_title_bar_right:
				final String str = et_sendmessage.getText().toString();
				// Empty input sends nothing and shows no message; the screen stays open.
				if (!StringUtil.isEmpty(str))
					UserController.getInstance().updateProp(ConfigDao.getInstance().getUserId(), "usummary", str, new SimpleCallback() {
						@Override
						public void onCallback(Object obj) {
							BaseEntity entity = (BaseEntity) obj;
							if (entity == null) {
								ToastUtil.showLongToast(ChangeSignActivity.this, R.string.common_neterror);
							} else {
								// Any other status gets the same network-error toast as a null
								// reply; only success updates the cached user info before
								// finishing.
								if ("success".equals(entity.status)) {
									RegisterEntity myInfo = ConfigDao.getInstance().getUserInfo();
									myInfo.retData.usummary = str;
									ConfigDao.getInstance().setUserInfo(myInfo);
									ChangeSignActivity.this.finish();
									OkToast.showToast("修改成功", Toast.LENGTH_SHORT);
								} else {
									ToastUtil.showLongToast(ChangeSignActivity.this, R.string.common_neterror);
								}
							}
						}
					});
		}
	}

}

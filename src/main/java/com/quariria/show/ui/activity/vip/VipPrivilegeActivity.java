/*
 * Shows the VIP privilege screen, putting the VIP count passed in the intent between two string
 * resources in the title text. The back button in the top bar closes it.
 */
package com.quariria.show.ui.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.ushow.R;

/**
 * VIP特权
 * 
 * 
 */
public class VipPrivilegeActivity extends BaseActivity {

	public static final String EXTRA_VIP_NUM = "vipNumNow";
	private TextView iv_title;

	private long vipNumNow = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipprivilege);

		// Defaults to 0 when the extra is missing or was not put as a long, so the title then
		// shows 0.
		vipNumNow = this.getIntent().getLongExtra(EXTRA_VIP_NUM, 0);
		
		iv_title = (TextView) findViewById(R.id.vip_title_info);
		iv_title.setText(getResources().getString(R.string.vip_content_1_up) + vipNumNow + getResources().getString(R.string.vip_content_1_down));
		// A title click reaches onClick, which has no case for this view, so it does nothing.
		iv_title.setOnClickListener(this);


		initTopBarForBoth("VIP特权", "返回", null, null, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_title_bar_left: // 左按钮
			finish();
			break;
		default:
			break;
		}
	}
}

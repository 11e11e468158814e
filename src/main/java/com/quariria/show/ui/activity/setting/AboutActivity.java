/*
 * Builds the about screen: the app_name view shows the current_version string followed by the
 * installed package's version name, weibo_tv gets an AboutClickListener, and the top bar gets a
 * back button.
 */
package com.quariria.show.ui.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.quariria.show.R;
import com.quariria.show.ui.activity.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);

		// If the package lookup throws, the version text is skipped and the rest of the setup
		// still runs.
		try {
			String pkName = this.getPackageName();
			String versionName = this.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			String version = getString(R.string.current_version);
			StringBuffer sb = new StringBuffer();
			sb.append(version);
			sb.append(versionName);
			((TextView)findViewById(R.id.app_name)).setText(sb);
		} catch (Exception e) {
		}
		
		findViewById(R.id.weibo_tv).setOnClickListener(new AboutClickListener(this));
		
		initTopBarForLeft("设置", "返回", null);
		super.onCreate(savedInstanceState);
	}
}

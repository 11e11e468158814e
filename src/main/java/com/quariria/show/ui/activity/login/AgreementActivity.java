/*
 * Shows the user agreement: a title-only top bar and a WebView that displays an HTML page bundled
 * in the app's assets. The WebView is built in code after the layout is set, added into a wrapper
 * from that layout, and has zoom turned off before the page loads.
 */
package com.quariria.show.ui.activity.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.ushow.R;

/**
 * @description 用户协议
 */
public class AgreementActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		initView();
	}

	private void initView() {
		// top bar
		initTopBarForOnlyTitle(getString(R.string.agreement_title));

		LinearLayout warp = (LinearLayout) findViewById(R.id.ll_help_web_wapp);

		WebView wv = new WebView(mContext);
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		wv.setLayoutParams(params);
		warp.addView(wv);

		// 去除webView的放大缩小按钮
		wv.getSettings().setSupportZoom(false);// 是否可以缩放，默认true
		wv.getSettings().setBuiltInZoomControls(false);// 是否显示缩放按钮，默认false
		wv.loadUrl("file:///android_asset/libraries.html");
	}
}

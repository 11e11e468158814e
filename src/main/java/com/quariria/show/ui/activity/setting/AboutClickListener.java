/*
 * Opens a fixed web address in whichever app handles viewing it, each time the view this listener
 * is set on is clicked.
 */
package com.quariria.show.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the official Weibo page in a browser.
 */
class AboutClickListener implements View.OnClickListener {

	private static final String WEIBO_URL = "http://weibo.com/";

	/**
	 * Context used to start the viewer; it is held for as long as the listener lives.
	 */
	private final Context mContext;

	AboutClickListener(Context context) {
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEIBO_URL)));
	}
}

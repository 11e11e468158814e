/*
 * A popup built on BasePopupWindow from the share-menu layout, which sends all five of its buttons
 * to one click listener supplied by the caller.
 */
package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.view.View;

import com.quariria.ushow.R;

public class ShareMenuPopup extends BasePopupWindow {

	public ShareMenuPopup(Context ctx) {
		super(ctx,R.layout.layout_share_menu_popup);
	}
	
	@Override
	public void initUI() {
	}
	
	/**
	 * All five buttons share one listener, so it has to tell them apart by view id. mContentView
	 * comes from the base class.
	 */
	public void setOnClickListener(View.OnClickListener l){
		mContentView.findViewById(R.id.btn_0).setOnClickListener(l);
		mContentView.findViewById(R.id.btn_1).setOnClickListener(l);
		mContentView.findViewById(R.id.btn_2).setOnClickListener(l);
		mContentView.findViewById(R.id.btn_3).setOnClickListener(l);
		mContentView.findViewById(R.id.btn_4).setOnClickListener(l);
	}
}

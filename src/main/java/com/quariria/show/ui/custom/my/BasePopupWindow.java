package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-width popup built from a layout, shown at the bottom of the window. A touch outside it or
 * the back key dismisses it. Subclasses find their views in mContentView.
 */
public abstract class BasePopupWindow extends PopupWindow {

	protected Context mContext;
	protected View mContentView;

	public BasePopupWindow(Context ctx, int layoutResId) {
		super(ctx);
		mContext = ctx;
		mContentView = LayoutInflater.from(ctx).inflate(layoutResId, null);
		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so that the popup receives the back key.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is needed for outside touches and the back key to dismiss a
		// PopupWindow on older platform versions.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Runs inside the constructor, so a subclass's own field initialisers have not run yet
		// when initUI is called; only mContext and mContentView are set.
		initUI();
	}

	public abstract void initUI();

	/** Shows the popup at the bottom of anchor's window. */
	public void showFromBottom(View anchor) {
		showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}

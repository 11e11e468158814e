package com.quariria.show.ui.custom.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background, an icon, and a width in pixels.
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	/**
	 * Width in pixels; the menu's width is the sum of its items'. At the default 0, the button is
	 * not visible.
	 */
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setIcon(int resId) {
		// Loaded at once from this item's context.
		mIcon = mContext.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	Drawable getBackground() {
		return mBackground;
	}

	Drawable getIcon() {
		return mIcon;
	}

	int getWidth() {
		return mWidth;
	}
}

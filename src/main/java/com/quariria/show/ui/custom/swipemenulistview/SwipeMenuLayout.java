/*
 * Stacks a list row over its swipe menu in one frame, with the menu pinned to the right edge.
 * setOffset moves both views by translation only: the row slides left by the offset, and the menu
 * slides in to fill the freed space. Each menu button reports its index and this layout to the
 * owning list view. The list view sets the position and asks isOnMenu and getOffset while handling
 * touches.
 */
package com.quariria.show.ui.custom.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of a SwipeMenuListView: the adapter's row over its menu, which shows as the row slides
 * left.
 */
class SwipeMenuLayout extends FrameLayout {

	private final SwipeMenuListView mListView;
	private final LinearLayout mMenuView;
	private View mContentView;
	private SwipeMenu mMenu;
	private int mPosition;
	private int mOffset;

	SwipeMenuLayout(SwipeMenuListView listView) {
		super(listView.getContext());
		mListView = listView;
		// List-row params let this frame be returned as a row of the list.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mMenuView = new LinearLayout(getContext());
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.RIGHT));
	}

	View getContentView() {
		return mContentView;
	}

	void setContentView(View contentView) {
		// Setting the same view again keeps it in place and keeps its translation.
		if (contentView == mContentView) {
			return;
		}
		if (mContentView != null) {
			removeView(mContentView);
		}
		mContentView = contentView;
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		// Keeps a fixed pixel height from the row's own params; MATCH_PARENT and WRAP_CONTENT,
		// being negative, both become WRAP_CONTENT.
		int height = lp != null && lp.height >= 0 ? lp.height : LayoutParams.WRAP_CONTENT;
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		// A new content view takes the current offset, so a reused row keeps its slide.
		contentView.setTranslationX(-mOffset);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	void setMenu(SwipeMenu menu) {
		mMenu = menu;
		mMenuView.removeAllViews();
		int index = 0;
		for (SwipeMenuItem item : menu.getMenuItems()) {
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setBackground(item.getBackground());
			view.setImageDrawable(item.getIcon());
			// Each button keeps its own index for the click callback.
			final int itemIndex = index++;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.onMenuItemClick(SwipeMenuLayout.this, itemIndex);
				}
			});
			mMenuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Re-clamps the offset to the new menu's width and places the buttons.
		setOffset(mOffset);
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	int getMenuWidth() {
		// With no menu the width is 0, so setOffset keeps the row closed.
		int width = 0;
		if (mMenu != null) {
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
		}
		return width;
	}

	int getOffset() {
		return mOffset;
	}

	boolean isOpen() {
		return mOffset > 0;
	}

	/**
	 * Slides the row left by offset pixels, between closed (0) and the menu's full width; the menu
	 * comes in from the right edge into the space freed.
	 */
	void setOffset(int offset) {
		int menuWidth = getMenuWidth();
		// E.g. items 80 and 100 wide give a 180 menu: an offset of 250 clamps to 180, which puts
		// the row at -180 and the menu at 0, while an offset of 90 leaves half the menu showing.
		mOffset = Math.max(0, Math.min(offset, menuWidth));
		if (mContentView != null) {
			mContentView.setTranslationX(-mOffset);
		}
		mMenuView.setTranslationX(menuWidth - mOffset);
	}

	boolean isOnMenu(float x) {
		// The menu covers the rightmost offset pixels; e.g. a width of 720 and an offset of 180
		// match x from 540.
		return isOpen() && x >= getWidth() - mOffset;
	}
}

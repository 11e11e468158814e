package com.quariria.show.ui.custom.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row's swipe menu shows, right of the row, in the order added.
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	/**
	 * This is the live list. SwipeMenuLayout builds its buttons when the menu is set, but counts
	 * every item's width each time.
	 */
	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}

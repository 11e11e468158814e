/*
 * Wraps a HeaderGridView built from this view's XML attributes, in the same way as the plain grid
 * version. It resets the attributes meant for the wrapper and defaults the grid to 3 columns when
 * the XML sets none. Empty views are routed through the wrapper's setEmptyView.
 */
package com.quariria.show.ui.custom.pulllist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quariria.show.ui.adapter.ranking.HeaderGridView;
import com.quariria.show.ui.custom.pulllist.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh grid with header rows. The grid has 3 columns unless the XML sets
 * android:numColumns, so a header row takes positions 0 to 2.
 */
public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

	/**
	 * Namespace used to read framework attributes from the raw AttributeSet.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public PullToRefreshHeaderGridView(Context context) {
		super(context);
	}

	public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		HeaderGridView gv = new InternalHeaderGridView(context, attrs);
		// Clears the wrapper's id, visibility, background and padding, which the shared attributes
		// would otherwise also give the grid.
		gv.setId(View.NO_ID);
		gv.setVisibility(View.VISIBLE);
		gv.setBackground(null);
		gv.setPadding(0, 0, 0, 0);
		// A missing attribute set or a missing numColumns both fall back to 3.
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "numColumns") == null) {
			gv.setNumColumns(3);
		}
		return gv;
	}

	class InternalHeaderGridView extends HeaderGridView implements EmptyViewMethodAccessor {

		public InternalHeaderGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sends the call to the wrapper, which hosts the view and then calls
			// setEmptyViewInternal.
			PullToRefreshHeaderGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

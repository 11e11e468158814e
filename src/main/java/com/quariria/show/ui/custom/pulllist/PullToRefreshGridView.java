/*
 * Wraps a GridView and builds it from this view's own XML attributes. It then undoes the
 * attributes that belong only to the wrapper. The inner grid routes setEmptyView back through the
 * wrapper so that the empty view is always hosted by the wrapper.
 */
package com.quariria.show.ui.custom.pulllist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.quariria.show.ui.custom.pulllist.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh grid; the grid takes its columns and spacing from this view's XML attributes.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The grid reads its columns and spacing from the same attributes.
		GridView gv = new InternalGridView(context, attrs);
		// The id, visibility, background and padding from XML stay on the wrapper and are not
		// repeated on the grid.
		gv.setId(View.NO_ID);
		gv.setVisibility(View.VISIBLE);
		gv.setBackground(null);
		gv.setPadding(0, 0, 0, 0);
		return gv;
	}

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Routed through the wrapper, which then calls setEmptyViewInternal to reach
			// GridView's own handling.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

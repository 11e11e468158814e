package com.quariria.show.ui.custom.pulllist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quariria.show.ui.custom.pulllist.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh list. Its list holds the pull-down label as its one header row, so adapter row
 * 0 is list position 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are passed on so the list reads dividers and its other attributes from this
		// wrapper's XML.
		ListView lv = new InternalListView(context, attrs);
		// The same attrs gave the list this wrapper's id, visibility, background and padding;
		// these are cleared.
		lv.setId(View.NO_ID);
		lv.setVisibility(View.VISIBLE);
		lv.setBackground(null);
		lv.setPadding(0, 0, 0, 0);
		return lv;
	}

	/**
	 * The label sits in a frame, which measures 0 high while the label is gone.
	 */
	@Override
	protected boolean addHeaderLayoutInside(ListView refreshableView, View headerLayout) {
		FrameLayout frame = new FrameLayout(getContext());
		// Hidden until a pull; setHeaderHeight makes it visible.
		headerLayout.setVisibility(View.GONE);
		frame.addView(headerLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable. It is added during construction, so before any adapter is set.
		refreshableView.addHeaderView(frame, null, false);
		return true;
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sends the call to the wrapper, which places the empty view and then calls
			// setEmptyViewInternal.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}

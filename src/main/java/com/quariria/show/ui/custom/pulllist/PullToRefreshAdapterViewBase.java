package com.quariria.show.ui.custom.pulllist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.quariria.show.ui.custom.pulllist.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a list or grid. The wrapped view's adapter and item clicks are reached
 * through this wrapper.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Passed to the wrapped view's own setAdapter, so a view that wraps adapters (headers) does so.
	 */
	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Shows the view in this wrapper's place of the wrapped view while its adapter is empty.
	 */
	public final void setEmptyView(View newEmptyView) {
		// The wrapped view must implement EmptyViewMethodAccessor, or the cast at the end throws.
		// null removes the empty view.
		if (mEmptyView != null) {
			removeView(mEmptyView);
		}
		mEmptyView = newEmptyView;
		if (newEmptyView != null) {
			// A view can have only one parent; addView would throw if it were still attached
			// elsewhere.
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			// Added after the wrapped view, so the FrameLayout draws it on top.
			addView(newEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		// An empty or missing adapter counts as being at both ends, so it can always be pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (view.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = view.getChildAt(0);
		// At the top only when the first row's top is not above the top padding. With no child
		// yet, it also counts as at the top.
		return first == null || first.getTop() >= view.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// The last adapter position must be visible, with its bottom inside the bottom padding.
		if (view.getLastVisiblePosition() < view.getCount() - 1) {
			return false;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		return last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}

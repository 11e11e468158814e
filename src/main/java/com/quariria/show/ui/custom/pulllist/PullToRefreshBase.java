/*
 * Lets a vertical drag past either end of a wrapped view pull out a loading label.
 * onInterceptTouchEvent watches each down and move until startPullIfNeeded picks a direction. From
 * then on the events come to onTouchEvent, which turns finger travel into a pull distance, updates
 * the label's state and shows it. On release past mLoadingHeight, startRefreshing pins the label
 * and calls the listener; otherwise resetLayouts hides it. mPullDirection tracks the gesture in
 * progress, and mRefreshing tracks which end is refreshing until onRefreshComplete.
 */
package com.quariria.show.ui.custom.pulllist;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a scrolling view: dragging it down past its top or up past its bottom shows a loading
 * label and calls the refresh listener, until onRefreshComplete hides the label again.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public static interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Finger travel is divided by this, e.g. a 240px drag pulls 120px.
	 */
	private static final float FRICTION = 2.0f;
	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final boolean mHeaderInside;
	private final int mTouchSlop;
	/**
	 * 60dp: both the pull needed to refresh and the label height shown while refreshing.
	 */
	private final int mLoadingHeight;

	private OnRefreshListener2<T> mOnRefreshListener;
	private float mInitialX;
	/**
	 * Reset when a pull starts, so the distance counts from that point rather than from the down.
	 */
	private float mInitialY;
	private int mPullDirection = PULL_NONE;
	private int mPullDistance;
	/**
	 * Which end is refreshing, or PULL_NONE.
	 */
	private int mRefreshing = PULL_NONE;

	/**
	 * Forwards each setter to both labels, so header and footer always match.
	 */
	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mHeaderLayout.setLastUpdatedLabel(label);
			mFooterLayout.setLastUpdatedLabel(label);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mHeaderLayout.setLoadingDrawable(drawable);
			mFooterLayout.setLoadingDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mHeaderLayout.setPullLabel(pullLabel);
			mFooterLayout.setPullLabel(pullLabel);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mHeaderLayout.setRefreshingLabel(refreshingLabel);
			mFooterLayout.setRefreshingLabel(refreshingLabel);
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mHeaderLayout.setReleaseLabel(releaseLabel);
			mFooterLayout.setReleaseLabel(releaseLabel);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mHeaderLayout.setTextTypeface(tf);
			mFooterLayout.setTextTypeface(tf);
		}
	};

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2 this is 120px, which takes 240px of finger travel to reach.
		mLoadingHeight = Math.round(60 * getResources().getDisplayMetrics().density);

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多");
		// When the subclass does not take the header, it becomes a child of this wrapper; the
		// footer always does.
		mHeaderInside = addHeaderLayoutInside(mRefreshableView, mHeaderLayout);
		if (!mHeaderInside) {
			addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		}
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
	}

	/**
	 * Builds the wrapped view. The XML attributes of this wrapper are passed on so the wrapped
	 * view can read its own (columns, dividers, spacing).
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Lets a subclass put the pull-down label inside the wrapped view, where it then grows with
	 * the pull; returns false to keep it just above this wrapper's top.
	 */
	protected boolean addHeaderLayoutInside(T refreshableView, View headerLayout) {
		return false;
	}

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Hides the loading label; does nothing when no refresh is running.
	 */
	public final void onRefreshComplete() {
		if (mRefreshing == PULL_NONE) {
			return;
		}
		mRefreshing = PULL_NONE;
		resetLayouts();
	}

	/**
	 * The touch listener is given to the wrapped view, which receives the touches.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// The wrapped view fills the wrapper and gets the touches first.
		mRefreshableView.setOnTouchListener(l);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		if (!mHeaderInside) {
			// The header sits just above the top edge and the footer just below the bottom, so
			// they show only when showLayout scrolls the wrapper.
			mHeaderLayout.layout(0, -mHeaderLayout.getMeasuredHeight(), width, 0);
		}
		mFooterLayout.layout(0, height, width, height + mFooterLayout.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mPullDirection = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == PULL_NONE) {
				startPullIfNeeded(ev);
			}
			break;
		}
		// Once a pull starts this returns true, so the wrapped view gets a cancel and later events
		// come to onTouchEvent.
		return mPullDirection != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mPullDirection = PULL_NONE;
			// Reached when no child took the down; claiming it keeps the moves coming.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == PULL_NONE) {
				startPullIfNeeded(ev);
			} else {
				float dy = mPullDirection == PULL_START ? ev.getY() - mInitialY : mInitialY - ev.getY();
				// Pulling back past the start point gives 0, not a negative distance.
				mPullDistance = Math.max(0, Math.round(dy / FRICTION));
				LoadingLayout layout = mPullDirection == PULL_START ? mHeaderLayout : mFooterLayout;
				// Switches to the release label once the distance reaches the threshold.
				layout.setState(mPullDistance >= mLoadingHeight ? LoadingLayout.STATE_RELEASE
						: LoadingLayout.STATE_PULL);
				showLayout(mPullDirection, mPullDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Saved before clearing, because the pull ends here either way.
			int direction = mPullDirection;
			mPullDirection = PULL_NONE;
			if (direction != PULL_NONE) {
				// A cancel never starts a refresh, whatever the distance.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mLoadingHeight) {
					startRefreshing(direction);
				} else {
					resetLayouts();
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * A vertical drag past the touch slop becomes a pull when the wrapped view is at that end. A
	 * pull toward the end already refreshing is ignored; one toward the other end replaces it.
	 */
	private void startPullIfNeeded(MotionEvent ev) {
		float dx = ev.getX() - mInitialX;
		float dy = ev.getY() - mInitialY;
		// E.g. with a slop of 16, dx 30 and dy 20 stays below the line, because the drag is more
		// horizontal than vertical.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		int direction = PULL_NONE;
		if (dy > 0 && mRefreshing != PULL_START && isReadyForPullStart()) {
			direction = PULL_START;
		} else if (dy < 0 && mRefreshing != PULL_END && isReadyForPullEnd()) {
			direction = PULL_END;
		}
		if (direction == PULL_NONE) {
			return;
		}
		if (mRefreshing != PULL_NONE) {
			// The running refresh's label is hidden, and its listener is not told.
			mRefreshing = PULL_NONE;
			resetLayouts();
		}
		mPullDirection = direction;
		mPullDistance = 0;
		mInitialY = ev.getY();
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			// Keeps a scrolling parent from taking the rest of the pull.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void startRefreshing(int direction) {
		mRefreshing = direction;
		LoadingLayout layout = direction == PULL_START ? mHeaderLayout : mFooterLayout;
		layout.setState(LoadingLayout.STATE_REFRESHING);
		// Holds the label fully shown at its own height while the refresh runs.
		showLayout(direction, mLoadingHeight);
		if (mOnRefreshListener != null) {
			if (direction == PULL_START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void showLayout(int direction, int distance) {
		if (direction == PULL_START && mHeaderInside) {
			// An inside header grows in place; every other case scrolls the whole wrapper, where a
			// negative y reveals the header above the top.
			setHeaderHeight(distance);
		} else {
			scrollTo(0, direction == PULL_START ? -distance : distance);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
		lp.height = height;
		mHeaderLayout.setLayoutParams(lp);
		// Hidden at 0 so that it takes no space in the list.
		mHeaderLayout.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	private void resetLayouts() {
		scrollTo(0, 0);
		if (mHeaderInside) {
			setHeaderHeight(0);
		}
		mHeaderLayout.setState(LoadingLayout.STATE_PULL);
		mFooterLayout.setState(LoadingLayout.STATE_PULL);
	}
}

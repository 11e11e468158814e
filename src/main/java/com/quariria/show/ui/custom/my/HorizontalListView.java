/*
 * Shows an adapter's rows side by side and scrolls them with a horizontal drag, moving the
 * children itself instead of scrolling the view. onLayout builds one child per adapter row
 * whenever the data or the bounds change, reusing the previous children by index as convert views.
 * It then sums their widths to get the scroll limit. The gesture detector turns drags into
 * scrollBy, which clamps the shared offset and re-places the children. The adapter's observer and
 * setAdapter set mDataChanged so that the next layout rebuilds the rows.
 */
package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * AdapterView laying its rows out left to right, scrolled with a horizontal drag. A tap on a row
 * goes to the OnItemClickListener, and a tap anywhere to the OnClickListener. The rows are rebuilt
 * whenever the adapter reports a change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Pixels the content is scrolled left of its start, kept between 0 and mMaxX.
	 */
	private int mOffsetX;
	/**
	 * Content width minus view width, floored at 0; it is recomputed on every layout.
	 */
	private int mMaxX;
	/**
	 * Starts true so that the first layout builds the rows.
	 */
	private boolean mDataChanged = true;
	private OnClickListener mOnClickListener;
	private GestureDetector mGesture;
	private final Rect mRect = new Rect();

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mOffsetX = 0;
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down makes the detector receive the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Stops an enclosing scroller from taking over the drag once this view scrolls.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which advances the content.
				scrollBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// The child index equals the adapter position, because onLayout adds one child per
				// row in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(mRect);
					if (mRect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				// Fires after any item click as well, for a tap on a row or on empty space.
				if (mOnClickListener != null) {
					mOnClickListener.onClick(HorizontalListView.this);
				}
				return true;
			}
		});
	}

	/** AdapterView refuses click listeners; here a tap anywhere on the list fires it. */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mOffsetX = 0;
		mDataChanged = true;
		// Dropping the children means no view from the previous adapter is offered to the new one
		// as a convert view.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void scrollBy(int dx) {
		// Clamped, e.g. children 100, 150 and 200 wide in a 300 wide view give mMaxX 150, so
		// scrollBy(200) from 0 stops at 150.
		int offset = Math.max(0, Math.min(mMaxX, mOffsetX + dx));
		if (offset != mOffsetX) {
			mOffsetX = offset;
			positionChildren();
			invalidate();
		}
	}

	private int getChildHeightSpec() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before the first layout the height is 0, so the child is measured unconstrained.
		return height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	private void addAndMeasureChild(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Adding in layout avoids requesting another layout while one is running.
		addViewInLayout(child, index, params, true);
		// An unspecified width lets each row take its natural width.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), getChildHeightSpec());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height, the height comes from row 0 measured unconstrained plus the
		// vertical padding.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, getChildCount() > 0 ? getChildAt(0) : null, this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// A bounds change also rebuilds, so the rows are measured against the new height.
		if (mDataChanged || changed) {
			int count = mAdapter.getCount();
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				addAndMeasureChild(child, -1);
			}
			mDataChanged = false;
		}
		int total = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		mMaxX = Math.max(0, total - getWidth());
		// Keeps the offset valid after the content shrank.
		mOffsetX = Math.min(mOffsetX, mMaxX);
		positionChildren();
	}

	private void positionChildren() {
		// Children are placed edge to edge, shifted left by the offset.
		int left = getPaddingLeft() - mOffsetX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
			left += width;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}

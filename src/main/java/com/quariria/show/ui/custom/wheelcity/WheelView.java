/*
 * Draws a vertical picker wheel over a WheelViewAdapter and keeps the current index and a pixel
 * offset in step as the user drags, flings or taps. Touch moves and Scroller steps both feed
 * doScroll, which moves the offset and swaps the current item as rows cross the middle. justify
 * and scroll start Scroller animations that computeScroll replays frame by frame. Item views are
 * kept per on-screen slot in mItemViews and rebound on every draw. Each setter forces the Scroller
 * to finish first.
 */
package com.quariria.show.ui.custom.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quariria.show.ui.custom.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the items of a WheelViewAdapter with the current item in the middle.
 * A vertical drag or fling scrolls it and the item that ends in the middle becomes current; a tap
 * on another row scrolls to that row. Every change of the current item is reported to the
 * changing listeners with the old and new index.
 */
public class WheelView extends View {

	/** Rows used for the height when it is not fixed and visible items is not set (0). */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Lower bound for the row height; the height measured from item 0 is raised to at least this
	 * many dp.
	 */
	private static final int MIN_ITEM_HEIGHT_DP = 40;
	/**
	 * Duration in milliseconds of the justify and tap-to-row animations.
	 */
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Cached row height in pixels; 0 means it is measured again on the next call to getItemHeight.
	 */
	private int mItemHeight = 0;
	/** Pixels the items are moved down from their rest position. */
	private int mScrollingOffset = 0;

	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * One reusable item view per visible row position (slot 0 is the topmost drawn row), rebound
	 * to a new index on each draw.
	 */
	private List<View> mItemViews = new ArrayList<View>();

	private Scroller mScroller;
	/**
	 * Last Scroller Y already passed to doScroll; Scroller reports Y counted from 0, so each
	 * startScroll or fling resets this to 0 first.
	 */
	private int mLastScrollY;
	private VelocityTracker mVelocityTracker;
	/**
	 * Y of ACTION_DOWN; a drag only starts once the finger moves more than mTouchSlop away from
	 * it.
	 */
	private float mDownY;
	private float mLastTouchY;
	private boolean mDragging;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;

	private Paint mLinePaint;
	private GradientDrawable mTopShadow;
	private GradientDrawable mBottomShadow;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(0xFFD0D0D0);
		mLinePaint.setStrokeWidth(Math.max(1, dp2px(1)));
		mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xE0FFFFFF, 0x00FFFFFF });
		mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xE0FFFFFF, 0x00FFFFFF });
	}

	private int dp2px(int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 40dp at density 1.5 is
		// 60.5, which becomes 60.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Sets the number of rows the wheel asks for when its height is not fixed by the layout; 0
	 * leaves the height to the layout.
	 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		// Views from the previous adapter must not be rebound by the new one, and the row height
		// is measured again from the new items.
		mItemViews.clear();
		mItemHeight = 0;
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Makes index the current item without animation. Indexes outside the adapter are ignored;
	 * the changing listeners are told only when the item really changes.
	 */
	public void setCurrentItem(int index) {
		if (mViewAdapter == null || index < 0 || index >= mViewAdapter.getItemsCount()) {
			return;
		}
		// Stops any running animation, which would otherwise keep moving the offset away from the
		// item just set.
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		if (index != mCurrentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	private void changeCurrentItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		for (int i = 0; i < mChangingListeners.size(); i++) {
			// Listeners run in the order they were added and get the old and new index.
			mChangingListeners.get(i).onChanged(this, old, index);
		}
		invalidate();
	}

	private int getItemHeight() {
		// The height is measured once and kept until setViewAdapter clears it.
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		int height = 0;
		if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
			View view = getItemView(0, 0);
			if (view != null) {
				// Measured with no limits so the view reports its natural height; with no items,
				// or a null view, the minimum height is used.
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = view.getMeasuredHeight();
			}
		}
		mItemHeight = Math.max(height, dp2px(MIN_ITEM_HEIGHT_DP));
		return mItemHeight;
	}

	/** Binds item index into the view kept in slot, reusing that view when there is one. */
	private View getItemView(int index, int slot) {
		View cached = slot < mItemViews.size() ? mItemViews.get(slot) : null;
		// A null parent is passed, so inflated item layouts get no parent layout params.
		View view = mViewAdapter.getItem(index, cached, null);
		if (view != null) {
			// Views made with new TextView have no layout params; inflated ones already carry
			// them.
			if (view.getLayoutParams() == null) {
				// a TextView without layout params fails when its text changes after a layout
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (slot < mItemViews.size()) {
				mItemViews.set(slot, view);
			} else {
				mItemViews.add(view);
			}
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 0 or a negative count falls back to DEF_VISIBLE_ITEMS rows, e.g. 5 rows of 40px plus
		// 10px padding on each side asks for 220px.
		int rows = mVisibleItems > 0 ? mVisibleItems : DEF_VISIBLE_ITEMS;
		int height = rows * getItemHeight() + getPaddingTop() + getPaddingBottom();
		int width = getPaddingLeft() + getPaddingRight();
		// Unless the width is fixed, every item is bound into slot 0 and measured, and the widest
		// one sets the width.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && mViewAdapter != null) {
			int maxWidth = 0;
			for (int i = 0; i < mViewAdapter.getItemsCount(); i++) {
				View view = getItemView(i, 0);
				if (view != null) {
					view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
				}
			}
			width += maxWidth;
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	private int getCenterTop() {
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		// Top of the middle row; e.g. a height of 200 with no padding and 40px rows gives (200 -
		// 40) / 2 = 80.
		return top + (bottom - top - getItemHeight()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerTop = getCenterTop();
		int contentTop = getPaddingTop();
		int contentBottom = getHeight() - getPaddingBottom();
		if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
			int left = getPaddingLeft();
			int width = getWidth() - left - getPaddingRight();
			int currentTop = centerTop + mScrollingOffset;
			// above and below are ceiling divisions counting rows that still show, even in part,
			// above and below the current one. With height 200, rows of 40 and offset 10:
			// currentTop is 90, above = (90 + 39) / 40 = 3 and below = (200 - 90 - 40 + 39) / 40 =
			// 2.
			int above = Math.max(0, (currentTop - contentTop + itemHeight - 1) / itemHeight);
			int below = Math.max(0, (contentBottom - currentTop - itemHeight + itemHeight - 1) / itemHeight);
			// Clamped to the adapter range, so the wheel's ends show blank space instead of
			// out-of-range items.
			int first = Math.max(0, mCurrentItem - above);
			int last = Math.min(mViewAdapter.getItemsCount() - 1, mCurrentItem + below);
			canvas.save();
			// Rows that lie partly outside the padding are cut off at the content edges.
			canvas.clipRect(left, contentTop, left + width, contentBottom);
			int slot = 0;
			for (int i = first; i <= last; i++) {
				View view = getItemView(i, slot++);
				if (view == null) {
					continue;
				}
				// Each view is measured and laid out at the full row size before drawing, because
				// it may have just been rebound with different text.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, width, itemHeight);
				canvas.save();
				// Each row is drawn at the current row's top plus its distance in rows from the
				// current item.
				canvas.translate(left, currentTop + (i - mCurrentItem) * itemHeight);
				view.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
		}
		// The shadows fade from the content edges toward the middle row, and the two lines frame
		// that row.
		mTopShadow.setBounds(0, contentTop, getWidth(), Math.max(contentTop, centerTop));
		mTopShadow.draw(canvas);
		mBottomShadow.setBounds(0, Math.min(contentBottom, centerTop + itemHeight), getWidth(), contentBottom);
		mBottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items there is nothing to scroll, so the event is left to other views.
		if (!isEnabled() || mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownY = y;
			mLastTouchY = y;
			mDragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
				mDragging = true;
				// Resetting here makes the first move start from the point where the slop was
				// crossed, so the wheel does not jump by the slop distance.
				mLastTouchY = y;
			}
			if (mDragging) {
				int delta = (int) (y - mLastTouchY);
				if (delta != 0) {
					doScroll(delta);
					// Adds only the whole pixels already applied, so the fraction cut off by the
					// int cast is carried into the next move.
					mLastTouchY += delta;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Velocity is in pixels per second and capped at the system maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mLastScrollY = 0;
					// The fling range is almost unbounded because doScroll stops it at the ends.
					mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					invalidate();
				} else {
					justify();
				}
			} else {
				int itemHeight = getItemHeight();
				// Distance of the tap from the centre of the middle row, rounded to the nearest
				// whole row. With rows of 40px, a tap 50px below gives (50 + 20) / 40 = 1, so the
				// wheel moves one row down the list; a tap 15px away gives 0 and only re-centres.
				int distance = (int) y - (getCenterTop() + mScrollingOffset + itemHeight / 2);
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				if (items != 0) {
					scroll(items);
				} else {
					justify();
				}
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles on the nearest row instead of stopping mid-row.
			justify();
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Moves the items by delta pixels (down when positive). The current item follows the row
	 * nearest to the middle; past the first or last item the offset stops one row out. Returns
	 * true when it stopped there.
	 */
	private boolean doScroll(int delta) {
		int itemHeight = getItemHeight();
		int itemCount = mViewAdapter.getItemsCount();
		mScrollingOffset += delta;
		// Trace with rows of 40px, current item 3 of 10 and offset 0, then delta 70: offset
		// becomes 70, count 1 and pos 2, and fixPos 30 is over half a row, so pos becomes 1 and
		// count 2. The offset left is 70 - 80 = -10, so item 1 sits 10px above the middle.
		int count = mScrollingOffset / itemHeight;
		int pos = mCurrentItem - count;
		int fixPos = mScrollingOffset % itemHeight;
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		// Past either end the current item is clamped to that end and the whole offset stays on
		// it.
		if (pos < 0) {
			count = mCurrentItem;
			pos = 0;
		} else if (pos >= itemCount) {
			count = mCurrentItem - itemCount + 1;
			pos = itemCount - 1;
		} else if (pos > 0 && fixPos > 0) {
			pos--;
			count++;
		} else if (pos < itemCount - 1 && fixPos < 0) {
			pos++;
			count--;
		}
		int offset = mScrollingOffset - count * itemHeight;
		boolean stopped = false;
		// At the first or last item the offset can go at most one row out; returning true lets
		// computeScroll stop a fling there.
		if (pos == 0 && offset > itemHeight) {
			offset = itemHeight;
			stopped = true;
		} else if (pos == itemCount - 1 && offset < -itemHeight) {
			offset = -itemHeight;
			stopped = true;
		}
		mScrollingOffset = offset;
		if (pos != mCurrentItem) {
			changeCurrentItem(pos);
		}
		invalidate();
		return stopped;
	}

	/** Animates by the given number of rows (down the list when positive). */
	private void scroll(int items) {
		int target = Math.max(0, Math.min(mViewAdapter.getItemsCount() - 1, mCurrentItem + items));
		// Items move up (negative) to bring a later row to the middle, and the leftover offset is
		// included; e.g. current 3, target 4, offset 0 and rows of 40px give -40.
		int distance = -(target - mCurrentItem) * getItemHeight() - mScrollingOffset;
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		invalidate();
	}

	/** Animates the current item back into the middle. */
	private void justify() {
		if (mScrollingOffset != 0) {
			mLastScrollY = 0;
			// Scrolls by minus the offset, which brings it back to 0.
			mScroller.startScroll(0, 0, 0, -mScrollingOffset, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			// An animation could still be running if the adapter was emptied.
			mScroller.forceFinished(true);
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int delta = y - mLastScrollY;
			mLastScrollY = y;
			// doScroll gets only the Y change since the last frame, because Scroller reports its
			// position from its own start at 0.
			if (delta != 0 && doScroll(delta)) {
				mScroller.forceFinished(true);
			}
			if (mScroller.isFinished()) {
				// Once an animation or fling ends, including one stopped at an end, the wheel is
				// snapped so a row is centred; when the offset is already 0 nothing more starts.
				justify();
			} else {
				invalidate();
			}
		}
	}
}

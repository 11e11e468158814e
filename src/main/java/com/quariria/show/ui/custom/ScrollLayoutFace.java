/*
 * Lays out its children side by side as full-width pages and lets the user drag between them
 * horizontally. Once a drag passes the touch slop, touches are taken from the children and the
 * content follows the finger through scrollBy. On release, a Scroller animation snaps to the
 * previous or next page on a fast fling, or to the nearest page otherwise, and pageListener is
 * told the result. pageCount must be set first, since every page target is clamped to it.
 * pageListener must be set before the first release, because each release path calls it.
 */
package com.quariria.show.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayoutFace extends ViewGroup {
	private VelocityTracker velocityTracker;

	private Scroller scroller;
	/**
	 * Page index moved by flings; it is kept apart from currentPage and updated through setPage.
	 */
	private int page = 0;
	private PageListener pageListener;
	/**
	 * Page the view is scrolled to or animating toward, used by measuring and by the fling checks.
	 */
	private int currentPage, startPage = 0;
	private int touchSlop;
	private float lastX;
	/**
	 * 1 while a drag or a running animation owns the touch stream, 0 otherwise.
	 */
	private int scrollState = 0;

	private int pageCount = 0;

	public ScrollLayoutFace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayoutFace(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.scroller = new Scroller(context);
		this.currentPage = this.startPage;
		this.touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
	}

	private void scrollToPage(int targetPage) {
		// Clamps the target to the valid range; with pageCount 0 this yields 0.
		targetPage = Math.max(0, Math.min(targetPage, this.pageCount - 1));
		if (getScrollX() == getWidth() * targetPage)
			return;
		int delta = getWidth() * targetPage - getScrollX();
		// Duration is 2 ms per pixel: moving from scrollX 0 to page 2 at width 480 scrolls 960 px
		// over 1920 ms.
		this.scroller.startScroll(getScrollX(), 0, delta, 0, 2 * Math.abs(delta));
		this.currentPage = targetPage;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Advances the animation one frame and requests another draw until the Scroller finishes.
		if (this.scroller.computeScrollOffset()) {
			scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
			postInvalidate();
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = true;
		int action = event.getAction();
		// keep intercepting moves once a scroll has started
		if ((action != MotionEvent.ACTION_MOVE) || (this.scrollState == 0)) {
			float x = event.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.lastX = x;
				// A down that arrives while an animation is running is intercepted at once, so the
				// user can catch a moving page.
				this.scrollState = (this.scroller.isFinished() ? 0 : 1);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				this.scrollState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// A horizontal move beyond the system touch slop starts a drag, after which moves
				// are intercepted without being checked again.
				if ((int) Math.abs(this.lastX - x) > this.touchSlop)
					this.scrollState = 1;
				break;
			default:
				break;
			}
			// Events pass to the children only while no drag or animation is active.
			if (this.scrollState == 0)
				intercept = false;
		}
		return intercept;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		int childCount = getChildCount();
		int childLeft = 0;
		// Places visible children left to right at their measured widths; gone children take no
		// space.
		for (int k = 0; k < childCount; k++) {
			final View child = getChildAt(k);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int j = 0; j < getChildCount(); j++)
			getChildAt(j).measure(widthMeasureSpec, heightMeasureSpec);
		// Keeps the scroll aligned to currentPage after a size change.
		scrollTo(width * this.currentPage, 0);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (this.velocityTracker == null)
			this.velocityTracker = VelocityTracker.obtain();
		this.velocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!this.scroller.isFinished())
				this.scroller.abortAnimation();
			this.lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls the content toward the
			// next page.
			int deltaX = (int) (this.lastX - x);
			this.lastX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			VelocityTracker tracker = this.velocityTracker;
			// Units of 1000 give pixels per second; the 600 threshold below is in those units.
			tracker.computeCurrentVelocity(1000);
			int velocityX = (int) tracker.getXVelocity();
			// A positive velocity is a rightward fling and moves to the previous page; a negative
			// one below -600 moves to the next.
			if ((velocityX > 600) && (this.currentPage > 0)) {
				this.page--;
				if (this.page < 0)
					this.page++;
				scrollToPage(this.page);
				this.pageListener.onPageChanged(this.page);
			} else if ((velocityX < -600) && (this.currentPage < -1 + this.pageCount)) {
				this.page++;
				if (this.page > -1 + this.pageCount)
					this.page--;
				scrollToPage(this.page);
				this.pageListener.onPageChanged(this.page);
			} else {
				int width = getWidth();
				// Rounds to the nearest page: width 480 and scrollX 700 give (240 + 700) / 480 =
				// 1.
				int nearestPage = (width / 2 + getScrollX()) / width;
				scrollToPage(nearestPage);
				this.pageListener.onPageChanged(nearestPage);
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			this.scrollState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			this.scrollState = 0;
			break;
		default:
			break;
		}
		return true;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	/**
	 * Jumps without animation after clamping to the page range; page is left unchanged.
	 */
	public void setToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, this.pageCount - 1));
		this.currentPage = screen;
		scrollTo(screen * getWidth(), 0);
	}
}

package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows the finger by half the distance when pulled past the top or the
 * bottom, and springs back on release. Horizontal drags are left to the children (a ViewPager).
 */
public class BounceScrollView extends ScrollView {

	private static final float MOVE_FACTOR = 0.5f;
	private static final int ANIM_TIME = 300;

	private View mInner;
	private float mLastY;
	private float mDownX;
	private float mDownY;

	public BounceScrollView(Context context) {
		super(context);
		// The platform overscroll effect is turned off because the content's translation already
		// shows the pull.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mInner = getChildAt(0);
		}
	}

	/**
	 * A null focused view (a call meant only to keep the page where it is) leaves focus and scroll
	 * position alone.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		if (focused == null) {
			return;
		}
		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A mostly horizontal move is not intercepted, so the child keeps it.
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getScrollY() <= 0;
	}

	private boolean isAtBottom() {
		// offset is how far the content can scroll; at 0 or less the content fits and every pull
		// counts as an edge pull.
		int offset = mInner.getMeasuredHeight() - (getHeight() - getPaddingTop() - getPaddingBottom());
		return offset <= 0 || getScrollY() >= offset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mInner == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a running spring-back so the pull continues from the current
			// translation.
			mInner.animate().cancel();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			float delta = y - mLastY;
			mLastY = y;
			float translation = mInner.getTranslationY();
			// Stays in bounce mode while the content is translated, even after the finger turns
			// back.
			if (translation != 0 || (delta > 0 && isAtTop()) || (delta < 0 && isAtBottom())) {
				// The content moves half the finger's distance, so a 40 px pull moves it 20 px.
				float next = translation + delta * MOVE_FACTOR;
				// Clamped at 0 so moving back cannot carry the content past its rest position to
				// the other side.
				if ((translation > 0 && next < 0) || (translation < 0 && next > 0)) {
					next = 0;
				}
				mInner.setTranslationY(next);
				if (next == 0) {
					// the bounce is over: scrolling restarts from here
					MotionEvent down = MotionEvent.obtain(ev);
					down.setAction(MotionEvent.ACTION_DOWN);
					super.onTouchEvent(down);
					down.recycle();
				}
				// Consumed so the ScrollView does not scroll during the bounce.
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mInner.getTranslationY() != 0) {
				// The content springs back to rest over 300 ms, slowing as it arrives.
				mInner.animate().translationY(0).setDuration(ANIM_TIME).setInterpolator(new DecelerateInterpolator());
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}

package com.quariria.show.ui.custom.viewer.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns touch events into pinch (onScale), one-finger drag (onDrag) and fling (onFling, with the
 * finger's velocity in pixels per second) calls.
 */
public class ScaleDragDetector implements GestureDetector {

	private static final int INVALID_POINTER_ID = -1;

	private OnGestureListener mListener;
	private final ScaleGestureDetector mScaleDetector;
	private VelocityTracker mVelocityTracker;
	private boolean mIsDragging;
	private float mLastTouchX;
	private float mLastTouchY;
	private int mActivePointerId = INVALID_POINTER_ID;
	private final float mTouchSlop;
	private final float mMinimumVelocity;

	public ScaleDragDetector(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
					return false;
				}
				if (mListener != null) {
					mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean isScaling() {
		return mScaleDetector.isInProgress();
	}

	private int getActiveIndex(MotionEvent ev) {
		int index = ev.findPointerIndex(mActivePointerId);
		return index < 0 ? 0 : index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
			}
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(ev);
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = getActiveIndex(ev);
			float x = ev.getX(index);
			float y = ev.getY(index);
			float dx = x - mLastTouchX;
			float dy = y - mLastTouchY;
			if (!mIsDragging) {
				mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
			}
			if (mIsDragging) {
				if (mListener != null) {
					mListener.onDrag(dx, dy);
				}
				mLastTouchX = x;
				mLastTouchY = y;
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(ev);
				}
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int pointerIndex = ev.getActionIndex();
			if (ev.getPointerId(pointerIndex) == mActivePointerId) {
				int newIndex = pointerIndex == 0 ? 1 : 0;
				mActivePointerId = ev.getPointerId(newIndex);
				mLastTouchX = ev.getX(newIndex);
				mLastTouchY = ev.getY(newIndex);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mIsDragging && mVelocityTracker != null) {
				int index = getActiveIndex(ev);
				mLastTouchX = ev.getX(index);
				mLastTouchY = ev.getY(index);
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000);
				float vX = mVelocityTracker.getXVelocity();
				float vY = mVelocityTracker.getYVelocity();
				if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
					mListener.onFling(mLastTouchX, mLastTouchY, vX, vY);
				}
			}
			releaseTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			releaseTracker();
			break;
		}
		return true;
	}

	private void releaseTracker() {
		mActivePointerId = INVALID_POINTER_ID;
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}

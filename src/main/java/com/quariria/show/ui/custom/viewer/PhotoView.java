package com.quariria.show.ui.custom.viewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.quariria.show.ui.custom.viewer.gestures.GestureDetector;
import com.quariria.show.ui.custom.viewer.gestures.OnGestureListener;
import com.quariria.show.ui.custom.viewer.gestures.ScaleDragDetector;

/**
 * ImageView that fits its picture in the middle and lets the user zoom it with a pinch or a double
 * tap (1x, 2x, back), drag and fling it while zoomed. While the picture's left or right edge is
 * showing, a horizontal drag towards it is left to the parent (a ViewPager turns the page).
 */
public class PhotoView extends ImageView implements OnGestureListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final int ZOOM_DURATION = 200;

	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];
	private int mScrollEdge = EDGE_BOTH;

	private GestureDetector mScaleDragDetector;
	private android.view.GestureDetector mTapDetector;
	private FlingRunnable mFlingRunnable;
	private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDragDetector = new ScaleDragDetector(context);
		mScaleDragDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				post(new ZoomRunnable(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private int getContentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getContentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** Fits the drawable into the view and drops any zoom. Runs before the fields exist too. */
	private void updateBaseMatrix() {
		if (mSuppMatrix == null) {
			return;
		}
		cancelFling();
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getContentWidth();
		int viewHeight = getContentHeight();
		if (drawable != null && viewWidth > 0 && viewHeight > 0) {
			int drawableWidth = drawable.getIntrinsicWidth();
			int drawableHeight = drawable.getIntrinsicHeight();
			if (drawableWidth > 0 && drawableHeight > 0) {
				mBaseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
						new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
			}
		}
		mSuppMatrix.reset();
		applyMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** The zoom on top of the fitted picture; 1 when not zoomed. */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		float scaleX = mMatrixValues[Matrix.MSCALE_X];
		float skewY = mMatrixValues[Matrix.MSKEW_Y];
		return (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
	}

	private void applyMatrix() {
		checkBounds();
		setImageMatrix(getDrawMatrix());
	}

	/** Keeps the picture centred when smaller than the view and its edges inside otherwise. */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			mScrollEdge = EDGE_BOTH;
			return;
		}
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0;
		float deltaY = 0;
		int viewHeight = getContentHeight();
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		int viewWidth = getContentWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			cancelFling();
		}
		mTapDetector.onTouchEvent(ev);
		mScaleDragDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		float factor = target / scale;
		mSuppMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
		applyMatrix();
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
		ViewParent parent = getParent();
		if (parent != null && (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
				|| (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		mFlingRunnable = new FlingRunnable(rect, (int) velocityX, (int) velocityY);
		ViewCompat.postOnAnimation(this, mFlingRunnable);
	}

	private void cancelFling() {
		if (mFlingRunnable != null) {
			mFlingRunnable.cancel();
			mFlingRunnable = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelFling();
		super.onDetachedFromWindow();
	}

	private class ZoomRunnable implements Runnable {
		private final long mStartTime = System.currentTimeMillis();
		private final float mZoomStart;
		private final float mZoomEnd;
		private final float mFocusX;
		private final float mFocusY;

		ZoomRunnable(float currentZoom, float targetZoom, float focusX, float focusY) {
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + mInterpolator.getInterpolation(t) * (mZoomEnd - mZoomStart);
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX - getPaddingLeft(), mFocusY - getPaddingTop());
			applyMatrix();
			if (t < 1f) {
				ViewCompat.postOnAnimation(PhotoView.this, this);
			}
		}
	}

	private class FlingRunnable implements Runnable {
		private final OverScroller mScroller;
		private int mCurrentX;
		private int mCurrentY;
		private boolean mCancelled;

		FlingRunnable(RectF rect, int velocityX, int velocityY) {
			mScroller = new OverScroller(getContext());
			int viewWidth = getContentWidth();
			int viewHeight = getContentHeight();
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
			int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
			mCurrentX = startX;
			mCurrentY = startY;
			if (maxX > 0 || maxY > 0) {
				mScroller.fling(startX, startY, -velocityX, -velocityY, 0, maxX, 0, maxY);
			}
		}

		void cancel() {
			mCancelled = true;
			mScroller.forceFinished(true);
		}

		@Override
		public void run() {
			if (mCancelled || mScroller.isFinished()) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				int newX = mScroller.getCurrX();
				int newY = mScroller.getCurrY();
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				applyMatrix();
				mCurrentX = newX;
				mCurrentY = newY;
				ViewCompat.postOnAnimation(PhotoView.this, this);
			}
		}
	}
}

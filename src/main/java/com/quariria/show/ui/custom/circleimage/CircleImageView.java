/*
 * Draws the image as a circle. onDraw turns the current drawable into a bitmap and caches it with
 * a clamped BitmapShader. It then scales the shader to centre-crop the padded area and paints the
 * largest circle that fits. The cache is rebuilt only when the drawable or its bitmap changes.
 */
package com.quariria.show.ui.custom.circleimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn as a circle: the picture is scaled to cover the view (centre crop) and
 * clipped to the largest circle that fits.
 */
public class CircleImageView extends NetworkImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private Drawable mDrawable;
	private Bitmap mBitmap;
	private BitmapShader mShader;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables that are not bitmaps are rendered into a new bitmap at their intrinsic size.
		// Drawables with no size use the view's size, at least 1 by 1.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			width = Math.max(1, getWidth());
			height = Math.max(1, getHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		// The bitmap check catches a BitmapDrawable whose bitmap changed while the same drawable
		// object stayed set.
		if (drawable != mDrawable
				|| (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != mBitmap)) {
			mDrawable = drawable;
			mBitmap = getBitmapFromDrawable(drawable);
			mShader = mBitmap == null ? null : new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
		if (mShader == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float scale;
		float dx = 0;
		float dy = 0;
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		// Compares aspect ratios without dividing. It is true when the bitmap is relatively wider;
		// then height decides the scale and the extra width is split on both sides. For example, a
		// 200x100 bitmap in a 100x100 area gets scale 1 and dx -50.
		if (bitmapWidth * height > width * bitmapHeight) {
			scale = height / (float) bitmapHeight;
			dx = (width - bitmapWidth * scale) * 0.5f;
		} else {
			scale = width / (float) bitmapWidth;
			dy = (height - bitmapHeight * scale) * 0.5f;
		}
		mShaderMatrix.setScale(scale, scale);
		// Adding the padding keeps the picture aligned with the circle, which is drawn inside the
		// padded area.
		mShaderMatrix.postTranslate(left + dx, top + dy);
		mShader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(mShader);
		canvas.drawCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f, mBitmapPaint);
	}
}

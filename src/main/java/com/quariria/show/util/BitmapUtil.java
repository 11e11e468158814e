/*
 * Decodes, shrinks, compresses, watermarks, rotates, blurs and writes Android bitmaps, and catches
 * OutOfMemoryError or IOException in most methods, turning it into null, false or the unchanged
 * input. Bitmaps a method makes along the way are recycled once the next one exists, but no bitmap
 * passed in by a caller is recycled except through recycle(). Decoding first reads bounds only, to
 * pick a power-of-two sample size. Compression lowers JPEG quality before it scales.
 * compressBitmap and writeBitmap2File both end in writeBytes, which creates missing parent
 * folders.
 */
package com.quariria.show.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Decodes the file no wider than maxWidth (maxWidth <= 0: full size). Null when the file cannot
	 * be decoded or memory runs out.
	 */
	public static Bitmap readBitmapFromFile(String path, int maxWidth) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds the decode returns no pixels and only fills outWidth and
			// outHeight, so a size of 0 or less means the file is not a readable image.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			if (maxWidth > 0) {
				// Doubles while the next halving would still be at least maxWidth, so the sampled
				// width never drops below it: for outWidth 4000 and maxWidth 1000, 2000 and 1000
				// pass, 500 fails, and sample is 4.
				while (opts.outWidth / (sample * 2) >= maxWidth) {
					sample *= 2;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
				return bitmap;
			}
			// Exact downscale that keeps the aspect ratio: 1200x900 with maxWidth 1000 gives
			// 1000x750. Math.max keeps a very flat image at least 1 pixel high.
			int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
			// createScaledBitmap can hand back the same object when the size is unchanged, and
			// recycling it would destroy the result.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the bitmap as JPEG of at most maxKb kilobytes: the quality is lowered step by step, and
	 * if even the lowest does not fit, the picture is scaled down.
	 */
	public static void compressBitmap(Bitmap bitmap, String outPath, int maxKb) {
		if (bitmap == null || bitmap.isRecycled() || StringUtil.isEmpty(outPath)) {
			return;
		}
		// Multiplying in long keeps a large maxKb from overflowing int.
		long maxBytes = maxKb * 1024L;
		Bitmap current = bitmap;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while (true) {
				// Each outer pass starts again at quality 100, because a smaller picture may fit
				// at a higher quality.
				int quality = 100;
				bos.reset();
				current.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				// Tries 100, 90, … down to 10 and stops there even if the data is still too big.
				while (bos.size() > maxBytes && quality > 10) {
					quality -= 10;
					bos.reset();
					current.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				}
				// The loop also stops once a side is 16 pixels or less, so the bytes written can
				// still exceed maxBytes.
				if (bos.size() <= maxBytes || current.getWidth() <= 16 || current.getHeight() <= 16) {
					break;
				}
				// Each pass keeps 3/4 of each side, about 56% of the pixels: 800x600 becomes
				// 600x450.
				Bitmap smaller = Bitmap.createScaledBitmap(current, current.getWidth() * 3 / 4,
						current.getHeight() * 3 / 4, true);
				// Only intermediate copies are recycled; the caller's bitmap stays usable.
				if (current != bitmap) {
					current.recycle();
				}
				current = smaller;
			}
			// Writes the last compressed bytes, which are still over the limit when the size floor
			// ended the loop.
			writeBytes(bos.toByteArray(), outPath);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including OutOfMemoryError in the middle of a pass, so the last
			// intermediate copy is always freed.
			if (current != bitmap) {
				current.recycle();
			}
		}
	}

	public static Bitmap createPurgeableBitmap(String path) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path, purgeableOptions());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap createPurgeableBitmap(Resources res, int resId) {
		try {
			return BitmapFactory.decodeResource(res, resId, purgeableOptions());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * inPurgeable and inInputShareable are deprecated BitmapFactory fields, hence the suppression.
	 * A new Options is built per call, so callers never share one.
	 */
	@SuppressWarnings("deprecation")
	private static BitmapFactory.Options purgeableOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return opts;
	}

	/**
	 * A copy of src with the logo and, under it, the user name at the bottom right. Null when src is
	 * missing.
	 */
	public static Bitmap createWaterBitmap(Bitmap src, Bitmap logo, String userName) {
		if (src == null || src.isRecycled()) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap out;
		try {
			out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(src, 0, 0, null);

		// Margin is 1/40 of the width but at least 4: 800 wide gives 20, 100 wide gives 4.
		int margin = Math.max(4, w / 40);
		int bottom = h - margin;
		if (!StringUtil.isEmpty(userName)) {
			Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
			text.setColor(Color.WHITE);
			// Text height follows the image width, 1/24 of it with a floor of 12: 800 wide gives
			// 33.
			text.setTextSize(Math.max(12, w / 24));
			text.setTextAlign(Paint.Align.RIGHT);
			text.setShadowLayer(2, 1, 1, Color.BLACK);
			Paint.FontMetrics fm = text.getFontMetrics();
			// Right-aligned at the margin, with the baseline raised by the descent so the lowest
			// glyph parts end on bottom.
			canvas.drawText(userName, w - margin, bottom - fm.descent, text);
			// Moves bottom up by one text line, so the logo is drawn above the name.
			bottom -= (int) Math.ceil(fm.descent - fm.ascent);
		}
		if (logo != null && !logo.isRecycled()) {
			int lw = logo.getWidth();
			int lh = logo.getHeight();
			int maxLw = w / 4;
			// A logo wider than a quarter of the image is scaled to w/4 with its ratio kept: w 800
			// and logo 400x100 give 200x50. The maxLw > 0 check covers images under 4 pixels wide.
			if (lw > maxLw && maxLw > 0) {
				lh = Math.max(1, lh * maxLw / lw);
				lw = maxLw;
			}
			// The logo's right edge shares the text's margin and its bottom sits on the top of the
			// text line, or on the margin line when there is no name.
			Rect dst = new Rect(w - margin - lw, bottom - lh, w - margin, bottom);
			canvas.drawBitmap(logo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		return out;
	}

	/**
	 * A w x h thumbnail cut from the middle of the bitmap.
	 */
	public static Bitmap iconBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// extractThumbnail scales and then center-crops, so a picture of another aspect ratio
		// loses its edges rather than being stretched.
		return ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}

	/**
	 * Clockwise rotation from the EXIF orientation: 0, 90, 180 or 270.
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as NORMAL. NORMAL and the flipped or transposed orientations all
			// fall to the default and give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		// Any multiple of 360, 0 and -360 included, returns the same object. An OutOfMemoryError
		// below does too, so the result can be the input either way.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// Filtering is on. A 90 or 270 rotation swaps width and height in the result.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return bitmap;
		}
	}

	/**
	 * A blurred copy: the bitmap is shrunk, box-blurred and scaled back up. src is left untouched.
	 */
	public static Bitmap setBlurBitmap(Bitmap src) {
		if (src == null || src.isRecycled()) {
			return src;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// Shrinks each side to 1/8, at least 1 pixel: 640x480 becomes 80x60. A radius of 2 there
		// then spans 5 small pixels, about 40 original ones.
		int sw = Math.max(1, w / 8);
		int sh = Math.max(1, h / 8);
		try {
			Bitmap small = Bitmap.createScaledBitmap(src, sw, sh, true);
			int[] pixels = new int[sw * sh];
			small.getPixels(pixels, 0, sw, 0, 0, sw, sh);
			int[] blurred = boxBlur(pixels, sw, sh, 2);
			Bitmap blur = Bitmap.createBitmap(blurred, sw, sh, Bitmap.Config.ARGB_8888);
			// small is only recycled when createScaledBitmap made a new bitmap, so src itself is
			// never freed.
			if (small != src) {
				small.recycle();
			}
			Bitmap out = Bitmap.createScaledBitmap(blur, w, h, true);
			if (out != blur) {
				blur.recycle();
			}
			return out;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return src;
		}
	}

	/**
	 * The blur is separable: a horizontal pass into tmp, then a vertical pass into out. Two 1-D
	 * windows of 2*radius+1 give the same result as a square box of that size.
	 */
	private static int[] boxBlur(int[] in, int w, int h, int radius) {
		int[] tmp = new int[in.length];
		int[] out = new int[in.length];
		blurPass(in, tmp, w, h, radius, true);
		blurPass(tmp, out, w, h, radius, false);
		return out;
	}

	private static void blurPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so n shrinks (3 samples at an edge for
				// radius 2) and only pixels that exist are averaged.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					// Pixels are packed ARGB ints in row-major order, so a vertical line steps by
					// w.
					int p = horizontal ? in[line * w + k] : in[k * w + line];
					// The unsigned shift keeps an alpha of 0xff from turning negative.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				int idx = horizontal ? line * w + i : i * w + line;
				// Each average is at most 255, so every channel fits back in its own byte. Integer
				// division truncates.
				out[idx] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	/**
	 * Writes the bitmap to the path as JPEG; false when there is no bitmap or the write fails.
	 */
	public static boolean writeBitmap2File(Bitmap bitmap, String path) {
		if (bitmap == null || bitmap.isRecycled() || StringUtil.isEmpty(path)) {
			return false;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Always full-quality JPEG, so any transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			writeBytes(bos.toByteArray(), path);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same as writeBitmap2File, for callers that keep the decoded copy under the given path.
	 */
	public static void writeBitmap2Cache(Bitmap bitmap, String path) {
		// The boolean result of writeBitmap2File is dropped, so a failed write is not reported to
		// the caller.
		writeBitmap2File(bitmap, path);
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * If the folder still cannot be created, the FileOutputStream constructor throws
	 * FileNotFoundException, an IOException that the callers catch.
	 */
	private static void writeBytes(byte[] data, String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(data);
			fos.flush();
		} finally {
			// close runs even when write throws, so the file handle is released.
			fos.close();
		}
	}
}

package com.quariria.show.core.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.quariria.show.core.net.NetManager;

/**
 * One Volley ImageLoader for the whole app, over NetManager's queue, with a memory cache of
 * decoded bitmaps sized to an eighth of the heap.
 */
public class ImageDownloader {

	private static ImageDownloader sInstance;

	private final BitmapCache mCache;
	private final ImageLoader mImageLoader;

	private ImageDownloader() {
		// Sizes are in kilobytes, matching sizeOf below. A 256 MB heap gives 268435456 / 1024 / 8
		// = 32768 KB for bitmaps.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new BitmapCache(maxKb);
		mImageLoader = new ImageLoader(NetManager.getInstance().getRequestQueue(), mCache);
	}

	public static synchronized ImageDownloader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageDownloader();
		}
		return sInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Drops the cached bitmaps without recycling them, since views may still show them.
	 */
	public void clearMemCache() {
		mCache.evictAll();
	}

	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		BitmapCache(int maxKb) {
			super(maxKb);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Every entry counts as at least 1 KB, so the cache size can never be 0. A 100x100
			// ARGB_8888 bitmap is 400 * 100 / 1024 = 39 KB.
			return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}

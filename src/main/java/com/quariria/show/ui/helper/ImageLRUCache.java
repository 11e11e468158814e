/*
 * Bounded in-memory map from key to Bitmap that evicts the least recently used entry. Access is
 * synchronized, and clearing recycles the bitmaps.
 */
package com.quariria.show.ui.helper;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageLRUCache {
	private LinkedHashMap<Object, Bitmap> imageCacheLinked = null;// 创建一个LinkedHashMap
	private int mCacheSize;

	public ImageLRUCache(int cacheSize) {
		mCacheSize = cacheSize;
		// Access order (true) makes get move an entry to the end; e.g. with size 2, put A, put B,
		// get A, put C evicts B. Only clearImageCache recycles bitmaps, not eviction.
		imageCacheLinked = new LinkedHashMap<Object, Bitmap>(0, 0.75f, true) {
			private static final long serialVersionUID = -30595202040555038L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Bitmap> eldest) {
				return size() > mCacheSize;// 这里设置缓存图片的数目为cacheSize
			}

		};
	}

	public synchronized Bitmap get(Object key) {
		return imageCacheLinked.get(key);// 获取hashmap映射图片
	}

	public synchronized void put(Object key, Bitmap bitmap) {
		imageCacheLinked.put(key, bitmap);// 向hashmap映射加入
	}

	public synchronized void remove(Object key) {
		imageCacheLinked.remove(key);// 移除图片映射
	}

	public synchronized void clearImageCache() {
		// 先回收所有位图，再清空映射
		for (Iterator<Map.Entry<Object, Bitmap>> iterator = imageCacheLinked
				.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<Object, Bitmap> entry = iterator.next();
			Bitmap bm = entry.getValue();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		imageCacheLinked.clear();
	}
}

/*
 * Base for loaders that return a cached Bitmap at once or load it on a small thread pool and
 * deliver it later. A subclass's loadImage tags the view with the key and queues a task. That
 * task's main-thread Handler calls onFinishedLoad, which drops stale results, caches the bitmap
 * and passes it to the registered listener. One instance shares its LRU cache and pool across all
 * calls until release clears both.
 */
package com.quariria.show.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @desc 异步加载图片的处理类
 */
public abstract class AsyncImageLoader {

	private int QUEUE_LEN = 25;

	// 线程池参数
	private final int TIMEOUT_TIME = 1;

	private final int CORE_THREAD_NUM = 0;
	private final int MAX_THREAD_NUM = 3;

	public ImageLRUCache mLruCache;
	public Context mContext;
	private ThreadPoolExecutor mThreadPool;

	private IMsgImageListener mCallback;

	public AsyncImageLoader(Context context, int memoryCacheSize) {
		mContext = context;
		QUEUE_LEN = 15;
		// With zero core threads, tasks wait in the 15-slot queue, and a second or third thread
		// starts only once that queue is full. After that, the oldest waiting task is dropped.
		mThreadPool = new ThreadPoolExecutor(CORE_THREAD_NUM, MAX_THREAD_NUM,
				TIMEOUT_TIME, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(QUEUE_LEN),
				new ThreadPoolExecutor.DiscardOldestPolicy());

		mLruCache = new ImageLRUCache(memoryCacheSize);
	}

	public abstract Bitmap loadImage(View target, Object key);

	public void registerListener(IMsgImageListener callback) {
		mCallback = callback;

	}

	// 每个loader的任务回调
	public void onFinishedLoad(Object key, View view, Message msg) {
		// Each loadImage call resets the view's tag, so a mismatch means the view now wants
		// another key and this result is ignored.
		if (key.equals(view.getTag())) {
			Bitmap bitmap = (Bitmap) msg.obj;
			if (mCallback != null) {
				if (mLruCache.get(key) == null) {
					mLruCache.put(key, bitmap);
				}
				mCallback.onFinishedLoad(view, bitmap);
			}
		}
	}

	public void execute(Runnable task) {
		if (mThreadPool != null) {
			mThreadPool.execute(task);
		}
	}

	/**
	 * 从缓存中获取图片，没有则返回null
	 * 
	 * @param key
	 */
	public synchronized Bitmap get(Object key) {
		Bitmap bmp = null;
		if (mLruCache != null)
			bmp = mLruCache.get(key);
		return bmp;
	}

	public synchronized void put(Object key, Bitmap value) {
		if (mLruCache != null)
			mLruCache.put(key, value);
	}

	public synchronized void remove(Object key) {
		if (mLruCache != null)
			mLruCache.remove(key);
	}

	public void release() {

		if (mLruCache != null) {
			mLruCache.clearImageCache();
		}

		if (mThreadPool != null) {
			mThreadPool.shutdown();
		}
		if (mCallback != null) {
			mCallback = null;
		}
	}

	public interface IMsgImageListener {
		void onFinishedLoad(View target, Bitmap bitmap);
	}
}

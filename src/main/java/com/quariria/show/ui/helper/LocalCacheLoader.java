/*
 * Loads bitmaps from local files whose path is the key's string form. It returns a cached copy at
 * once, or decodes on the pool and reports through onFinishedLoad.
 */
package com.quariria.show.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quariria.show.MainApp;
import com.quariria.show.util.AppUtil;
import com.quariria.show.util.BitmapUtil;

/**
 * @desc 读取本地缓存工程目录的处理类
 */
public class LocalCacheLoader extends AsyncImageLoader {

	public LocalCacheLoader(Context context, int memoryCacheSize) {
		super(context, memoryCacheSize);
	}

	@Override
	public Bitmap loadImage(final View view, final Object key) {
		view.setTag(key);
		Bitmap bp = get(key);
		if (bp == null) {
			// A null return means a load was queued; the Handler on the main looper makes
			// onFinishedLoad and the listener run on the UI thread.
			execute(new LoadTask(key, new Handler(MainApp.getContext().getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					onFinishedLoad(key, view, msg);
				}
			}));
		}
		return bp;
	}

	/**
	 * @desc 异步读取本地图片的任务
	 */
	public class LoadTask implements Runnable {
		private Object key;
		private Handler handler;

		public LoadTask() {
		}

		public LoadTask(Object key, Handler handler) {
			this.key = key;
			this.handler = handler;
		}

		public void run() {
			Bitmap bmp = null;
			try {
				bmp = BitmapUtil.readBitmapFromFile(key.toString(),
						AppUtil.getScreenWidth());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			}
			Message message = handler.obtainMessage(0, bmp);
			handler.sendMessage(message);
		}
	}
}

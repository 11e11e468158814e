/*
 * Turns a camera or gallery result Uri into a readable local file path. getFilePathFromUri first
 * tries the path the Uri names or the one MediaStore records. Only when that is missing or
 * unreadable does it fall back to copyToCache, which streams the content into the app's cache
 * directory.
 */
package com.quariria.show.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照和相册选图的结果转成本地文件路径
 */
public class TakePhotoController {

	/**
	 * file:// 直接取路径；content:// 查 MediaStore 的 DATA 列，查不到时把内容复制到缓存目录。
	 * 失败返回 null
	 */
	public String getFilePathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated like a file Uri, and its path is returned without
		// checking it.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The recorded path may point to a file this app cannot open, so it is checked before use.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		return copyToCache(uri, context);
	}

	private String copyToCache(Uri uri, Context context) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The name comes from the current time in milliseconds and always ends in .jpg,
			// whatever the content type.
			File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

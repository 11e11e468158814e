/*
 * Reads the device's image index through MediaStore on the calling thread and groups the images by
 * folder. getBucketList walks all images newest first and builds one entry per bucket with its
 * count and cover, while getLocPhotoList lists the images of one bucket. Both close their cursor
 * in finally and, on an error, return what was collected so far.
 */
package com.quariria.show.controller;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quariria.show.MainApp;
import com.quariria.show.ui.entity.AlbumBucketEntity;
import com.quariria.show.ui.entity.AlbumPhotoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 本机相册：按文件夹（bucket）读取图片。查询较慢，须在后台线程调用
 */
public class AlbumController {

	private static volatile AlbumController instance;

	public static AlbumController getInstance() {
		if (instance == null) {
			synchronized (AlbumController.class) {
				if (instance == null) {
					instance = new AlbumController();
				}
			}
		}
		return instance;
	}

	private AlbumController() {

	}

	/**
	 * 所有图片文件夹，每个带图片数和最新一张作封面
	 */
	public ArrayList<AlbumBucketEntity> getBucketList() {
		// LinkedHashMap keeps buckets in first-seen order, and since rows arrive newest first, the
		// result is ordered by each bucket's newest image.
		LinkedHashMap<String, AlbumBucketEntity> buckets = new LinkedHashMap<String, AlbumBucketEntity>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED };
		Cursor cursor = null;
		try {
			cursor = getResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				// getColumnIndexOrThrow throws if a column is missing; the catch below then leaves
				// the list empty.
				int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(bucketIdIndex);
					// Rows without a bucket id are neither grouped nor counted.
					if (bucketId == null) {
						continue;
					}
					AlbumBucketEntity bucket = buckets.get(bucketId);
					if (bucket == null) {
						// rows come newest first, so the first one of a bucket is its cover
						bucket = new AlbumBucketEntity();
						bucket.bucketId = bucketId;
						bucket.bucketDisplayName = cursor.getString(bucketNameIndex);
						bucket.imgId = cursor.getLong(idIndex);
						// DATE_ADDED is in seconds, and multiplying by 1000 gives milliseconds,
						// e.g. 1500 becomes 1500000.
						bucket.imgCreateTime = cursor.getLong(dateIndex) * 1000;
						String path = cursor.getString(dataIndex);
						bucket.absolutePath = path;
						if (path != null) {
							File file = new File(path);
							bucket.parentPath = file.getParent();
							String name = file.getName();
							int dot = name.lastIndexOf('.');
							// Strips only the last extension: "a.b.png" gives "a.b", and
							// ".nomedia", with its dot at index 0, is kept whole.
							bucket.filename = dot > 0 ? name.substring(0, dot) : name;
						}
						buckets.put(bucketId, bucket);
					}
					// Counted for every row, the cover included, so a bucket with three images
					// ends at count 3.
					bucket.count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Copies the values into a new list; an empty index gives an empty list.
		return new ArrayList<AlbumBucketEntity>(buckets.values());
	}

	/**
	 * 一个文件夹里的图片，新的在前
	 */
	public ArrayList<AlbumPhotoEntity> getLocPhotoList(String bucketId) {
		ArrayList<AlbumPhotoEntity> photos = new ArrayList<AlbumPhotoEntity>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			// The bucket id is bound as a selection argument rather than spliced into the query
			// text.
			cursor = getResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] { bucketId },
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
				int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					photos.add(new AlbumPhotoEntity(cursor.getLong(idIndex), cursor.getString(nameIndex),
							cursor.getString(dataIndex)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photos;
	}

	/**
	 * Uses the application context, so callers need not pass one.
	 */
	private ContentResolver getResolver() {
		return MainApp.getContext().getContentResolver();
	}
}

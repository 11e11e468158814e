package com.quariria.show.ui.activity.upload;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's photo library and camera, on the host's side: MediaStore's image table as a content
 * provider over an in-memory SQLite table, and a camera that writes a picture where the app asks.
 */
final class DevicePhotos {

	private DevicePhotos() {
	}

	/** MediaStore's images: one row per picture file, in a bucket (folder). */
	public static class MediaProvider extends ContentProvider {

		private SQLiteDatabase mDb;

		@Override
		public boolean onCreate() {
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, _display_name TEXT, _data TEXT, date_added INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return mDb.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void install() {
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	/** Takes a picture of one colour into the bucket's folder and registers it; returns its path. */
	static String addImage(String bucket, int color) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), bucket);
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
		writePicture(file, color);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().hashCode()));
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return file.getAbsolutePath();
	}

	/** Answers the camera intent the activity started: the picture goes to EXTRA_OUTPUT, then RESULT_OK. */
	static void answerCamera(Activity activity, int color) throws IOException {
		Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()), color);
		Shadows.shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	static void writePicture(File file, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}

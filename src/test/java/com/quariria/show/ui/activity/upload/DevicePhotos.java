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
import android.os.Bundle;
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
			// In memory: each install starts with an empty table that is lost with the provider.
			mDb = SQLiteDatabase.create(null);
			mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, _display_name TEXT, _data TEXT, date_added INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The Uri is ignored and every query reads the one table, so a lookup by id must go
			// through the selection, as answerCamera does.
			return mDb.query("images", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Answers the table Uri plus the row id, e.g. row 3 gives .../images/media/3, which
			// answerCamera resolves back through that last segment.
			return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
		}

		/** MediaStore.scanFile, which Intent uses for a camera's file:// output: registers the file, answers its Uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is the path of the file to register.
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(new File(arg))));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// writePicture only ever writes JPEG.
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
		// Registered under MediaStore's authority so resolver calls on media Uris reach this
		// provider; install before anything adds or queries images.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	/** Takes a picture of one colour into the bucket's folder and registers it; returns its path. */
	static String addImage(String bucket, int color) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), bucket);
		dir.mkdirs();
		// nanoTime keeps names apart when several pictures go into one bucket in quick succession.
		File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
		writePicture(file, color);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(file));
		return file.getAbsolutePath();
	}

	static ContentValues row(File file) {
		File dir = file.getParentFile();
		ContentValues v = new ContentValues();
		// The bucket id comes from the folder path, so all pictures in one folder share a bucket,
		// e.g. every "Camera" picture.
		v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().hashCode()));
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
		v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// Seconds, so pictures added within the same second tie on date.
		v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		return v;
	}

	/**
	 * Answers the camera intent the activity started: the picture goes to EXTRA_OUTPUT (a file, or
	 * the content Uri Intent made of it), then RESULT_OK.
	 */
	static void answerCamera(Activity activity, int color) throws IOException {
		answerCamera(activity, activity, color);
	}

	/** As above, answering the screen that replaced the one that started the camera (a recreated one). */
	static void answerCamera(Activity starter, Activity activity, int color) throws IOException {
		Intent camera = Shadows.shadowOf(starter).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// For a file Uri the path is the picture's path.
		String path = out.getPath();
		if ("content".equals(out.getScheme())) {
			// A content Uri names a row; its file path is read back by the id in the last segment.
			Cursor c = activity.getContentResolver().query(out, new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media._ID + " = ?", new String[] { out.getLastPathSegment() }, null);
			c.moveToFirst();
			path = c.getString(0);
			c.close();
		}
		writePicture(new File(path), color);
		// The result goes to the screen now showing, while the camera intent was taken from the
		// one that started it.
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

/*
 * Streams an HTTP resource to a file on a background thread and forwards start, progress, finish
 * and cancel events to an optional callback on the UI thread. doInBackground returns null on
 * success and otherwise a short error text, which onPostExecute hands to onFinished.
 */
package com.quariria.show.core.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url[0] to the save path, reporting the percentage done. The result is null on
 * success, otherwise the error text.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

	public interface DownloadCallback {
		void onStart();

		void onProgress(Integer... values);

		void onFinished(String result);

		void onCancelled();
	}

	private String mSavePath;
	private DownloadCallback mCallback;

	public DownloadTask(String savePath, DownloadCallback callback) {
		mSavePath = savePath;
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		if (mCallback != null) {
			mCallback.onStart();
		}
	}

	@Override
	protected String doInBackground(String... url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = new File(mSavePath);
		try {
			conn = (HttpURLConnection) new URL(url[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			// Any status other than 200 ends the task with text such as "HTTP 404".
			if (code != HttpURLConnection.HTTP_OK) {
				return "HTTP " + code;
			}
			// This is -1 when the server sends no length; then no percentages are published until
			// the final 100.
			long total = conn.getContentLength();
			File dir = file.getParentFile();
			// Parent directories are created so that the FileOutputStream below can open a file on
			// a fresh save path.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked once per buffer read. A cancelled download closes the stream first and
				// then deletes the partial file.
				if (isCancelled()) {
					out.close();
					out = null;
					file.delete();
					return "cancelled";
				}
				out.write(buf, 0, n);
				done += n;
				if (total > 0) {
					// Uses long arithmetic and publishes only on change. With total 1,000,000 and
					// done 8192, 819,200,000 / 1,000,000 gives 0, so at most 101 updates reach the
					// UI.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			}
			out.flush();
			if (total > 0 && done != total) {
				return "incomplete: " + done + "/" + total;
			}
			// Also sent when the length was unknown, so callers see 100 on every success.
			publishProgress(100);
			return null;
		} catch (Exception e) {
			return e.toString();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mCallback != null) {
			mCallback.onProgress(values);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (mCallback != null) {
			mCallback.onFinished(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (mCallback != null) {
			mCallback.onCancelled();
		}
	}
}

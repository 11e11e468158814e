/*
 * Sends a prepared multipart entity as one POST on a background thread and returns the response
 * body decoded as UTF-8. Failures are logged and turned into null, so onFinished receives either
 * the body or null. The callback also gets start and cancel events on the UI thread.
 */
package com.quariria.show.core.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * POSTs a multipart entity to url[0]; the result is the response body, or null when the request
 * fails or the server does not answer 2xx.
 */
public class UploadTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "UploadTask";

	public interface UploadCallback {
		void onStart();

		void onProgress(Integer... values);

		void onFinished(String result);

		void onCancelled();
	}

	private MultipartEntity mEntity;
	private UploadCallback mCallback;

	public UploadTask(MultipartEntity entity, UploadCallback callback) {
		mEntity = entity;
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
		try {
			conn = (HttpURLConnection) new URL(url[0]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// The entity's content type carries the multipart boundary, which the server needs in
			// this header to split the parts.
			Header type = mEntity.getContentType();
			if (type != null) {
				conn.setRequestProperty("Content-Type", type.getValue());
			}
			long length = mEntity.getContentLength();
			// A known length streams the body with a Content-Length header. Otherwise, chunked
			// mode with the default chunk size avoids buffering the whole body, file parts
			// included, in memory.
			if (length >= 0) {
				conn.setFixedLengthStreamingMode(length);
			} else {
				conn.setChunkedStreamingMode(0);
			}

			OutputStream out = conn.getOutputStream();
			// The stream is closed even when writeTo fails, before the exception reaches the outer
			// catch.
			try {
				mEntity.writeTo(out);
				out.flush();
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			// A non-2xx answer gives null without reading the error body.
			if (code < 200 || code >= 300) {
				Log.e(TAG, "upload failed: HTTP " + code);
				return null;
			}
			return readBody(conn.getInputStream());
		} catch (Exception e) {
			Log.e(TAG, "upload failed: " + e);
			return null;
		} finally {
			// Disconnect runs on every path, including after a successful body read.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until end of stream, so the whole body is held in memory before it is decoded.
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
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

package com.quariria.show.core.lib.async.async;

import android.os.AsyncTask;

/**
 * AsyncTask without parameters or progress: subclasses do their work in doInBackground() and get
 * the result in onPostExecute on the UI thread.
 */
public abstract class SimpleTask<T> extends AsyncTask<Object, Object, T> {

	protected abstract T doInBackground();

	/**
	 * This is final, so subclasses implement only the no-argument form, and any arguments passed
	 * to execute() are ignored.
	 */
	@Override
	protected final T doInBackground(Object... params) {
		return doInBackground();
	}

	@Override
	protected void onPostExecute(T result) {
	}
}

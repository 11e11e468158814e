/*
 * Hooks for a background job's start, progress, string result and cancellation.
 */
package com.quariria.show.core.callback;

public interface AsyncCallback {
	public void onStart();

	public void onProgress(Integer... progress);

	public void onFinished(String result);

	public void onCancelled();
}

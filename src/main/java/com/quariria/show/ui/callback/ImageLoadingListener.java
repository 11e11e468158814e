/*
 * Callbacks signalling that an image load started, failed, completed or was cancelled.
 */
package com.quariria.show.ui.callback;

public interface ImageLoadingListener {
	public void onLoadingStarted();

	public void onLoadingFailed();

	public void onLoadingComplete();

	public void onLoadingCancelled();
}

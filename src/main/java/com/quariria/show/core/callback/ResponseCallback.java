/*
 * No-op AsyncCallback base so callers override only the lifecycle events they need.
 */
package com.quariria.show.core.callback;

public class ResponseCallback implements AsyncCallback {
	@Override
	public void onStart() {

	}

	@Override
	public void onProgress(Integer... progress) {

	}

	@Override
	public void onFinished(String result) {

	}

	@Override
	public void onCancelled() {

	}

}

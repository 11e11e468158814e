/*
 * No-op DownloadTask.DownloadCallback, so subclasses override only the download events they need
 * and inherit empty bodies for the rest.
 */
package com.quariria.show.core.callback;

import com.quariria.show.core.task.DownloadTask;

public class DownloadCallbackImpl implements DownloadTask.DownloadCallback{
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

/*
 * Passes soft keyboard open and close events from a SoftKeyboardStateHelper on the root view to a
 * single listener.
 */
package com.quariria.show.ui.helper;

import android.view.View;

/**
 * Tells one listener when the soft keyboard opens or closes over the given root view.
 */
public class KeyboardWatcher implements SoftKeyboardStateHelper.SoftKeyboardStateListener {

	public interface OnKeyboardToggleListener {
		void onKeyboardShown(int keyboardSize);

		void onKeyboardClosed();
	}

	private OnKeyboardToggleListener mListener;

	public KeyboardWatcher(View root) {
		// Registering starts watching the root's layout at once; events before setListener are
		// dropped.
		new SoftKeyboardStateHelper(root).addSoftKeyboardStateListener(this);
	}

	public void setListener(OnKeyboardToggleListener listener) {
		// A new listener replaces the previous one; null stops the callbacks.
		mListener = listener;
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {
		if (mListener != null) {
			mListener.onKeyboardShown(keyboardHeightInPx);
		}
	}

	@Override
	public void onSoftKeyboardClosed() {
		if (mListener != null) {
			mListener.onKeyboardClosed();
		}
	}
}

/*
 * Detects the soft keyboard by comparing the root view's height with the visible window frame on
 * each global layout. A boolean holds the last known state, so listeners hear only changes from
 * closed to open and back.
 */
package com.quariria.show.ui.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Watches the layout of a root view and reports when the soft keyboard opens or closes, judging by
 * how much of the window the visible frame has lost.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed();
	}

	private final List<SoftKeyboardStateListener> mListeners = new LinkedList<SoftKeyboardStateListener>();
	private final View mActivityRootView;
	/**
	 * Last state reported to listeners; it begins as closed.
	 */
	private boolean mIsSoftKeyboardOpened;

	public SoftKeyboardStateHelper(View activityRootView) {
		mActivityRootView = activityRootView;
		mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		mActivityRootView.getWindowVisibleDisplayFrame(r);
		// Height lost to the keyboard: full root height minus the visible frame height.
		int heightDiff = mActivityRootView.getRootView().getHeight() - (r.bottom - r.top);
		// The limit is 150dp in pixels, e.g. 300px at density 2.
		float threshold = 150 * mActivityRootView.getResources().getDisplayMetrics().density;
		// Callbacks fire once per change, not on each layout pass; a difference equal to the limit
		// changes nothing.
		if (!mIsSoftKeyboardOpened && heightDiff > threshold) {
			mIsSoftKeyboardOpened = true;
			for (SoftKeyboardStateListener l : mListeners) {
				l.onSoftKeyboardOpened(heightDiff);
			}
		} else if (mIsSoftKeyboardOpened && heightDiff < threshold) {
			mIsSoftKeyboardOpened = false;
			for (SoftKeyboardStateListener l : mListeners) {
				l.onSoftKeyboardClosed();
			}
		}
	}

	public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
		// Listeners are called in the order they were added.
		mListeners.add(listener);
	}
}

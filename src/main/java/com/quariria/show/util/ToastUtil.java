package com.quariria.show.util;

import android.content.Context;
import android.widget.Toast;

import com.quariria.show.MainApp;

public class ToastUtil {

	private ToastUtil() {
	}

	public static void showLongToast(Context context, int resId) {
		// Toasts must be made on a thread with a Looper, normally the main thread.
		Toast.makeText(getContext(context), resId, Toast.LENGTH_LONG).show();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(getContext(context), text, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(getContext(context), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The flag is not used; the toast is the same short toast.
	 */
	public static void showShortToast(Context context, String text, boolean flag) {
		showShortToast(context, text);
	}

	/**
	 * Short form of showShortToast.
	 */
	public static void show(Context context, String text) {
		showShortToast(context, text);
	}

	/**
	 * Callbacks can outlive their fragment, so a null context falls back to the application.
	 */
	private static Context getContext(Context context) {
		return context != null ? context : MainApp.getContext();
	}
}

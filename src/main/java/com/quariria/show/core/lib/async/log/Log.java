/*
 * Logs errors, printing a null message as the text "null".
 */
package com.quariria.show.core.lib.async.log;

public final class Log {

	private Log() {
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, String.valueOf(msg));
	}
}

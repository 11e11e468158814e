/*
 * Writes debug logs; String.valueOf turns a null message into the text "null".
 */
package com.quariria.show.util;

import android.util.Log;

public class ULog {

	private ULog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}

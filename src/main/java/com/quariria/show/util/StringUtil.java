package com.quariria.show.util;

public class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as not empty.
		return str == null || str.length() == 0;
	}

	public static String emptyIfNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * pre followed by value, a null part counting as empty, e.g. ("魅力值:", "12") gives "魅力值:12".
	 */
	public static String append(String pre, String value) {
		// Both parts null gives "".
		return emptyIfNull(pre) + emptyIfNull(value);
	}
}

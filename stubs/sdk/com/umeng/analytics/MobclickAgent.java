// Stand-in for the Umeng analytics SDK: nothing leaves the app and nothing is logged; each event id is
// counted in memory, which a test can read with getEventCount.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final Map<String, Integer> sCounts = new HashMap<String, Integer>();
	private static boolean sDebugMode;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static void onEvent(Context context, String id) {
		count(id);
	}

	public static void onEvent(Context context, String id, Map<String, String> map) {
		count(id);
	}

	public static void onEventValue(Context context, String id, Map<String, String> map, int du) {
		count(id);
	}

	public static synchronized int getEventCount(String id) {
		Integer n = sCounts.get(id);
		return n == null ? 0 : n;
	}

	private static synchronized void count(String id) {
		sCounts.put(id, getEventCount(id) + 1);
	}
}

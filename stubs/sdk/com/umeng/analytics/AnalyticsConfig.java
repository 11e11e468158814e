// Stand-in for the Umeng analytics SDK: nothing is reported, so the encryption switch is only kept.
package com.umeng.analytics;

public class AnalyticsConfig {

	private static boolean sEncrypt;

	private AnalyticsConfig() {
	}

	public static void enableEncrypt(boolean enable) {
		sEncrypt = enable;
	}
}

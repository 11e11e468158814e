package com.quariria.show.core.net;

/**
 * Address of the server. It points at this machine: the system property "ushow.server" overrides
 * the default, and setBaseUrl (test harness, launcher) overrides both.
 */
public class Config {

	public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
	public static final String PROP_SERVER = "ushow.server";

	private static volatile String sBaseUrl;

	public static String getBaseUrl() {
		// The field is read once into a local, so a concurrent setBaseUrl cannot change it between
		// the checks.
		String url = sBaseUrl;
		if (url == null || url.length() == 0) {
			url = System.getProperty(PROP_SERVER);
		}
		if (url == null || url.length() == 0) {
			url = DEFAULT_BASE_URL;
		}
		// The result always ends in a slash, so callers can append paths directly.
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * A null or empty url goes back to the system property or the default.
	 */
	public static void setBaseUrl(String url) {
		sBaseUrl = url;
	}
}

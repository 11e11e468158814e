/*
 * Treats a device as a tablet by its screen-size class alone.
 */
package com.quariria.show.util;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {

	private DeviceUtil() {
	}

	/**
	 * True for large and extra-large screens.
	 */
	public static boolean isPad(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size values run small < normal < large < xlarge, so >= large covers both large
		// classes. Undefined (0) counts as a phone.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

/*
 * Static helpers for device and app state: screen width from the context MainApp holds, the
 * installed version code, and whether an active network is connected.
 */
package com.quariria.show.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quariria.show.MainApp;

public class AppUtil {

	private AppUtil() {
	}

	public static int getScreenWidth() {
		return MainApp.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 0 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, so both that case and a network
		// that is known but not connected give false.
		return info != null && info.isConnected();
	}
}

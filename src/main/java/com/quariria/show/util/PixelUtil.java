/*
 * Converts dp to pixels at the screen density, rounding half up: 10 dp at density 1.5 gives 15.5,
 * which becomes 15.
 */
package com.quariria.show.util;

import com.quariria.show.MainApp;

public class PixelUtil {

	private PixelUtil() {
	}

	public static int dp2px(float dp) {
		float density = MainApp.getContext().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}

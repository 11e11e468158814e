// Stand-in for the Sina Weibo SDK: helpers; generateGUID gives a fresh unique id for a share item.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	private Utility() {
	}

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

/*
 * Serializes objects to JSON and parses it back through one shared Gson, turning empty input and
 * parse errors into null instead of an exception.
 */
package com.quariria.show.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtils {

	/**
	 * A Gson instance is thread-safe, so one static instance serves every call.
	 */
	private static final Gson sGson = new Gson();

	private JsonUtils() {
	}

	public static String toJson(Object obj) {
		return sGson.toJson(obj);
	}

	/**
	 * Returns null for empty or malformed json.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return sGson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null for empty or malformed json.
	 */
	public static Object jsonToBean(String json, Type type) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// A Type, unlike a Class, can carry generic parameters such as List<User>. The result
			// comes back as Object and needs a cast.
			return sGson.fromJson(json, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}

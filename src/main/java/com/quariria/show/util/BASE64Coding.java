/*
 * Wraps BASE64Encoder and BASE64Decoder in static calls, making a new coder on each call.
 */
package com.quariria.show.util;

import java.nio.ByteBuffer;

public class BASE64Coding {
	public static String encode(String input){
		BASE64Encoder encoder = new BASE64Encoder();
		// getBytes uses the platform default charset, so the encoded result depends on it.
		return encoder.encode(input.getBytes());
	}
	public static String encode(byte[] input){
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(input);
	}
	public static String encode(ByteBuffer buffer){
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encode(buffer);
	}
	public static byte[] decode(String input){
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] out = null;
		// Any decode failure is swallowed, so callers get null instead of an exception.
		try {
			out = decoder.decodeBuffer(input);
		} catch (Exception e) {
			
		}
		return out;
	}
}

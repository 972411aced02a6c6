package com.misanix.dingding.utils;

/**
 * Base64 text of bytes, on one line.
 */
public class Base64 {

	public static String encode(byte[] data, int offset, int len) {
		return android.util.Base64.encodeToString(data, offset, len, android.util.Base64.NO_WRAP);
	}
}

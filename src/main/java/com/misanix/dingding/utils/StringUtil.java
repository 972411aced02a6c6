package com.misanix.dingding.utils;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of the server's values.
 */
public class StringUtil {

	/**
	 * The city as shown: without a trailing "市", e.g. "武汉市" gives "武汉".
	 */
	public static String cityStr(String city) {
		if (city == null) {
			return "";
		}
		if (city.length() > 1 && city.endsWith("市")) {
			return city.substring(0, city.length() - 1);
		}
		return city;
	}

	/**
	 * Seconds as "yyyy-MM-dd".
	 */
	public static String dateStr(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	/**
	 * Seconds as "yyyy-MM-dd HH:mm".
	 */
	public static String timeStr(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * Shortest text with at most two decimals: 200f gives "200", 99.5f gives "99.5".
	 */
	public static String floatStr(float f) {
		if (f == (long) f) {
			return String.valueOf((long) f);
		}
		String s = String.format(Locale.US, "%.2f", f);
		if (s.indexOf('.') != -1) {
			while (s.endsWith("0")) {
				s = s.substring(0, s.length() - 1);
			}
			if (s.endsWith(".")) {
				s = s.substring(0, s.length() - 1);
			}
		}
		return s;
	}

	/**
	 * A server path as an absolute URL on the server's host; http(s) URLs stay as they are.
	 * Null, "" and "null" give "".
	 */
	public static String imgUrl(String path) {
		if (path == null || path.equals("") || path.equals("null")) {
			return "";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return "http://api.example" + (path.startsWith("/") ? "" : "/") + path;
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String getMd5(String str) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String smsMD5(String str) {
		return getMd5(str);
	}
}

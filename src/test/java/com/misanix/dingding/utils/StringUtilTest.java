/*
 * Pins the text forms that StringUtil gives to floats, image paths, Unix-second timestamps and MD5
 * digests, setting and then restoring the default locale or time zone wherever the output depends
 * on it.
 */
package com.misanix.dingding.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.TimeZone;

/** The text forms of the server's values: prices sent back as parameters, image paths, times, digests. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void floatStrIsShortAndParseable() {
		Locale locale = Locale.getDefault();
		// Germany writes a decimal comma, so getting "99.5" proves floatStr does not follow the
		// default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("200", StringUtil.floatStr(200f));
			assertEquals("99.5", StringUtil.floatStr(99.5f));
			// 100/3 is 33.333…, cut to two decimals; 0.999 rounds to 1.00, which is shown as "1"
			// because trailing zeros are dropped.
			assertEquals("33.33", StringUtil.floatStr(100f / 3));
			assertEquals("1", StringUtil.floatStr(0.999f));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void imgUrlMakesServerPathsAbsolute() {
		assertEquals("", StringUtil.imgUrl(null));
		assertEquals("", StringUtil.imgUrl(""));
		// The literal text "null" is treated like a missing path.
		assertEquals("", StringUtil.imgUrl("null"));
		assertEquals("http://api.example/Uploads/a.png", StringUtil.imgUrl("Uploads/a.png"));
		assertEquals("http://api.example/Uploads/a.png", StringUtil.imgUrl("/Uploads/a.png"));
		assertEquals("https://img.example/b.png", StringUtil.imgUrl("https://img.example/b.png"));
	}

	@Test
	public void dateAndTimeTakeSeconds() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// The argument is in seconds, not milliseconds, and the day and hour shown are those
			// in UTC+8.
			assertEquals("2023-11-15", StringUtil.dateStr(1700000000L));
			assertEquals("2023-11-15 06:13", StringUtil.timeStr(1700000000L));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void md5IsLowerHexOfUtf8() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtil.getMd5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.getMd5("abc"));
		assertEquals("18f24c119ec17173b0fe9d3aac801401", StringUtil.getMd5("学车"));
	}
}

/*
 * Recomputes WeChat Pay's MD5 signature independently and compares it with WxPayHelper.getSign on
 * an unordered order map and on a client pay request, then round-trips the order through XmlUtil's
 * writer and reader and parses a sample gateway answer. expectedSign appends a fixed key string,
 * so the comparison only holds if getSign signs with that same key.
 */
package com.misanix.dingding.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** WeChat's signature and the XML form of its order gateway, as WxPayHelper.startPay uses them. */
@RunWith(RobolectricTestRunner.class)
public class WxPayHelperTest {

	/** The documented rule: non-null parameters sorted by key, joined as k=v&..., "&key=" + API key, MD5, upper case. */
	private static String expectedSign(Map<String, String> p) throws Exception {
		StringBuilder sb = new StringBuilder();
		// TreeMap iterates the keys in String order, which is the order the signature needs; a
		// HashMap's iteration order is unspecified.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
			if (e.getValue() != null) {
				// Null values are skipped, and the separator goes only between kept pairs, so the
				// null "detail" adds neither "detail=" nor a doubled "&".
				sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		sb.append("&key=YOUR_WX_API_KEY");
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
			// Masking with 0xff keeps negative bytes from printing as ffffffXX, and %02X keeps the
			// leading zero in upper case.
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	private static HashMap<String, String> order() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("appid", "YOUR_WX_APP_ID");
		p.put("mch_id", "YOUR_MCH_ID");
		p.put("nonce_str", "0123456789ABCDEFGHIJKLMNOPQRSTUV");
		p.put("body", "支付定金");
		p.put("detail", null);
		p.put("out_trade_no", "DD20231115001");
		p.put("total_fee", "50000");
		p.put("spbill_create_ip", "127.0.0.1");
		p.put("notify_url", "http://dd.example/order_app_notify.php");
		p.put("trade_type", "APP");
		p.put("attach", "1,2");
		return p;
	}

	@Test
	public void signSortsKeysAppendsTheKeyAndUpperCasesTheMd5() throws Exception {
		WxPayHelper h = new WxPayHelper();
		HashMap<String, String> p = order();
		assertEquals(expectedSign(p), h.getSign(p));

		HashMap<String, String> req = new HashMap<String, String>();
		req.put("appid", "YOUR_WX_APP_ID");
		req.put("partnerid", "YOUR_MCH_ID");
		req.put("prepayid", "wx201511151234");
		req.put("package", "Sign=WXPay");
		req.put("timestamp", "1700000000");
		req.put("noncestr", "ABCDEF0123456789ABCDEF0123456789");
		// "nonce" sorts before "noncestr", so the two shared-prefix keys check that the ordering
		// is a plain string comparison.
		req.put("nonce", "1");
		assertEquals(expectedSign(req), h.getSign(req));
	}

	@Test
	public void xmlRoundTripsTheOrderAndReadsTheGatewayAnswer() {
		HashMap<String, String> p = order();
		// The <, > and & characters check that the writer escapes or wraps them so the reader
		// returns the text unchanged.
		p.put("detail", "C1<周末>&班");
		assertEquals(p, XmlUtil.parserXML(XmlUtil.createXML(p)));
		HashMap<String, String> back = XmlUtil.parserXML(XmlUtil.createXML(order()));
		assertFalse(back.containsKey("detail"));
		// order() has 11 keys and the null "detail" is not written, which leaves 10.
		assertEquals(10, back.size());

		HashMap<String, String> answer = XmlUtil.parserXML("<xml><return_code><![CDATA[SUCCESS]]></return_code>"
				+ "<result_code><![CDATA[SUCCESS]]></result_code><prepay_id><![CDATA[wx2015]]></prepay_id></xml>");
		assertEquals("SUCCESS", answer.get("return_code"));
		assertEquals("wx2015", answer.get("prepay_id"));
		// A body that is not XML yields an empty map rather than an exception.
		assertTrue(XmlUtil.parserXML("Bad Gateway").isEmpty());
	}
}

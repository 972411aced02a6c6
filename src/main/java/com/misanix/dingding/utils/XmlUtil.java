package com.misanix.dingding.utils;

import android.util.Xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The flat <xml><key>value</key>...</xml> form of WeChat's order gateway.
 */
public class XmlUtil {

	/**
	 * One element per entry with a value; the text is escaped.
	 */
	public static String createXML(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getValue() != null) {
				String v = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append('<').append(e.getKey()).append('>').append(v)
						.append("</").append(e.getKey()).append('>');
			}
		}
		return sb.append("</xml>").toString();
	}

	/**
	 * The text of each child of the root element by its name. Never null; empty when the text
	 * is not XML.
	 */
	public static HashMap<String, String> parserXML(String xml) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					map.put(parser.getName(), parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}

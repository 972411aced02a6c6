package com.misanix.dingding.data.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A learning-progress event, or a year marker row (only a year, no title) in the timeline.
 */
public class ProgressEventData {
	private int eventId;
	private String title;
	private String time;
	private int year;
	private Map<String, String> contents = new LinkedHashMap<String, String>();
	private String content;
	private boolean isLeft;

	public ProgressEventData() {
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * "M月d日".
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * The event's details in their order, filled before setContent().
	 */
	public Map<String, String> getContents() {
		return contents;
	}

	/**
	 * Builds the shown text from contents, one "k：v" line each.
	 */
	public void setContent() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : contents.entrySet()) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(e.getKey()).append("：").append(e.getValue());
		}
		content = sb.toString();
	}

	public String getContent() {
		return content;
	}

	/**
	 * contents as the server's form: [{"k":..,"v":..},...].
	 */
	public String toJsonContent() {
		JSONArray arr = new JSONArray();
		try {
			for (Map.Entry<String, String> e : contents.entrySet()) {
				arr.put(new JSONObject().put("k", e.getKey()).put("v", e.getValue()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arr.toString();
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setIsLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	/**
	 * Marker rows are made with setYear alone; parsed events always get a title.
	 */
	public boolean isOnlyYear() {
		return title == null;
	}
}

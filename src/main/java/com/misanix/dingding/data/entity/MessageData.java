/*
 * Holds one message row. isUrl decides from the stored url whether the message has a page to open,
 * and isRead starts false until set.
 */
package com.misanix.dingding.data.entity;

/**
 * A message to the user; one with a url opens as a web page.
 */
public class MessageData {
	private long id;
	private String title;
	private String content;
	private String url;
	private boolean isRead;
	private String time;

	public MessageData() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only a non-empty url other than the text "null" counts: null, "" and "null" all give false,
	 * so a missing server value stored as "null" is treated as no link.
	 */
	public boolean isUrl() {
		return url != null && !url.equals("") && !url.equals("null");
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

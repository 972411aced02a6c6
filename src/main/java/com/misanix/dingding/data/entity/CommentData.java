/*
 * Holds one review row as the comment-list jobs return it: author name, like count, picture, time
 * and text, each set separately and returned unchanged.
 */
package com.misanix.dingding.data.entity;

/**
 * A review (点评) of a school, field or trainer.
 */
public class CommentData {
	private long id;
	private String name;
	/**
	 * Starts at 0 until setZanCount is called.
	 */
	private int zanCount;
	/**
	 * Stored as given; an empty or missing picture is not replaced.
	 */
	private String imgUrl;
	private String date;
	private String content;

	public CommentData() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getZanCount() {
		return zanCount;
	}

	public void setZanCount(int zanCount) {
		this.zanCount = zanCount;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * "yyyy-MM-dd HH:mm".
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

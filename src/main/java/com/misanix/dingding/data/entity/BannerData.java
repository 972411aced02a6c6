/*
 * Holds one banner row, set field by field, with plain getters that return what was stored.
 */
package com.misanix.dingding.data.entity;

/**
 * A home carousel picture with its title and link.
 */
public class BannerData {
	private long id;
	private String title;
	private String imgUrl;
	private String link;

	public BannerData() {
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Returned as stored, with no check for empty or "null" like MessageData.isUrl makes.
	 */
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}

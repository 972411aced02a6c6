/*
 * Holds one package with its prices, text and flags. toSimpleStr turns it into a single label of
 * title and price for a list.
 */
package com.misanix.dingding.data.entity;

import com.misanix.dingding.utils.StringUtil;

/**
 * A package (套餐) from the login's "products".
 */
public class ProductData {
	private int id;
	private String title;
	/**
	 * The price before discount, kept apart from price; toSimpleStr uses only price.
	 */
	private float oldPrice;
	private float price;
	/**
	 * Has a setter but no getter, so other classes can write it but never read it.
	 */
	private int limit;
	private String about;
	private String banxing;
	/**
	 * Starts false until setIsWelc is called.
	 */
	private boolean isWelc;

	public ProductData() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(float oldPrice) {
		this.oldPrice = oldPrice;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getBanxing() {
		return banxing;
	}

	public void setBanxing(String banxing) {
		this.banxing = banxing;
	}

	public boolean isWelc() {
		return isWelc;
	}

	public void setIsWelc(boolean isWelc) {
		this.isWelc = isWelc;
	}

	/**
	 * The drop-down text: title and price, e.g. "普通班(￥3800)".
	 */
	public String toSimpleStr() {
		// A null title is concatenated as the text "null", giving "null(￥" followed by the price
		// and ")".
		return title + "(￥" + StringUtil.floatStr(price) + ")";
	}
}

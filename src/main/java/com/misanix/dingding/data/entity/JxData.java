package com.misanix.dingding.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A school, field or trainer as a list row. Subclasses parcel their own fields after these.
 */
public class JxData implements Parcelable {
	private long id;
	private String imageUrl;
	private String name;
	private float price;
	private String renqi;
	private String star;
	private String tel;
	private double[] latlng;
	private String place = "";

	public JxData() {
	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected JxData(Parcel in) {
		id = in.readLong();
		imageUrl = in.readString();
		name = in.readString();
		price = in.readFloat();
		renqi = in.readString();
		star = in.readString();
		tel = in.readString();
		latlng = in.createDoubleArray();
		place = in.readString();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getRenqi() {
		return renqi;
	}

	/**
	 * Null, empty or "null" become "0", the count shown in "有%s人".
	 */
	public void setRenqi(String renqi) {
		this.renqi = (renqi == null || renqi.equals("") || renqi.equals("null")) ? "0" : renqi;
	}

	public void setStar(String star) {
		this.star = star;
	}

	/**
	 * One glyph per star of the rating (0 to 5): "★" for each whole point and "☆" for a
	 * remaining half or more, so "4.5" gives four "★" and one "☆". Never null.
	 */
	public String[] getStars() {
		float rate = 0;
		try {
			rate = Float.parseFloat(star);
		} catch (Exception e) {
		}
		if (!(rate > 0)) {
			rate = 0;
		} else if (rate > 5) {
			rate = 5;
		}
		int full = (int) rate;
		boolean half = rate - full >= 0.5f;
		String[] stars = new String[half ? full + 1 : full];
		for (int i = 0; i < full; i++) {
			stars[i] = "★";
		}
		if (half) {
			stars[full] = "☆";
		}
		return stars;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * {latitude, longitude}.
	 */
	public double[] getLatlng() {
		return latlng;
	}

	public void setLatlng(double[] latlng) {
		this.latlng = latlng;
	}

	public String getPlace() {
		return place;
	}

	/**
	 * Null or "null" become "", so getPlace() never returns null.
	 */
	public void setPlace(String place) {
		this.place = (place == null || place.equals("null")) ? "" : place;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(imageUrl);
		dest.writeString(name);
		dest.writeFloat(price);
		dest.writeString(renqi);
		dest.writeString(star);
		dest.writeString(tel);
		dest.writeDoubleArray(latlng);
		dest.writeString(place);
	}

	public static final Parcelable.Creator<JxData> CREATOR = new Parcelable.Creator<JxData>() {

		@Override
		public JxData createFromParcel(Parcel in) {
			return new JxData(in);
		}

		@Override
		public JxData[] newArray(int size) {
			return new JxData[size];
		}
	};
}

/*
 * Extends JxData with an address, route text, an introduction, image URLs, a comment count and a
 * comment list. The setters for address and about replace null, empty or "null" with placeholder
 * text. getImgUrls splits the stored text and passes each part through StringUtil.imgUrl. Only
 * address is written to a Parcel, so the other fields hold their defaults after unparceling.
 */
package com.misanix.dingding.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.misanix.dingding.utils.StringUtil;

import java.util.ArrayList;

public class JxInfoData extends JxData implements Parcelable{
	private String address;
	/**
	 * This default and the one for dianpinCnt stay in place unless a setter replaces them.
	 */
	private String howTo="702,703"; //how to go  
	private String about;
	private String imgUrls;
	private int dianpinCnt=1120;
	private ArrayList<CommentData> dianpins;
	
	public JxInfoData() {
		
	}

	protected JxInfoData(Parcel in) {
		super(in);
		// Must read in the same order writeToParcel writes: JxData's data first, then address.
		address = in.readString();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		// For example, "null" or "" is stored as "暂无地址".
		this.address = (address==null||address.equals("")||address.equals("null"))?"暂无地址":address;
	}

	public String getHowTo() {
		return howTo;
	}

	public void setHowTo(String howTo) {
		this.howTo = howTo;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		if(about!=null&&!about.equals("")&&!about.equals("null"))
			this.about = "      "+about;
		else
			this.about="暂无介绍";
	}

	public int getDianpinCnt() {
		return dianpinCnt;
	}
	
	

	public void setDianpinCnt(int dianpinCnt) {
		this.dianpinCnt = dianpinCnt;
	}

	public ArrayList<CommentData> getDianpins() {
		return dianpins;
	}
	

	public void setDianpins(ArrayList<CommentData> dianpins) {
		this.dianpins = dianpins;
	}

	/**
	 * Returns null when no URLs are stored. A value without a comma gives a one-element array, and
	 * every call builds a new array.
	 */
	public String[] getImgUrls() {
		if(imgUrls==null||imgUrls.equals("null")||imgUrls.equals(""))
			return null;
		String[] urls;
		if(imgUrls!=null&&imgUrls.indexOf(",")!=-1)
			urls=imgUrls.split(",");
		else
			urls=new String[]{imgUrls};
		for(int i=0;i<urls.length;i++){
			urls[i]=StringUtil.imgUrl(urls[i]);
		}
		return urls;
	}

	public void setImgUrls(String imgUrls) {
		this.imgUrls = imgUrls;
	}
	
	
	public static final Creator<JxInfoData> CREATOR = new Creator<JxInfoData>() {

		@Override
		public JxInfoData createFromParcel(Parcel in) {
			return new JxInfoData(in);
		}

		@Override
		public JxInfoData[] newArray(int size) {
			return new JxInfoData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(address);
	}

}

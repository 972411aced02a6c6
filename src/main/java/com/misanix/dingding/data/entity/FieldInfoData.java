/*
 * Extends JxInfoData with a guimo string and a coach count. It parcels these two fields after the
 * parent's data, so both survive a Parcel round trip.
 */
package com.misanix.dingding.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldInfoData extends JxInfoData implements Parcelable{

	private String guimo;
	private int jiaolianCount;
	public String getGuimo() {
		return guimo;
	}

	public void setGuimo(String guimo) {
		this.guimo = guimo;
	}

	public FieldInfoData(){
		
	}

	public int getJiaolianCount() {
		return jiaolianCount;
	}

	public void setJiaolianCount(int jiaolianCount) {
		this.jiaolianCount = jiaolianCount;
	}
	/**
	 * Must read in the same order writeToParcel writes: JxInfoData's data first, then guimo and
	 * jiaolianCount.
	 */
	protected FieldInfoData(Parcel in) {
		super(in);
		guimo = in.readString();
		jiaolianCount = in.readInt();
	}
	
	
	/**
	 * Its own CREATOR makes unparceling rebuild a FieldInfoData. Otherwise the parent's CREATOR
	 * would rebuild a JxInfoData, and the two extra fields would not be read.
	 */
	public static final Creator<FieldInfoData> CREATOR = new Creator<FieldInfoData>() {
		@Override
		public FieldInfoData createFromParcel(Parcel in) {
			return new FieldInfoData(in);
		}

		@Override
		public FieldInfoData[] newArray(int size) {
			return new FieldInfoData[size];
		}
	};


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(guimo);
		dest.writeInt(jiaolianCount);
	}

}

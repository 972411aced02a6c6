// Stand-in for the Baidu map SDK: a marker image, kept as its resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() { return resId; }
	public void recycle() {}
}

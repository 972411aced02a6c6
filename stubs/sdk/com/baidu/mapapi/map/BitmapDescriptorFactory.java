// Stand-in for the Baidu map SDK: makes marker images from resources (nothing is decoded).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}

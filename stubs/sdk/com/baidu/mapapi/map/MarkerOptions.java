// Stand-in for the Baidu map SDK: the options of a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
	public enum MarkerAnimateType { grow }

	LatLng position;
	BitmapDescriptor icon;
	int zIndex;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
	public MarkerOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
	public MarkerOptions draggable(boolean draggable) { return this; }
	public MarkerOptions animateType(MarkerAnimateType type) { return this; }
}

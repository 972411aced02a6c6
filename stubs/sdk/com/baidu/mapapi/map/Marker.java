// Stand-in for the Baidu map SDK: a marker on the map, keeping its options' position, icon and zIndex.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng position;
	private final int zIndex;
	private BitmapDescriptor icon;

	Marker(MarkerOptions options) {
		position = options.position;
		zIndex = options.zIndex;
		icon = options.icon;
	}

	public LatLng getPosition() { return position; }
	public int getZIndex() { return zIndex; }
	public BitmapDescriptor getIcon() { return icon; }
	public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
}

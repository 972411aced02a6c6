// Stand-in for the Baidu map SDK's map: keeps its markers, status and marker-click listener; performMarkerClick stands in for a tap.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus(null, 12f);
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {}

	public void clear() { markers.clear(); }

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() { return new ArrayList<Marker>(markers); }

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public MapStatus getMapStatus() { return status; }

	public void setMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target != null ? update.target : status.target,
				Float.isNaN(update.zoom) ? status.zoom : update.zoom);
	}

	/**
	 * In this stub the change applies at once through setMapStatus, with no animation, while the
	 * Baidu SDK animates the map to the new centre and zoom.
	 */
	public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }

	public void setMyLocationEnabled(boolean enabled) {}
	public void setMyLocationConfigeration(MyLocationConfiguration config) {}
	public void setMyLocationData(MyLocationData data) {}
}

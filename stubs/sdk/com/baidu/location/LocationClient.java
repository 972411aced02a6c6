// Stand-in for the Baidu location SDK: the device position comes from the system properties device.latitude, device.longitude and device.city.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable deliver = new Runnable() {
		public void run() {
			String lat = System.getProperty("device.latitude");
			String lng = System.getProperty("device.longitude");
			if (lat == null || lng == null)
				return;
			BDLocation location = new BDLocation();
			location.setLatitude(Double.parseDouble(lat));
			location.setLongitude(Double.parseDouble(lng));
			location.setRadius(30f);
			location.setCity(System.getProperty("device.city"));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
				listener.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored in this stub, unlike the Baidu SDK, where it configures how the client
	 * locates.
	 */
	public void setLocOption(LocationClientOption option) {}

	public void start() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}
}

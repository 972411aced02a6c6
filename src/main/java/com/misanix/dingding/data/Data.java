package com.misanix.dingding.data;

import android.content.Context;

import com.misanix.dingding.data.entity.UserData;

/**
 * The app's shared state: preferences, location, the HTTP client and the user. Made by init.
 */
public class Data {
	private static Data instance;

	private SaveHelper saveHelper;
	private LocationHelper locationHelper;
	private HttpHelper httpHelper;
	private UserData user;

	private Data() {
	}

	/**
	 * Replaces the singleton. Each part is stored before the next is built, because
	 * LocationHelper reads save() and UserData reads location() while they are constructed.
	 */
	public static void init(Context appContext) {
		instance = new Data();
		instance.saveHelper = new SaveHelper(appContext);
		instance.locationHelper = new LocationHelper(appContext);
		instance.httpHelper = new HttpHelper();
		instance.user = new UserData();
	}

	public static Data getInstance() {
		return instance;
	}

	public LocationHelper getLocationHelper() {
		return locationHelper;
	}

	public static UserData user() {
		return instance.user;
	}

	public static HttpHelper http() {
		return instance.httpHelper;
	}

	public static SaveHelper save() {
		return instance.saveHelper;
	}

	public static LocationHelper location() {
		return instance.locationHelper;
	}
}

package com.misanix.dingding;

import android.app.Application;

import com.misanix.dingding.data.Data;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Starts the app's shared state: the data singleton and the image loader. StartActivity, the
 * launcher, logs a saved phone in.
 */
public class DingApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Data.init(getApplicationContext());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}
}

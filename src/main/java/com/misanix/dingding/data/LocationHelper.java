/*
 * Wraps the Baidu location client. The constructor registers a receiver for SDK key-check and
 * network broadcasts, sets up high-accuracy GPS fixes in bd09ll coordinates every 1000 ms, and
 * starts polling. onReceiveLocation keeps the first non-null fix, saves its city and coordinates
 * through Data.save(), fills in the user's chosen city if none is set, and fires the pending
 * callback once. Until a fix arrives, the getters fall back on the saved values. searchPlace runs
 * a reverse geocode on its own, without using the stored fix.
 */
package com.misanix.dingding.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class LocationHelper implements BDLocationListener {
	
	private BDLocation myPos;
	private LocationClient mLocClient;
	private OnLocationCallback callback;
	private Context context;
	
	public interface OnLocationCallback{
		public void onLocation();
	}
	
	public LocationHelper(Context context){
		this.context = context;
		// 注册SDK广播监听者
		IntentFilter iFilter = new IntentFilter();
		// These action strings must match the ones SDKReceiver compares against when it logs the
		// result.
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		SDKReceiver mReceiver = new SDKReceiver();
		context.registerReceiver(mReceiver, iFilter);
		
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(this);

		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms makes the client deliver repeated fixes; onReceiveLocation drops
		// every fix after the first one it stores.
		option.setScanSpan(1000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		start();
	}
	
	/**
	 * Synchronized on this, like the block in onReceiveLocation, so the callback cannot be
	 * replaced while it is being called and cleared.
	 */
	public synchronized void setCallback(OnLocationCallback callback) {
		this.callback = callback;
	}
	
	public void start(){
		mLocClient.start();
	}
	public void stop(){
		mLocClient.stop();
	}
	
	public BDLocation getMyPos() {
		return myPos;
	}
	
	/**
	 * Returns {latitude, longitude}. With no fix and nothing saved it returns null, because
	 * getSaveLatLng returns null in that case.
	 */
	public double[] getLatLng(){
		if(myPos!=null)
			return new double[]{myPos.getLatitude(),myPos.getLongitude()};
		return Data.save().getSaveLatLng();
	}
	/**
	 * Creates a new GeoCoder on each call. Only the reverse-geocode result reaches the listener,
	 * and it is passed on unchanged.
	 */
	public void searchPlace(double lat,double lng,final OnGetPlace listener){
	    GeoCoder geocoder = GeoCoder.newInstance();
	    geocoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
	        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	        {
				listener.onPlace(result);
	        }
	        public void onGetGeoCodeResult(GeoCodeResult result)
	        {
	        }
	    });
	    geocoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)));
	}
	
	public interface OnGetPlace{
		public void onPlace(ReverseGeoCodeResult result);
	}
	
	public String getMyCity(){
		String last ;
		if(myPos!=null&&myPos.getCity()!=null)
			last=myPos.getCity();
		else{
			last=Data.save().getSaveString("city");
			if(last==null)
				last="武汉市";
		}
		return last;
	}
	
	/**
	 * latLng is read as {latitude, longitude}. With no fix and no saved coordinates it returns 0,
	 * so a caller cannot tell "unknown" apart from "same spot".
	 */
	public double getDistanceFromMe(double[] latLng){
		if(myPos==null){
			double[] saved=Data.save().getSaveLatLng();
			if(saved==null)
				return 0;
			return DistanceUtil.getDistance(new LatLng(latLng[0],latLng[1]), new LatLng(saved[0],saved[1]));
		}
		return DistanceUtil.getDistance(new LatLng(latLng[0],latLng[1]), new LatLng(myPos.getLatitude(),myPos.getLongitude()));
	}
	
	public boolean isNoLocation(){
		return myPos==null;
	}
	
	
	/**
	 * Unlike the array overload, this one has no saved-coordinate fallback: it returns 0 whenever
	 * there is no fix yet.
	 */
	public double getDistanceFromMe(LatLng latLng){
		if(myPos==null)
			return 0;
		return DistanceUtil.getDistance(latLng, new LatLng(myPos.getLatitude(),myPos.getLongitude()));
	}
	
	
	
	@Override
	public void onReceiveLocation(final BDLocation location) {
		// myPos is never reset in the code shown, so once it is set every later fix is ignored.
		if(isNoLocation()){
			synchronized (this) {
				if (location != null) {
					Log.e("location is:", location.getLatitude()+"___"+location.getLongitude());
					myPos = location;
					// Saving happens only when the fix carries a city. stop() runs only if no city
					// was chosen before, so otherwise the client keeps polling.
					if(myPos.getCity()!=null){
						Data.save().saveString("city", myPos.getCity());
						Data.save().saveLatLng(new double[]{myPos.getLatitude(),myPos.getLongitude()});
						if(Data.user().getChooseCity()==null){
							Data.user().setChooseCity(myPos.getCity());
							stop();
						}
					}
						
					// The callback runs once and is then cleared, even when the fix had no city. A
					// caller who wants another notification must set a new callback.
					if(callback!=null){
						callback.onLocation();
						callback=null;
					}
				}
			}
		}
	}

	public void onReceivePoi(final BDLocation poiLocation) {
		return;
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Only logs the outcome and takes no other action.
		 */
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Log.e("baiduSdk:", "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (s.equals("permission check ok")) {
				Log.e("baiduSdk:", "key 验证成功! 功能可以正常使用");
			} else if (s.equals("network error")) {
				Log.e("baiduSdk:", "网络出错");
			}
		}
	}
}

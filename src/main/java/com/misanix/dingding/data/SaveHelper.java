/*
 * Thin wrapper over one private SharedPreferences file named "dingding". Each call fetches the
 * file again and writes synchronously with commit(). Missing keys read back as null, 0 or false.
 * Coordinates are stored as floats, and a saved pair of (0, 0) reads back as null. The
 * notification flags are stored as 1 for on and 2 for off, so a key that was never written counts
 * as on.
 */
package com.misanix.dingding.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveHelper {
	Context context ;
	public SaveHelper(Context context){
		this.context=context;
	}
	public void saveString(String key,String value){
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		// commit() blocks until the write finishes, so a read right afterwards sees the new value.
		share.edit().putString(key, value).commit();
	}
	public String getSaveString(String key){
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		return share.getString(key, null);
	}
	public void  saveInt(String key,int value){
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		share.edit().putInt(key, value).commit();
	}
	public int getSaveInt(String key){
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		return share.getInt(key, 0);
	}
	public void saveBool(String key,boolean value){
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		share.edit().putBoolean(key, value).commit();
	}
	public boolean getSaveBool(String key){
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		return share.getBoolean(key, false);
	}
	public void saveLatLng(double[] latlng){
		// Null or too-short arrays are ignored, and the previously saved pair is kept.
		if(latlng==null||latlng.length<2)
			return;
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		// The cast to float keeps only about seven significant digits, so 114.305393 may read back
		// as 114.30539.
		editor.putFloat("lat", (float)latlng[0]);
		editor.putFloat("lng", (float)latlng[1]);
		editor.commit();
	}
	
	public double[] getSaveLatLng(){
		SharedPreferences share = context.getSharedPreferences(
				"dingding", Context.MODE_PRIVATE);
		final double lat = share.getFloat("lat",0);
		final double lng = share.getFloat("lng",0);
		// A missing key defaults to 0, so (0, 0) means "nothing saved" and comes back as null.
		if(lat==0&&lng==0)
			return null;
		return new double[]{lat,lng};
	}
	
	public void saveAllNotify(boolean isNotify){
		// The flag is stored as 1 or 2 rather than a boolean, so it can be told apart from the
		// default 0 of an unset key.
		saveInt("notify", isNotify?1:2);
	}
	
	public boolean getIsAllNotify(){
		// A key that was never saved reads as 0, and 0 != 2, so notifications count as on by
		// default.
		return getSaveInt("notify")!=2;
	}
	
	public void saveKsNotify(boolean isNotify){
		saveInt("ksnotify", isNotify?1:2);
	}
	
	public boolean getIsKsNotify(){
		return getSaveInt("ksnotify")!=2;
	}
	
	public void setXcNotify(boolean isNotify){
		saveInt("xcnotify", isNotify?1:2);
	}
	public boolean getIsXcNotify(){
		return getSaveInt("xcnotify")!=2;
	}
	
	public void setNoNightNotify(boolean isNotify){
		saveInt("nonightnotify", isNotify?1:2);
	}
	
	public boolean getIsNoNightNotify(){
		return getSaveInt("nonightnotify")!=2;
	}
	
}

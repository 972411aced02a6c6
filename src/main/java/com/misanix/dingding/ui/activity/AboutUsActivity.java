/*
 * Shows the about screen with a back button, a title and a version label, filled by a static
 * helper that other code can call with any Context.
 */
package com.misanix.dingding.ui.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.misanix.dingding.R;

public class AboutUsActivity extends NavBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_aboutus);

		this.setBackVisible(true);
		this.setMyTitle(R.string.title_aboutus);
		TextView tv=(TextView)this.findViewById(R.id.version);
		tv.setText(getVersionName(this));
	}
	
	/**
	 * Prefixes the installed package's version name with "v", so version name 2.3 gives v2.3; if
	 * the package lookup throws NameNotFoundException, the preset v1.0 is returned.
	 */
	public static String getVersionName(Context context){
		String versionName="v1.0";
		try{
			PackageManager packageManager=context.getPackageManager();
			PackageInfo packageInfo=packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName="v"+packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e){
		}
		return versionName;
	}
}

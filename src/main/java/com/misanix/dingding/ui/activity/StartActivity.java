package com.misanix.dingding.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.misanix.dingding.data.Data;
import com.misanix.dingding.data.HttpHelper;
import com.misanix.dingding.data.entity.UserData;

/**
 * The launcher. MainActivity reads the user's data once, as it is created, so a saved login is
 * answered first; any answer, a failure or no network included, goes on to Home. With no saved
 * phone Home comes at once.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Data.user().isLogin()) {
			toMain();
			return;
		}
		Data.http().login(this, Data.save().getSaveString("phone"), false, new HttpHelper.UserResultListener() {
			@Override
			public void onResult(int code, UserData user) {
				toMain();
			}
		});
	}

	private void toMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}

// Stand-in for the WeChat SDK: WeChat is not installed on this device, so nothing is ever sent to it or paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) { return true; }
			public boolean isWXAppInstalled() { return false; }
			public boolean isWXAppSupportAPI() { return false; }
			public boolean sendReq(BaseReq req) { return false; }
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
		};
	}
}

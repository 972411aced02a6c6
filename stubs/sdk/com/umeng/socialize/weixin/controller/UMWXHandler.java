// Stand-in for the Umeng share SDK: the WeChat platform handler.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {}

	public void setToCircle(boolean toCircle) {}
}

// Stand-in for the Umeng share SDK: a share platform handler; adding it does nothing.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
	public void setTitle(String title) {}
	public void setTargetUrl(String url) {}
	public void addToSocialSDK() {}
}

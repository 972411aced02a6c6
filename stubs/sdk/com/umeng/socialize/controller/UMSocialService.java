// Stand-in for the Umeng share SDK: the share service; it opens no panel and shares nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {}

	public void setShareContent(String content) {}
	public void setShareMedia(UMImage image) {}
	public SocializeConfig getConfig() { return config; }
	public void openShare(Activity activity, boolean forceSso) {}
}

// Stand-in for the Umeng share SDK: the share panel's settings (nothing is shared).
package com.umeng.socialize.bean;

public class SocializeConfig {
	public void removePlatform(SHARE_MEDIA... platforms) {}
}

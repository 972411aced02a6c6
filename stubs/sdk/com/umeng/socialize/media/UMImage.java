// Stand-in for the Umeng share SDK: an image to share (never loaded).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String url) {}
}

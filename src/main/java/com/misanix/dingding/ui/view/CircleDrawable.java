package com.misanix.dingding.ui.view;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * A bitmap drawn as a circle, without a stroke (the image loader's own circle drawable).
 */
public class CircleDrawable extends CircleBitmapDisplayer.CircleDrawable {
	public CircleDrawable(Bitmap bitmap) {
		super(bitmap, null, 0f);
	}
}

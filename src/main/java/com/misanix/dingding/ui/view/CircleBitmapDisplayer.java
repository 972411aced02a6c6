package com.misanix.dingding.ui.view;

/**
 * Shows loaded images cropped to a circle (the image loader's own circle displayer).
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}

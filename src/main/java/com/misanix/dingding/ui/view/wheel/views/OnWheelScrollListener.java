/*
 * Callbacks marking the start and end of a wheel's scrolling.
 */
package com.misanix.dingding.ui.view.wheel.views;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

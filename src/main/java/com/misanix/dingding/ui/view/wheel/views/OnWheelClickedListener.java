/*
 * Callback told which item index of a wheel was clicked.
 */
package com.misanix.dingding.ui.view.wheel.views;

public interface OnWheelClickedListener {
    public void onItemClicked(WheelView wheel, int itemIndex);
}

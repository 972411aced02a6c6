/*
 * Callback reporting a wheel's value change with both old and new values.
 */
package com.misanix.dingding.ui.view.wheel.views;

public interface OnWheelChangedListener {
    public void onChanged(WheelView wheel, int oldValue, int newValue);
}

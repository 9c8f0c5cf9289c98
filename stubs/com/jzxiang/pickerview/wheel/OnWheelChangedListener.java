// Stand-in for the TimePickerDialog library's wheel.OnWheelChangedListener (not served by the registry).
package com.jzxiang.pickerview.wheel;

public interface OnWheelChangedListener {
    /**
     * The wheel's current item changed from oldValue to newValue (indexes).
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

// Stand-in for the TimePickerDialog library's adapters.WheelViewAdapter (not served by the registry).
// The items a WheelView turns through.
package com.jzxiang.pickerview.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The view of item index; convertView is an earlier one that may be reused.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}

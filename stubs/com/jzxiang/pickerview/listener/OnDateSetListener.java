// Stand-in for the TimePickerDialog library's listener.OnDateSetListener (not served by the registry).
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    /**
     * The picked time, in epoch milliseconds (whole minutes).
     */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}

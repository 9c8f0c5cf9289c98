// Stand-in for the TimePickerDialog library's adapters.NumericWheelAdapter (not served by the
// registry). The numbers min..max, two digits, followed by a unit ("年", "月" ...).
package com.jzxiang.pickerview.adapters;

import android.content.Context;

import java.util.Locale;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String unit;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String unit) {
        super(context);
        this.minValue = minValue;
        this.maxValue = Math.max(minValue, maxValue);
        this.unit = unit == null ? "" : unit;
    }

    public int getValue(int index) {
        return minValue + index;
    }

    public int indexOf(int value) {
        return Math.max(0, Math.min(maxValue, value) - minValue);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return String.format(Locale.US, "%02d", getValue(index)) + unit;
    }
}

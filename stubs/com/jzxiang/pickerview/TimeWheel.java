// Stand-in for the TimePickerDialog library's TimeWheel (not served by the registry).
// Drives the five wheels of a time picker layout (ids year, month, day, hour, min) within the
// config's range: turning a wheel narrows the ones after it (e.g. the days to the month's length
// and to the range's first/last day).
package com.jzxiang.pickerview;

import android.content.Context;
import android.view.View;

import com.jzxiang.pickerview.adapters.NumericWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.R;

import java.util.Calendar;

public class TimeWheel {

    private final Context context;
    private final PickerConfig config;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    private final WheelView hour;
    private final WheelView minute;

    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private NumericWheelAdapter hourAdapter;
    private NumericWheelAdapter minuteAdapter;
    private boolean updating;

    public TimeWheel(View view, PickerConfig pickerConfig) {
        context = view.getContext();
        config = pickerConfig;
        year = (WheelView) view.findViewById(R.id.year);
        month = (WheelView) view.findViewById(R.id.month);
        day = (WheelView) view.findViewById(R.id.day);
        hour = (WheelView) view.findViewById(R.id.hour);
        minute = (WheelView) view.findViewById(R.id.min);
        year.setVisibility(config.mType == Type.ALL ? View.VISIBLE : View.GONE);
        for (WheelView w : new WheelView[]{year, month, day, hour, minute}) {
            w.setCyclic(config.cyclic);
        }
        WheelCalendar start = config.mCurrentCalendar != null ? config.mCurrentCalendar : config.mMinCalendar;
        long startMillis = clamp(millis(start));
        WheelCalendar current = new WheelCalendar(startMillis);

        yearAdapter = adapter(config.mMinCalendar.year, config.mMaxCalendar.year, config.mYear);
        year.setViewAdapter(yearAdapter);
        year.setCurrentItem(yearAdapter.indexOf(current.year));
        updating = true;
        updateMonths(current.month);
        updateDays(current.day);
        updateHours(current.hour);
        updateMinutes(current.minute);
        updating = false;

        year.addChangingListener((w, o, n) -> cascadeFrom(0));
        month.addChangingListener((w, o, n) -> cascadeFrom(1));
        day.addChangingListener((w, o, n) -> cascadeFrom(2));
        hour.addChangingListener((w, o, n) -> cascadeFrom(3));
    }

    public int getCurrentYear() {
        return yearAdapter.getValue(year.getCurrentItem());
    }

    public int getCurrentMonth() {
        return monthAdapter.getValue(month.getCurrentItem());
    }

    public int getCurrentDay() {
        return dayAdapter.getValue(day.getCurrentItem());
    }

    public int getCurrentHour() {
        return hourAdapter.getValue(hour.getCurrentItem());
    }

    public int getCurrentMinute() {
        return minuteAdapter.getValue(minute.getCurrentItem());
    }

    private void cascadeFrom(int level) {
        if (updating) {
            return;
        }
        updating = true;
        if (level < 1) {
            updateMonths(getCurrentMonth());
        }
        if (level < 2) {
            updateDays(getCurrentDay());
        }
        if (level < 3) {
            updateHours(getCurrentHour());
        }
        updateMinutes(getCurrentMinute());
        updating = false;
    }

    private boolean atMinYear() {
        return getCurrentYear() == config.mMinCalendar.year;
    }

    private boolean atMaxYear() {
        return getCurrentYear() == config.mMaxCalendar.year;
    }

    private boolean atMinMonth() {
        return atMinYear() && getCurrentMonth() == config.mMinCalendar.month;
    }

    private boolean atMaxMonth() {
        return atMaxYear() && getCurrentMonth() == config.mMaxCalendar.month;
    }

    private boolean atMinDay() {
        return atMinMonth() && getCurrentDay() == config.mMinCalendar.day;
    }

    private boolean atMaxDay() {
        return atMaxMonth() && getCurrentDay() == config.mMaxCalendar.day;
    }

    private boolean atMinHour() {
        return atMinDay() && getCurrentHour() == config.mMinCalendar.hour;
    }

    private boolean atMaxHour() {
        return atMaxDay() && getCurrentHour() == config.mMaxCalendar.hour;
    }

    private void updateMonths(int keep) {
        int min = atMinYear() ? config.mMinCalendar.month : 1;
        int max = atMaxYear() ? config.mMaxCalendar.month : 12;
        monthAdapter = adapter(min, max, config.mMonth);
        month.setViewAdapter(monthAdapter);
        month.setCurrentItem(monthAdapter.indexOf(Math.max(min, keep)));
    }

    private void updateDays(int keep) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        int min = atMinMonth() ? config.mMinCalendar.day : 1;
        int max = atMaxMonth() ? config.mMaxCalendar.day : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = adapter(min, max, config.mDay);
        day.setViewAdapter(dayAdapter);
        day.setCurrentItem(dayAdapter.indexOf(Math.max(min, keep)));
    }

    private void updateHours(int keep) {
        int min = atMinDay() ? config.mMinCalendar.hour : 0;
        int max = atMaxDay() ? config.mMaxCalendar.hour : 23;
        hourAdapter = adapter(min, max, config.mHour);
        hour.setViewAdapter(hourAdapter);
        hour.setCurrentItem(hourAdapter.indexOf(Math.max(min, keep)));
    }

    private void updateMinutes(int keep) {
        int min = atMinHour() ? config.mMinCalendar.minute : 0;
        int max = atMaxHour() ? config.mMaxCalendar.minute : 59;
        minuteAdapter = adapter(min, max, config.mMinute);
        minute.setViewAdapter(minuteAdapter);
        minute.setCurrentItem(minuteAdapter.indexOf(Math.max(min, keep)));
    }

    private NumericWheelAdapter adapter(int min, int max, String unit) {
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, min, max, unit);
        adapter.setConfig(config);
        return adapter;
    }

    private long clamp(long value) {
        return Math.max(millis(config.mMinCalendar), Math.min(millis(config.mMaxCalendar), value));
    }

    private static long millis(WheelCalendar c) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(c.year, c.month - 1, c.day, c.hour, c.minute);
        return calendar.getTimeInMillis();
    }
}

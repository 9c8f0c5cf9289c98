// Stand-in for the TimePickerDialog library's data.Type (not served by the registry).
// Which wheels the time picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    /** year, month, day, hour, minute */
    ALL,
    /** month, day, hour, minute (the year stays the starting one) */
    MONTH_DAY_HOUR_MIN
}

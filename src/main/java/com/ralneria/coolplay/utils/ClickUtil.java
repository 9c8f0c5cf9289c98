package com.ralneria.coolplay.utils;

import android.os.SystemClock;

/**
 * Guards against double taps: a click within MIN_CLICK_DELAY_TIME of the last accepted one is
 * reported as fast and should be ignored.
 */
public class ClickUtil {

    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * @return true if this click follows the last accepted click too closely
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

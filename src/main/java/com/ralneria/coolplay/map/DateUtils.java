package com.ralneria.coolplay.map;

import java.util.Date;

/**
 * Time texts of an auction shown with its goods in a live room.
 */
public class DateUtils {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * "距开始 …" before start, "距结束 …" while running, "拍卖已结束" after stop (also when stop is
     * missing and start has passed).
     */
    public static String showTime(Date start, Date stop) {
        long now = System.currentTimeMillis();
        if (start != null && now < start.getTime()) {
            return "距开始 " + remain(start.getTime() - now);
        }
        if (stop != null && now < stop.getTime()) {
            return "距结束 " + remain(stop.getTime() - now);
        }
        return "拍卖已结束";
    }

    private static String remain(long millis) {
        long days = millis / ONE_DAY;
        long hours = millis % ONE_DAY / ONE_HOUR;
        long minutes = millis % ONE_HOUR / ONE_MINUTE;
        long seconds = millis % ONE_MINUTE / 1000;
        if (days > 0) {
            return days + "天" + hours + "小时";
        }
        if (hours > 0) {
            return hours + "小时" + minutes + "分";
        }
        if (minutes > 0) {
            return minutes + "分" + seconds + "秒";
        }
        return seconds + "秒";
    }
}

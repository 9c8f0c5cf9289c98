package com.ralneria.coolplay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date formatting and arithmetic used by the lists and detail screens.
 */
public class DateUtils {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * @return the date formatted with pattern, or "" for a null date
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * @return the parsed date, or null when str does not match pattern
     */
    public static Date StringToDate(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date addHour(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * Time of a list row: "刚刚", "N分钟前" within the hour, "HH:mm" today, "昨天 HH:mm",
     * "M月d日 HH:mm" this year, else "yyyy年M月d日 HH:mm". A null date gives "".
     */
    public static String getTimestampString(Date date) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long time = date.getTime();
        long diff = now - time;
        if (diff >= 0 && diff < ONE_MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < ONE_HOUR) {
            return diff / ONE_MINUTE + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        if (isSameDay(today, target)) {
            return dateToString(date, "HH:mm");
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(yesterday, target)) {
            return "昨天 " + dateToString(date, "HH:mm");
        }
        if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            return dateToString(date, "M月d日 HH:mm");
        }
        return dateToString(date, "yyyy年M月d日 HH:mm");
    }

    /**
     * Day of an update: "今天", "昨天", "M月d日" this year, else "yyyy-MM-dd". A null date gives "".
     */
    public static String getDateToString(Date date) {
        if (date == null) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        if (isSameDay(today, target)) {
            return "今天";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(yesterday, target)) {
            return "昨天";
        }
        if (today.get(Calendar.YEAR) == target.get(Calendar.YEAR)) {
            return dateToString(date, "M月d日");
        }
        return dateToString(date, "yyyy-MM-dd");
    }

    /**
     * How long it took from start to end, e.g. "30秒", "5分钟", "2小时", "3天".
     */
    public static String getTimeSpanWithMillis(Date start, Date end) {
        if (start == null || end == null) {
            return "";
        }
        long span = Math.abs(end.getTime() - start.getTime());
        if (span < ONE_MINUTE) {
            return Math.max(1, span / 1000) + "秒";
        }
        if (span < ONE_HOUR) {
            return span / ONE_MINUTE + "分钟";
        }
        if (span < ONE_DAY) {
            return span / ONE_HOUR + "小时";
        }
        return span / ONE_DAY + "天";
    }

    /**
     * A duration given in seconds as "X天X小时X分钟" (zero parts left out; under a minute "X秒").
     */
    public static String computeDurationTime(Integer seconds) {
        if (seconds == null) {
            return "";
        }
        return formatDuration(seconds * 1000L);
    }

    /**
     * The length of the interval from start to end as "X天X小时X分钟".
     */
    public static String computeDurationTime(Date start, Date end) {
        if (start == null || end == null) {
            return "";
        }
        return formatDuration(end.getTime() - start.getTime());
    }

    /**
     * @return true if date plus the given time lies in the past; a null date never expires
     */
    public static boolean isExpired(Date date, long duration, TimeUnit unit) {
        if (date == null) {
            return false;
        }
        return date.getTime() + unit.toMillis(duration) < System.currentTimeMillis();
    }

    private static String formatDuration(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        long days = millis / ONE_DAY;
        long hours = millis % ONE_DAY / ONE_HOUR;
        long minutes = millis % ONE_HOUR / ONE_MINUTE;
        if (days == 0 && hours == 0 && minutes == 0) {
            return millis / 1000 + "秒";
        }
        StringBuilder builder = new StringBuilder();
        if (days > 0) builder.append(days).append("天");
        if (hours > 0) builder.append(hours).append("小时");
        if (minutes > 0) builder.append(minutes).append("分钟");
        return builder.toString();
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

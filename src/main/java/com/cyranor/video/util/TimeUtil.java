/*
 * Turns a millisecond duration into a clock-style string, padding minutes and seconds to two
 * digits and adding an unpadded hour field only when there is at least one full hour.
 */
package com.cyranor.video.util;

public class TimeUtil {

    /**
     * 时间格式转换
     */
    public static String format(long duration) {
        // Integer division drops any fraction of a second; for example, 3725000 ms gives 3725 s,
        // then hour 1, minute 2 and second 5, which prints as 1:02:05.
        long time = duration / 1000;
        int second = (int) (time % 60);
        int minute = (int) (time / 60 % 60);
        int hour = (int) (time / 3600);
        String formatDuration = "";
        if (hour > 0) {
            formatDuration += hour + ":";
        }
        if (minute > 9) {
            formatDuration += minute + ":";
        } else {
            formatDuration += "0" + minute + ":";
        }
        if (second > 9) {
            formatDuration += second;
        } else {
            formatDuration += "0" + second;
        }
        return formatDuration;
    }
}

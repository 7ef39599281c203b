package com.obvinor.puss.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for the server's times, which are milliseconds since the epoch.
 */
public class TimeUtils {

    /**
     * Month and day, e.g. "06月30日", as the topic page writes a diary's update time: diary update
     * times and an event's start and end.
     */
    public static String parseDate(long time) {
        // A new format on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date(time));
    }

    /**
     * The date with its year, e.g. "2015年06月30日": a booking's deadline.
     */
    public static String parseDate2(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
    }

    /**
     * A countdown, e.g. "2天03:04:05", or "03:04:05" under a day; nothing left reads "00:00:00".
     */
    public static String parseTime(long millis) {
        // Negative input reads as zero and partial seconds are dropped, e.g. 1999 ms shows
        // 00:00:01.
        long seconds = Math.max(0, millis / 1000);
        long days = seconds / 86400;
        // e.g. 183845000 ms is 183845 s: 2 days, then 3 h, 4 min and 5 s.
        String clock = String.format(Locale.CHINA, "%02d:%02d:%02d",
                seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
        return days > 0 ? days + "天" + clock : clock;
    }
}

/*
 * Formats the current time and turns a stored time string into a relative label, using the default
 * locale and time zone.
 */
package com.minetix.server.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as "yyyy-MM-dd HH:mm:ss" strings.
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getNowString() {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date());
    }

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * 刚刚, N分钟前, N小时前 (today), 昨天 HH:mm, else the date.
     */
    public static String getFriendlyTimeSpanByNow(String time) {
        Date date;
        try {
            date = new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            // Text that does not match the pattern is shown unchanged.
            return time;
        }
        long span = System.currentTimeMillis() - date.getTime();
        // A time in the future gives a negative span and also reads as 刚刚.
        if (span < 60 * 1000L) {
            return "刚刚";
        }
        if (span < 60 * 60 * 1000L) {
            // Counts whole minutes, rounded down: 150 s gives 2分钟前.
            return span / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();
        // Applies to times older than an hour but since midnight: 90 min ago gives 5400000 /
        // 3600000 = 1小时前.
        if (date.getTime() >= todayStart) {
            return span / (60 * 60 * 1000L) + "小时前";
        }
        // Moves the boundary back to the start of yesterday.
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (date.getTime() >= today.getTimeInMillis()) {
            return new SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}

package com.commomlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Describes how long ago a "yyyy-MM-dd HH:mm:ss" time was.
 */
public class TimeInterval {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * @return 刚刚, N分钟前, N小时前, N天前 (under 30 days), else the date "yyyy-MM-dd";
     * a time that cannot be read is returned as given
     */
    public static String Interval(String addTime) {
        Date date = parse(addTime);
        if (date == null) {
            return addTime;
        }
        // Negative when the time lies in the future, which falls into the first branch and shows
        // 刚刚.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division rounds down, e.g. a difference of 119 minutes gives 1小时前 on the
            // next branch, and 59 minutes 59 seconds gives 59分钟前 here.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // Exactly 30 days or more shows the calendar date instead of a count.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * @return true when add_time lies more than two days (48 hours) in the past
     */
    public static boolean is2DaysAgo(String add_time) {
        Date date = parse(add_time);
        return date != null && System.currentTimeMillis() - date.getTime() > 2 * DAY;
    }

    /**
     * Returns null for null or text that does not fit the pattern; a new SimpleDateFormat is made
     * each call so no instance is shared between threads.
     */
    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}

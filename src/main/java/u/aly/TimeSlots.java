package u.aly;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 根据指定的时间获取时间片对应的序号
 */
public class TimeSlots {
    public final static int a = 1;
    private final static int b = 1000;
    /**
     * 获取时间片对应的序号标识符 下个时间片
     */
    private final static int NEXT_SLOT = 1001;
    /**
     * 获取时间片对应的序号标识符 结束
     */
    private final static int SLOT_END = 1002;

    /**
     * 获取当前时间的时间片序号，从1970-01-01日的第 1 段时间片至当前时间所在时间片的连续序号,每段时间片为六分钟。
     *
     * @param time 指定的时间值,单位毫秒
     * @return 该时间片的序号
     */
    public static String slotNumber(long time) {
        // Calendar uses the default time zone, so hour and minute are local clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Ten six-minute slots per hour, numbered 1 to 10. For example, minute 23 gives slot 4.
        int timeSlot = (minute / 6) + 1;
        // Days times 240 plus a slot within the day. At 14:23 this is 14*10+3 = 143, then plus
        // dayNumber(time)*240.
        return String.valueOf((hour * 10 + timeSlot - 1) + dayNumber(time) * 240);
    }


    /**
     * 获取当前天为1970年的第几天
     *
     * @param time 指定的时刻 单位毫秒
     * @return 返回天数
     */
    private static long dayNumber(long time) {
        // Stays 0 if the parse throws.
        long day = 0;
        try {
            // Parsed in the default time zone, so the count starts at local midnight on
            // 1970-01-01; both times are taken as local clock times, so daylight saving does not
            // shift the day.
            long target = new SimpleDateFormat("yyyy").parse("1970").getTime();
            TimeZone zone = TimeZone.getDefault();
            // Each time is moved by its own zone offset, so the difference counts local days.
            long local = time + zone.getOffset(time) - target - zone.getOffset(target);
            // One day is 86,400,000 ms. Example: local noon on 2 January 1970 is 129,600,000 ms
            // after the start, giving 1 day, then day 2 after the step below.
            long days = local / 86400000L; //24 * 3600 * 1000
            // The day under way counts as a whole day, from its local midnight on.
            if (local % 86400000L >= 0L) {
                days += 1;
            }
            day = days;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 距离下一个时间片的剩余时间，单位毫秒。
     *
     * @param time 指定的时间
     * @return 下一个时间片的剩余时间
     */
    public static long timeToNextSlot(long time) {
        // Returns the same value as timeToSlotEnd.
        return timeLeft(time, NEXT_SLOT);
    }

    /**
     * 距离当前时间片结束的剩余时间，单位毫秒。
     *
     * @param time 指定的时间
     * @return 当前时间片的剩余未结束时间
     */
    public static long timeToSlotEnd(long time) {
        return timeLeft(time, SLOT_END);
    }

    /**
     * Types SLOT_END and NEXT_SLOT give the time left until the current slot ends and the next one
     * begins. Any other type returns 0.
     */
    private static long timeLeft(long time, int type) {
        Calendar calendar = Calendar.getInstance();
        // Local time in the default zone, as in slotNumber.
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // timeSlot is not used in the result.
        int timeSlot = (minute / 6) + 1;
        // Milliseconds within the second are ignored, so the result can be up to 999 ms longer
        // than the true time left.
        int second = calendar.get(Calendar.SECOND);
        int millis = 0;
        if (type == SLOT_END) {
            // At minute 23, second 10 this is 360-300-10 = 50 s, returned as 50000 ms.
            millis = 6 * 60 - (minute % 6) * 60 - second;
        } else if (type == NEXT_SLOT) {
            // The result is counted in seconds here and turned into milliseconds on return. At the
            // first second of a slot it is 360 s, the most.
            millis = 6 * 60 - (minute % 6) * 60 - second;
        }
        return millis * 1000;
    }

    /**
     * 两个时间是否为当月的同一日（只比较日期中的日）
     *
     * @return 日相同时返回true
     */
    public static boolean isSameDayOfMonth(long time1, long time2) {
        // Only the day of the month is compared, so 3 January and 3 February count as the same
        // day.
        return dayOfMonth(time1) == dayOfMonth(time2);
    }

    /**
     * The day of the month in the default time zone, 1 to 31.
     */
    private static int dayOfMonth(long time1) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


}

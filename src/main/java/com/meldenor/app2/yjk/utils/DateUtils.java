/*
 * Formats message times relative to the current date, and tells whether two times fall within one
 * minute of each other.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天消息时间的显示：今天只显示时刻，昨天显示“昨天”，今年显示月日，更早的带年份。
 */
public class DateUtils {

    /** 两条消息相隔不到这么久就不再单独显示时间 */
    private static final long INTERVAL_IN_MILLISECONDS = 60 * 1000;

    public static String getTimestampString(Context context, Date date) {
        // Follows the device's 12/24-hour setting. In the 12-hour pattern, "a" adds the am/pm
        // marker.
        String time = DateFormat.is24HourFormat(context) ? "HH:mm" : "a h:mm";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        // The year is compared first, so the day-of-year checks below only ever compare days
        // within one year. For example, Dec 31 seen on Jan 1 shows the full date, not "yesterday".
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 " + time;
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = time;
        } else if (now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1) {
            pattern = "昨天 " + time;
        } else {
            pattern = "M月d日 " + time;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 两个时间（毫秒）是否足够接近 */
    public static boolean isCloseEnough(long time1, long time2) {
        // The test is strict: times exactly 60000 ms apart are not close enough.
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }
}

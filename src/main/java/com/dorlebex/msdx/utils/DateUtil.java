package com.dorlebex.msdx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts: durations given in milliseconds, and timestamps for logs.
 */
public class DateUtil {

    /**
     * A timestamp as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * A course duration as "mm:ss", or "h:mm:ss" from one hour on; 90000 gives "01:30".
     */
    public static String time(long millis) {
        // Negative input counts as zero and gives "00:00".
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Hours are not padded: 3725000 ms gives "1:02:05".
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String time(int millis) {
        return time((long) millis);
    }

    /**
     * A play position as "m:ss"; 90000 gives "1:30".
     */
    public static String parseTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        // Minutes never roll into hours: 3725000 ms gives "62:05".
        return String.format(Locale.CHINA, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String parseTime(int millis) {
        return parseTime((long) millis);
    }
}

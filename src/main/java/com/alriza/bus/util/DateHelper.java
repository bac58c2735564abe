/*
 * Parses a date string with a given or default pattern into Unix seconds, returning 0 when parsing
 * fails.
 */
package com.alriza.bus.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateHelper {

    public static long getTimeFromString(String time,String format){
        long timestamp = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            // No time zone is set, so the device zone applies; example: 1970-01-01 08:00:00 in a
            // UTC+8 zone gives 0.
            timestamp = sdf.parse(time).getTime()/1000;
        } catch (Exception e) {
            S.i(e);
        }
        return timestamp;
    }

    public static long getTimeFromString(String time){
        return getTimeFromString(time,"yyyy-MM-dd HH:mm:ss");
    }
}

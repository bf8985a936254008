package com.sollabex.hxr.ps.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as "yyyy-MM-dd HH:mm:ss" in the device's time zone, so [5, 11) is "MM-dd " and [11, 16)
 * is "HH:mm".
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String millis2String(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static long getNowMills() {
        return System.currentTimeMillis();
    }

    public static String getNowString() {
        return millis2String(getNowMills());
    }
}

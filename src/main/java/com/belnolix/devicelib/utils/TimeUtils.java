package com.belnolix.devicelib.utils;

import java.util.Calendar;

/**
 * 时间工具；设备时间为本地时间秒数(UTC秒加时区偏移)
 */
public class TimeUtils {

    /**
     * Raw zone offset in seconds, without daylight saving, as KettleBellManager.setUTC adds it.
     */
    public static int getZoneOffset() {
        return Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000;
    }

    /**
     * Local time in seconds: UTC seconds plus the zone offset.
     */
    public static long getLocalUTC() {
        return System.currentTimeMillis() / 1000L + getZoneOffset();
    }

    /**
     * UTC seconds.
     */
    public static long getNowTimeUtc() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Timestamp in milliseconds.
     */
    public static long getTimeChuo() {
        return System.currentTimeMillis();
    }
}

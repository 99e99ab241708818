package com.belnolix.devicelib.scale.protocol.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 秤的时间：设备本地时间秒数
 */
public class Time {

    private int seconds;

    public Time(int seconds) {
        this.seconds = seconds;
    }

    /**
     * The seconds already hold the local offset, so they are shown as wall-clock time in GMT.
     */
    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(seconds * 1000L));
    }
}

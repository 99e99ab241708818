/*
 * One history heart-rate sample: a UTC time in milliseconds, its display string and the rate; the
 * time string has a setter only.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 历史心率
 */
public class HeartRateData {

    /**
     * Milliseconds as a long, unlike the int seconds in DaysTotal.utc.
     */
    private long utc;            // ms
    private String time;
    private int heartRate;

    public long getUtc() {
        return utc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}

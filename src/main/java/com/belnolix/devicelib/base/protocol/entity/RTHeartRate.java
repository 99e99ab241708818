/*
 * Immutable real-time heart-rate reading tied to a device address; only the rate is readable, and
 * the address and time appear only in toString.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 实时心率
 */
public class RTHeartRate {

    private String address;
    private int heartRate;
    /**
     * Seconds, per the constructor Javadoc, not milliseconds like HeartRateData.utc.
     */
    private long utc;

    /**
     * @param utc seconds since the epoch
     */
    public RTHeartRate(String address, int heartRate, long utc) {
        this.address = address;
        this.heartRate = heartRate;
        this.utc = utc;
    }

    public int getHeartRate() {
        return heartRate;
    }

    @Override
    public String toString() {
        return "RTHeartRate{address=" + address + ", heartRate=" + heartRate + ", utc=" + utc + "}";
    }
}

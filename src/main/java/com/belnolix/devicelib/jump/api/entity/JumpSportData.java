/*
 * Immutable totals that JumpModel rebuilds as a new object after every packet; nothing is updated
 * in place.
 */
package com.belnolix.devicelib.jump.api.entity;

/**
 * 连接以来的累计跳绳数据：总次数、总时长(秒)、中断次数、速度(次/分)
 */
public class JumpSportData {

    private int totalJumps;
    private int totalSeconds;
    private int trips;
    /**
     * Jumps per minute by integer division: 13 jumps in 11 s gives 70.
     */
    private int speed;

    public JumpSportData(int totalJumps, int totalSeconds, int trips, int speed) {
        this.totalJumps = totalJumps;
        this.totalSeconds = totalSeconds;
        this.trips = trips;
        this.speed = speed;
    }

    public int getTotalJumps() {
        return totalJumps;
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public int getTrips() {
        return trips;
    }

    public int getSpeed() {
        return speed;
    }
}

/*
 * One step-count interval from history: steps, a start time both in milliseconds and as text, and
 * the interval length in minutes.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 15分钟步数
 */
public class PureStepHistoryData {

    private int steps;
    /**
     * With durationInMinutes the interval ends at startUTC + durationInMinutes * 60000 ms; a
     * 15-minute block starting at 0 ends at 900000.
     */
    private long startUTC;       // ms
    private String startTime;
    private int durationInMinutes;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public long getStartUTC() {
        return startUTC;
    }

    public void setStartUTC(long startUTC) {
        this.startUTC = startUTC;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(int durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }
}

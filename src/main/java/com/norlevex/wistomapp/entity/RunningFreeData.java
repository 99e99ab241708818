/*
 * Holds the figures of one free run, with distance, time, steps and calories kept as text and the
 * start and end instants as long values; it only stores and returns them.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

public class RunningFreeData implements Serializable {
    /**
     * Nothing here parses or formats these strings, and each one stays null until set.
     */
    private String distance;
    private String consumeTime;
    private String stepNum;
    private String consumeCalorie;
    /**
     * startTime and endTime are not checked against each other, and consumeTime is stored
     * separately rather than derived from their difference.
     */
    private long startTime;
    private long endTime;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public String getStepNum() {
        return stepNum;
    }

    public void setStepNum(String stepNum) {
        this.stepNum = stepNum;
    }

    public String getConsumeCalorie() {
        return consumeCalorie;
    }

    public void setConsumeCalorie(String consumeCalorie) {
        this.consumeCalorie = consumeCalorie;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}

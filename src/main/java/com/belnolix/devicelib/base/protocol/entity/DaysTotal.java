/*
 * Carries one day's totals: a UTC time in seconds, a step total, a calorie total and a time
 * string, with a toString for logging.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 每天总计
 */
public class DaysTotal {

    /**
     * Stored as int seconds, unlike the millisecond long times in HeartRateData and
     * PureStepHistoryData, so comparing them needs a factor of 1000.
     */
    private int utc;             // s
    private int totalStpe;
    private int totalKcl;
    private String time;

    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public int getTotalStpe() {
        return totalStpe;
    }

    public void setTotalStpe(int totalStpe) {
        this.totalStpe = totalStpe;
    }

    public int getTotalKcl() {
        return totalKcl;
    }

    public void setTotalKcl(int totalKcl) {
        this.totalKcl = totalKcl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "DaysTotal{utc=" + utc + ", totalStpe=" + totalStpe + ", totalKcl=" + totalKcl + ", time=" + time + "}";
    }
}

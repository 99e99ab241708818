package com.belnolix.devicelib.tracker.api.entity;

/**
 * 睡眠时段，例如 22:00 到次日 07:00；旧协议只保留落在此时段内的睡眠数据
 */
public class UserSleepTime {

    private int startHH;
    private int startMM;
    private int endHH;
    private int endMM;

    public UserSleepTime(int startHH, int startMM, int endHH, int endMM) {
        this.startHH = startHH;
        this.startMM = startMM;
        this.endHH = endHH;
        this.endMM = endMM;
    }

    /**
     * @param minuteOfDay minutes since midnight
     */
    public boolean contains(int minuteOfDay) {
        int start = startHH * 60 + startMM;
        int end = endHH * 60 + endMM;
        // A window that crosses midnight keeps the minutes after its start or before its end.
        return start <= end ? (minuteOfDay >= start && minuteOfDay < end) : (minuteOfDay >= start || minuteOfDay < end);
    }
}

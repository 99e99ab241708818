/*
 * One sleep sample: a time in seconds, the sleep value and the date string it is filed under.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 每5分钟睡眠数据
 */
public class SleepData {

    /**
     * Seconds as a long, while marktime groups samples by yyyy-MM-dd day; of the three fields only
     * sleepdata has a getter.
     */
    private long sleeptime;      // s
    private int sleepdata;
    private String marktime;     // 所属日期 yyyy-MM-dd

    public void setSleeptime(long sleeptime) {
        this.sleeptime = sleeptime;
    }

    public int getSleepdata() {
        return sleepdata;
    }

    public void setSleepdata(int sleepdata) {
        this.sleepdata = sleepdata;
    }

    public void setMarktime(String marktime) {
        this.marktime = marktime;
    }

    @Override
    public String toString() {
        return "SleepData{sleeptime=" + sleeptime + ", sleepdata=" + sleepdata + ", marktime=" + marktime + "}";
    }
}

/*
 * One per-minute activity record: the time as yyyy-MM-dd HH:mm:ss text and as UTC seconds, steps,
 * calories, and the yyyy-MM-dd day it belongs to.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 每分钟运动细分数据
 */
public class StepData {

    private String steptime;     // yyyy-MM-dd HH:mm:ss
    private int stepdata;
    private int caloriedata;
    private String marktime;     // yyyy-MM-dd
    /**
     * The same moment as steptime but in int seconds; utctime has a getter while steptime does
     * not.
     */
    private int utctime;         // s

    public void setSteptime(String steptime) {
        this.steptime = steptime;
    }

    public int getStepdata() {
        return stepdata;
    }

    public void setStepdata(int stepdata) {
        this.stepdata = stepdata;
    }

    public void setCaloriedata(int caloriedata) {
        this.caloriedata = caloriedata;
    }

    public void setMarktime(String marktime) {
        this.marktime = marktime;
    }

    public int getUtctime() {
        return utctime;
    }

    public void setUtctime(int utctime) {
        this.utctime = utctime;
    }

    @Override
    public String toString() {
        // Leaves out marktime and utctime, so logs show only the text time and the two counts.
        return "StepData{steptime=" + steptime + ", stepdata=" + stepdata + ", caloriedata=" + caloriedata + "}";
    }
}
